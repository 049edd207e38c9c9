/*
 * Runs each mail operation on a new background thread and reports the outcome by posting a Message
 * to an Android Handler subclass, so callers get results on that handler's thread.
 * MailServiceFactory supplies the service for each call from the account's incoming or outgoing
 * protocol. Success usually posts EmailHandler.SUCCESS_MESSAGE with the result, and failure posts
 * EmailHandler.FAILURE_MESSAGE with the caught exception. Attachment progress and account checks
 * use their own codes and payloads. getMessages starts a list fetch and an abstract fetch whose
 * replies the handler merges.
 */
package com.galdatec.fieldandroid.email;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

public class MailController {
    /**
     * Passed to the factory, which hands it to the Exchange service.
     */
    private Context mContext;

    public MailController(Context context){
        mContext = context;
    }

    public void getFolders(final Account account,final MailFolderHandler handler){
        try {
            Runnable folderRunnable = new Runnable() {

                @Override
                public void run() {
                    Message msg;
                    try{
                        InCommingService inCommingService = MailServiceFactory.getInCommingServiceInstance(mContext,account);
                        List<FolderEntity> folders = inCommingService.getFolders(account);
                        // IMAPService.getFolders reports failure as null instead of throwing, so
                        // this success payload can be null.
                        msg = handler.obtainMessage(EmailHandler.SUCCESS_MESSAGE,folders);
                    }catch( Exception ex ){
                        msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE, ex);
                    }
                    handler.sendMessage(msg);
                }

            };
            // The outer catch only covers creating and starting the thread; errors inside run
            // reach the handler as messages.
            new Thread(folderRunnable).start();
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * from and to are passed on as numRecentMails and numFarthestMails, whose range arithmetic is
     * in IMAPService.getMailList.
     */
    public void getMessages(final Account account, final int from ,final int to, final FolderEntity folder, final MailMessageHandler handler) {
        try {
            Runnable listRunnable = new Runnable() {

                @Override
                public void run() {
                    // Both runnables lock MailController.class, so the list fetch and the abstract
                    // fetch never overlap, even across controller instances. The lock does not
                    // decide which of the two runs first.
                    synchronized(MailController.class){
                        Message msg;
                        try{
                            InCommingService inCommingService = MailServiceFactory.getInCommingServiceInstance(mContext,account);
                            List<EmailEntity> msgList = inCommingService.getMailList(account,from,to,folder);
                            msg = handler.obtainMessage(EmailHandler.SUCCESS_MESSAGE,msgList);
                        }catch( Exception ex ){
                            msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE, ex);
                        }
                        handler.sendMessage(msg);
                    }
                }

            };
            Thread listThread = new Thread(listRunnable);
            listThread.start();
            Runnable abstractRunnable = new Runnable() {

                @Override
                public void run() {
                    synchronized(MailController.class){
                        try{
                            InCommingService inCommingService = MailServiceFactory.getInCommingServiceInstance(mContext,account);
                            HashMap<String,EmailEntity> list = inCommingService.getMessageAbstract(account,from,to,folder);
                            // The abstract map is posted under MESSAGE_ABSTRACT_SUCCESS, and
                            // MailMessageHandler copies its body, CC and To into the list it
                            // already holds.
                            Message msg = handler.obtainMessage(MailMessageHandler.MESSAGE_ABSTRACT_SUCCESS,list);
                            handler.sendMessage(msg);
                        }catch( Exception ex ){
                            // A failed abstract fetch is only printed; the handler is not told,
                            // and the list stays as delivered.
                            ex.printStackTrace();
                        }
                    }
                }

            };
            Thread abstractThread = new Thread(abstractRunnable);
            abstractThread.start();
        }catch( Exception ex ){
            // Here onFail runs directly on the calling thread instead of through a posted message.
            handler.onFail(ex);
        }
    }

