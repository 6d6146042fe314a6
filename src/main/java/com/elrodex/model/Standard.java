/*
 * Wraps a single string field behind a getter and a setter.
 */
package com.elrodex.model;

public class Standard {
	private String Standrad;

	public String getStandrad() {
		return Standrad;
	}

	public void setStandrad(String standrad) {
		Standrad = standrad;
	}
	
}
