/*
 * Maps a send outcome to onSuccess, which ignores the Boolean payload, or to onFail with the
 * posted Throwable.
 */
package com.galdatec.fieldandroid.email;

public abstract class MailSendHandler extends EmailHandler {

	public abstract void onSuccess();
    public abstract void onFail(Throwable throwable);

    @Override
    protected void handleSuccessMessage(Object response) {
        onSuccess();
    }

    protected void handleFailureMessage(Object response) {
        onFail((Throwable)response);
    }
}
