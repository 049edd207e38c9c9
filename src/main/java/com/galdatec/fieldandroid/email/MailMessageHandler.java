/*
 * Receives both replies of MailController.getMessages. The message list is kept in result and
 * passed to onSuccess. The later abstract map has its body, CC and To copied into those same
 * entities by message number, and then messageAbstractCallback is called.
 */
package com.galdatec.fieldandroid.email;

import java.util.HashMap;
import java.util.List;

public abstract class MailMessageHandler extends EmailHandler {
    protected static final int MESSAGE_ABSTRACT_SUCCESS = 3;
    List<EmailEntity> result;
	public abstract void onSuccess(List<EmailEntity> messges);
    public void onFail(Throwable throwable){}
    public void messageAbstractCallback(List<EmailEntity> messges){}
    @SuppressWarnings("unchecked")
    @Override
    protected final void handleSuccessMessage(Object response) {
        this.result= (List<EmailEntity>)response;
        onSuccess(result);
    }

    protected final void handleFailureMessage(Object response) {
        onFail((Throwable)response);
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void handleOtherMessage(int messageId,Object object) {
        switch (messageId){
            case MESSAGE_ABSTRACT_SUCCESS:
                HashMap<String,EmailEntity>   list = (HashMap<String,EmailEntity>)object;
                // If the map is handled before the list, result is null and the abstracts are
                // dropped. Entities with no matching number keep their list values.
                if(result !=null ){
                    for( EmailEntity entity : result){
                        String key = entity.getMsgNum();
                        if (list.containsKey(key)) {
                            entity.setBodyText(list.get(key).getBodyText());
                            entity.setCc(list.get(key).getCc());
                            entity.setTo(list.get(key).getTo());
                        }
                    }
                    messageAbstractCallback(this.result);
                }
                break;
        }
    }
}
