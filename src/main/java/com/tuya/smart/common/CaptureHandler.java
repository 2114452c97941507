/*
 * Runs on its looper's thread. A decode message carries a preview frame and its size; the frame is
 * rotated, cropped through CameraManager and decoded with ZXing. The result returns to the
 * activity's handler as decode_succeeded, with the cropped image in the bundle, or as
 * decode_failed. A quit message stops the looper.
 */
package com.tuya.smart.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.braralor.meshlamp.R;
import com.braralor.zxing.activity.CaptureActivity;

import java.util.Hashtable;

public final class CaptureHandler extends Handler {

	private final static String TAG = CaptureHandler.class.getSimpleName();

	private final CaptureActivity activity;
	private final MultiFormatReader multiFormatReader;

	public CaptureHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;

	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {

		case R.id.decode:
			decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		}
	}

	private void decodeFrame(byte[] frame, int width, int height) {

		long start = System.currentTimeMillis();

		Result rawResult = null;
		// Rotate the preview frame by 90 degrees.
		byte[] rotatedData = new byte[frame.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source pixel (x, y) lands in row x, column height-1-y; with width 4 and height
				// 3, (0,0) goes to index 2. Only the first width*height bytes are moved, and the
				// rest of rotatedData stays zero.
				rotatedData[x * height + height - y - 1] = frame[x + y * width];
			}
		}
		int tmp = width;
		width = height;
		height = tmp;

		PreviewFrameSource source = CameraManager.getInstance().buildLuminanceSource(
				rotatedData, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

		try {
			rawResult = multiFormatReader.decode(bitmap);
		} catch (ReaderException re) {

		} finally {
			// Reset in finally so reader state never carries over to the next frame. A
			// ReaderException leaves rawResult null, which leads to decode_failed.
			multiFormatReader.reset();
		}

		if (rawResult != null) {

			long end = System.currentTimeMillis();

			Log.d(TAG,
					"Found barcode ("
							+ (end - start)
							+ ""
							+ rawResult.toString());

			Message message = Message.obtain(activity.getHandler(),
					R.id.decode_succeeded, rawResult);

			Bundle bundle = new Bundle();
			bundle.putParcelable("barcode_bitmap", source.toBitmap());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(activity.getHandler(),
					R.id.decode_failed);
			message.sendToTarget();

		}
	}
}
