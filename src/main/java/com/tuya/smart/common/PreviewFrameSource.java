package com.tuya.smart.common;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The framing rect of a camera preview frame (YUV, luminance plane first) for the QR decoder,
 * with a greyscale thumbnail of it for the decode result.
 */
public final class PreviewFrameSource extends LuminanceSource {

	private final PlanarYUVLuminanceSource source;

	public PreviewFrameSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
			int width, int height) {
		super(width, height);
		// false means no horizontal flip. The rect must lie inside the frame, or the constructor
		// throws.
		source = new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width,
				height, false);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}

	public Bitmap toBitmap() {
		// The thumbnail is half the rect in each direction: a 400x400 rect gives 200x200.
		return Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
	}
}
