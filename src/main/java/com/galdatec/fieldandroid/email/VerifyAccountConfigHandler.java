/*
 * Passes EmailHandler's success and failure results unchanged to onSuccess or onFail, which
 * subclasses implement to receive the result object.
 */
package com.galdatec.fieldandroid.email;

public abstract class VerifyAccountConfigHandler extends EmailHandler {

	@Override
	protected void handleSuccessMessage(Object result) {
		onSuccess(result);
	}

	@Override
	protected void handleFailureMessage(Object result) {
		onFail(result);
	}

	public abstract void onSuccess(Object jsonObject);

	public abstract void onFail(Object result);
}
