/*
 * Delivers the EmailEntity that getMessageContent loaded to onSuccess, and the failure's Throwable
 * to onFail. Both dispatch methods are final, so subclasses receive only the cast values.
 */
package com.galdatec.fieldandroid.email;

public abstract class MailEntityHandler extends EmailHandler {
	public abstract void onSuccess(EmailEntity entity);

    public void onFail(Throwable throwable){}

    @Override
    protected final void handleSuccessMessage(Object response) {
        EmailEntity result= (EmailEntity)response;
        onSuccess(result);
    }

    protected final void handleFailureMessage(Object response) {
       onFail((Throwable)response);
    }
}
