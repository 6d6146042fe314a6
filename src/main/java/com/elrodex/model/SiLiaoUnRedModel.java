/*
 * Pairs a sender id with a count string num and an int toatalNum. The two counts are separate
 * fields, and nothing here keeps them in step.
 */
package com.elrodex.model;

public class SiLiaoUnRedModel {
	private String num, senduserid;
	private int toatalNum;

	public int getToatalNum() {
		return toatalNum;
	}

	public void setToatalNum(int toatalNum) {
		this.toatalNum = toatalNum;
	}

	public SiLiaoUnRedModel(int toatalNum, String num, String senduserid) {
		super();
		this.toatalNum = toatalNum;
		this.num = num;
		this.senduserid = senduserid;
	}

	/**
	 * This two-argument form leaves toatalNum at 0.
	 */
	public SiLiaoUnRedModel(String num, String senduserid) {
		super();
		this.num = num;
		this.senduserid = senduserid;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSenduserid() {
		return senduserid;
	}

	public void setSenduserid(String senduserid) {
		this.senduserid = senduserid;
	}

	/**
	 * Prints only num and senduserid, not toatalNum.
	 */
	@Override
	public String toString() {
		return "SiLiaoUnRedModel [num=" + num + ", senduserid=" + senduserid
				+ "]";
	}

}
