/*
 * Holds a year, the day of that year and the day of the week. All three are set once in the
 * constructor and only read afterwards.
 */
package com.elrodex.model;

/**
 * 年、一年中的第几天、星期几 (Calendar: 1 = Sunday ... 7 = Saturday).
 */
public class CalendarModel {
	private int year, day_of_year, day_of_week;

	public CalendarModel(int year, int day_of_year, int day_of_week) {
		this.year = year;
		this.day_of_year = day_of_year;
		this.day_of_week = day_of_week;
	}

	public int getYear() {
		return year;
	}

	public int getDay_of_year() {
		return day_of_year;
	}

	public int getDay_of_week() {
		return day_of_week;
	}
}
