/*
 * Delivers a deletion's Boolean result to onSuccess and the posted Throwable to onFail, which does
 * nothing by default.
 */
package com.galdatec.fieldandroid.email;

public abstract class MailDeleteHandler extends EmailHandler {
	public abstract void onSuccess(boolean result);
    public void onFail(Throwable throwable){}

    @Override
    protected void handleSuccessMessage(Object response) {
         onSuccess((Boolean)response);
    }

    protected final void handleFailureMessage(Object response) {
        onFail((Throwable)response);
    }
}
