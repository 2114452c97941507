/*
 * Forwards a camera auto-focus result to the Handler set through setHandler. The message's obj is
 * the Boolean success flag, and it is posted 1500 ms after the callback.
 */
package com.tuya.smart.common;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusCallbackHandler.class
			.getSimpleName();

	private Handler autoFocusHandler;
	private int autoFocusMessage;

	void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			Message message = autoFocusHandler.obtainMessage(autoFocusMessage,
					Boolean.valueOf(success));

			autoFocusHandler.sendMessageDelayed(message, 1500L);
			// Cleared after one delivery, so each setHandler call yields at most one message. Any
			// later callback only logs.
			autoFocusHandler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}

}
