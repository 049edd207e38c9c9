/*
 * Casts the posted folder list to List<FolderEntity> for onSuccess and the failure payload to
 * Throwable for onFail. The list can be null when the service signals a failure by returning null.
 */
package com.galdatec.fieldandroid.email;

import java.util.List;

/**
 * Failure payloads are the Throwable that MailController caught.
 */
public abstract class MailFolderHandler extends EmailHandler {

	public abstract void onSuccess(List<FolderEntity> folders);

    public void onFail(Throwable throwable){}

    @SuppressWarnings("unchecked")
    @Override
    protected final void handleSuccessMessage(Object response) {
        List<FolderEntity> result= (List<FolderEntity>)response;
        onSuccess(result);
    }

    protected final void handleFailureMessage(Object response) {
        onFail((Throwable)response);
    }

}
