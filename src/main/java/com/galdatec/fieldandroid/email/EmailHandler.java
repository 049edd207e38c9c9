package com.galdatec.fieldandroid.email;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the results of the mail threads back to the thread that made the handler (when that
 * thread has a Looper; otherwise to the sending thread): what 0 is success, 1 failure, any other
 * what goes to handleOtherMessage.
 */
public abstract class EmailHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;

	private final Handler handler;

	public EmailHandler() {
		// On a thread without a Looper no Handler is made. Messages are then handled at once, on
		// the sending thread.
		Looper looper = Looper.myLooper();
		handler = looper == null ? null : new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				EmailHandler.this.handleMessage(msg);
			}
		};
	}

	/**
	 * Subclasses override the three handlers below. By default each one does nothing.
	 */
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			handleSuccessMessage(msg.obj);
			break;
		case FAILURE_MESSAGE:
			handleFailureMessage(msg.obj);
			break;
		default:
			handleOtherMessage(msg.what, msg.obj);
			break;
		}
	}

	protected void handleSuccessMessage(Object response) {
	}

	protected void handleFailureMessage(Object response) {
	}

	protected void handleOtherMessage(int messageId, Object object) {
	}

	public Message obtainMessage(int what, Object obj) {
		// Without a handler the message has no target. It must go through sendMessage, not
		// sendToTarget.
		return handler == null ? Message.obtain(null, what, obj) : handler.obtainMessage(what, obj);
	}

	public void sendMessage(Message msg) {
		if (handler == null) {
			handleMessage(msg);
		} else {
			handler.sendMessage(msg);
		}
	}
}
