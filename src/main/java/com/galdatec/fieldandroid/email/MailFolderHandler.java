package com.galdatec.fieldandroid.email;

import java.util.List;

/**
 * Failure payloads are expected as an Object[] whose first element is the Throwable.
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
        Object[] res = (Object[])response;
        onFail((Throwable)res[0]);
    }

}
