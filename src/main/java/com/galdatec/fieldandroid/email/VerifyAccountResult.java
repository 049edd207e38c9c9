/*
 * Result of an outgoing account check: SMTPService.VerifyAccountConfig fills result and message,
 * with message taken from these codes.
 */
package com.galdatec.fieldandroid.email;

public class VerifyAccountResult {
	public boolean result;
	public int message;
	public final static int EMAIL_VERIFY_SUCCESS = 1;
	public final static int EMAIL_VERIFY_CONNECTION_FAIL = 2;
	public final static int EMAIL_VERIFY_NO_SUPPORT_PROVIDER = 3;
	public final static int EMAIL_VERIFY_USER_PASSWORD_ERROR = 4;
}