    public void getMessageContent(final Account account, final EmailEntity message,final MailEntityHandler handler) {
        try {
            Runnable contentRunnable = new Runnable() {

                @Override
                public void run() {
                    Message msg;
                    try{
                        InCommingService inCommingService = MailServiceFactory.getInCommingServiceInstance(mContext,account);
                        EmailEntity content = inCommingService.getMessageContent(account,message);
                        msg = handler.obtainMessage(EmailHandler.SUCCESS_MESSAGE,content);
                    }catch( Exception ex ){
                        msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE, ex);
                    }
                    handler.sendMessage(msg);
                }

            };
            new Thread(contentRunnable).start();

        }catch( Exception ex ){
            handler.onFail(ex);
        }
    }

    public void deleteMessage(final Account account, final EmailEntity message, final MailDeleteHandler handler){
        try{
            Runnable deleteRunnable = new Runnable() {

                @Override
                public void run() {
                    Message msg;
                    try{
                        InCommingService inCommingService = MailServiceFactory.getInCommingServiceInstance(mContext,account);
                        boolean result = inCommingService.deleteMessage(account,message);
                        msg = handler.obtainMessage(EmailHandler.SUCCESS_MESSAGE,result);
                    }catch( Exception ex ){
                        msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE, ex);
                    }
                    handler.sendMessage(msg);
                }

            };
            new Thread(deleteRunnable).start();
        }catch( Exception ex ){
            handler.onFail(ex);
        }
    }
    public void downloadAttachment(final Account account, final EmailEntity message,final String attachId, final String path, final MailAttachmentHandler handler){
        try{
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try{
                        InCommingService inCommingService = MailServiceFactory.getInCommingServiceInstance(mContext,account);
                        // The returned file name is not used; the handler learns of completion
                        // through onFinish.
                        inCommingService.downloadAttachment(account, message, attachId, path, new SaveFileCallback() {
                            // Holds the last percentage posted. It starts at 0, so a 0% update is
                            // never posted.
                            private int lastPercent ;
                            @Override
                            public void onStart(String fileName) {
                                Message m = handler.obtainMessage(MailAttachmentHandler.DOWNLOAD_START,fileName);
                                handler.sendMessage(m);
                            }
                            @Override
                            public void onFinish(String fileName) {
                                Message m = handler.obtainMessage(MailAttachmentHandler.DOWNLOAD_FINISH,fileName);
                                handler.sendMessage(m);
                            }
                            @Override
                            public void onDownloading(int length, int position) {
                                // Position 512 of length 1024 gives 50, which is even and new, so
                                // it is posted; 51 would be dropped as odd. With length 0 the
                                // double division gives NaN, cast to 0, or Infinity, cast to the
                                // odd Integer.MAX_VALUE, so nothing is posted.
                                int percent = (int) (1.0*position/length*100);
                                if(percent %2 == 0){
                                    if( lastPercent != percent ){
                                        lastPercent = percent;
                                        Message m  = handler.obtainMessage(MailAttachmentHandler.PERCENT_CHANGE,lastPercent);
                                        handler.sendMessage(m);
                                    }
                                }
                            }
                        });
                    }catch( Exception ex ){
                        Message msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE, ex);
                        handler.sendMessage(msg);
                    }
                }
            };
            new Thread(runnable).start();
        }catch( Exception ex ){
            handler.onFail(ex);
        }
    }
    /**
     * Full form; the shorter overloads below pass null for cc, attachs or both.
     */
    public void sendMessage(final Account account, final String[] to, final String[] cc, final String subject, final String content, final String[] attachs, final MailSendHandler handler){
        try{
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    Message msg;
                    try{
                        OutGoingService service = MailServiceFactory.getOutGoingServiceInstance(mContext,account);
                        boolean result = service.sendMessage(account,to,cc,subject,content,attachs);
                        // A send the service reports as failed goes to onFail, not onSuccess.
                        msg = result ? handler.obtainMessage(EmailHandler.SUCCESS_MESSAGE,result) : handler.obtainMessage(EmailHandler.FAILURE_MESSAGE,new Exception("发送邮件失败"));
                    }catch( Exception ex ){
                        ex.printStackTrace();
                        msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE,ex);
                    }
                    handler.sendMessage(msg);
                }
            };
            new Thread(runnable).start();
        }catch( Exception ex ){
            ex.printStackTrace();
            handler.onFail(ex);
        }
    }
    public void sendMessage(final Account account, final String[] to, final String[] cc, final String subject, final String content, final MailSendHandler handler){
        sendMessage(account,to, cc, subject,content,null,handler);
    }
    public void sendMessage(final Account account, final String[] to, final String subject, final String content,final MailSendHandler handler){
        sendMessage( account,to,null, subject,content,handler  );
    }
    public void sendMessage(final Account account, final String[] to,final String subject, final String content, final String[] attachs, final MailSendHandler handler){
        sendMessage(account,to,null,subject,content,attachs,handler);
    }
    /**
     * Failure posts the service's integer result code, not an exception, and success posts an
     * empty string.
     */
    public void verifyInCommingConfig(final Account account, final VerifyAccountConfigHandler handler ){
        try{
            Runnable runnable  = new Runnable() {
                @Override
                public void run() {
                    VerifyAccountResult result = new VerifyAccountResult();
                    Message msg;
                    try{
                       InCommingService inCommingService = MailServiceFactory.getInCommingServiceInstance(mContext,account);
                       result = inCommingService.VerifyAccountConfig(account);
                        if(result.result){
                            msg = handler.obtainMessage(EmailHandler.SUCCESS_MESSAGE,"");
                        } else{
                            msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE,result.message);
                        }
                        handler.sendMessage(msg);
                    }catch( Exception ex ){
                        // If the factory throws, result is still the freshly built
                        // VerifyAccountResult, so its default code is posted.
                        msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE,result.message);
                        handler.sendMessage(msg);
                    }

                }
            };
            new Thread(runnable).start();
        }catch( Exception ex ){
            // This path passes the exception's message text to onFail instead of a code.
            handler.onFail(ex.getMessage());
        }
    }
    public void verifyOutCommingConfig(final Account account, final VerifyAccountConfigHandler handler ){
        try{
            Runnable runnable  = new Runnable() {
                @Override
                public void run() {
                    VerifyAccountResult result = new VerifyAccountResult();
                    Message msg;
                    try{
                        OutGoingService outGoingService = MailServiceFactory.getOutGoingServiceInstance(mContext,account);
                        result = outGoingService.VerifyAccountConfig(account);

                        if(result.result){
                            msg = handler.obtainMessage(EmailHandler.SUCCESS_MESSAGE,"成功");
                        } else{
                            msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE,result.message);
                        }
                        handler.sendMessage(msg);
                    }catch( Exception ex ){
                        msg = handler.obtainMessage(EmailHandler.FAILURE_MESSAGE,result.message);
                        handler.sendMessage(msg);
                    }

                }
            };
            new Thread(runnable).start();
        }catch( Exception ex ){
            handler.onFail(ex.getMessage());
        }
    }

}
