/*
 * Callbacks for the stages of sending one message from an account; onFail also receives the
 * exception that ended the send.
 */
package com.galdatec.fieldandroid.email;

import javax.mail.Message;

public interface SendListener {
	public void onSending(Account account, Message email);
	public void onSended(Account account, Message email);
	public void onSuccess(Account account, Message email);
	public void onFail(Account account, Message email,Exception ex);
}
