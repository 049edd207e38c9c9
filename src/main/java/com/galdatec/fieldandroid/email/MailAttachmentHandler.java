/*
 * Turns the progress messages posted by MailController.downloadAttachment into onStart,
 * onPercentChange, onFinish and onFail calls. It overrides handleMessage and dispatches on
 * msg.what itself, and each callback does nothing by default.
 */
package com.galdatec.fieldandroid.email;

import android.os.Message;

public abstract class MailAttachmentHandler extends EmailHandler {
    public static final int DOWNLOAD_START = 3;
    public static final int PERCENT_CHANGE = 2;
    public static final int DOWNLOAD_FINISH = 4;


    public void onStart(String fileName){
    }
    public void onPercentChange(int percent){

    }
    public void onFinish(String fullFileName){
    }
    public void onFail(Throwable throwable) {
    }
    @Override
    protected void handleMessage(Message msg) {

        Object response = null;
        switch (msg.what) {
            case DOWNLOAD_START:
                onStart(msg.obj.toString());
                break;
            case PERCENT_CHANGE:
                // The percent arrives boxed as an Integer, so it is read back through its string
                // form.
                onPercentChange(Integer.parseInt(msg.obj.toString()));
                break;
            case DOWNLOAD_FINISH:
                onFinish(msg.obj.toString());
                break;
            case 1:
                response = msg.obj;
                onFail((Throwable) response);
                break;
        }
    }
}
