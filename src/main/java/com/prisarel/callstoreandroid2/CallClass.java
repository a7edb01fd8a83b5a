/*
 * Base type that holds only the call id. It starts as "", so a new instance names no call until
 * setCallIdNo runs.
 */
package com.prisarel.callstoreandroid2;

/**
 * One delivery call as the screens and GlobalClass pass it around; CallItemClass holds its fields.
 * The call id lives here so that a CallClass alone names its call.
 */
public class CallClass {
	private String _sCallIdNo = "";

	public String getCallIdNo() { return _sCallIdNo; }
	public void setCallIdNo(String s) { _sCallIdNo = s; }
}
