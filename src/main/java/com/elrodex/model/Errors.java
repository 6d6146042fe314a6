/*
 * Carries an errors string alongside an xk_login_user_id string, and both read back null until
 * their setters run.
 */
package com.elrodex.model;

public class Errors {
	private String errors;
   private String xk_login_user_id;

public String getXk_login_user_id() {
	return xk_login_user_id;
}

public void setXk_login_user_id(String xk_login_user_id) {
	this.xk_login_user_id = xk_login_user_id;
}

public String getErrors() {
	return errors;
}

public void setErrors(String errors) {
	this.errors = errors;
}
}
