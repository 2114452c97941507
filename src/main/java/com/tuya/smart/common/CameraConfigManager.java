package com.tuya.smart.common;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Screen and preview sizes for CameraManager: the preview size closest to the screen (taken in
 * landscape, as the camera delivers it) and the preview format.
 */
final class CameraConfigManager {

	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;
	private int previewFormat;
	private String previewFormatString;

	CameraConfigManager(Context context) {
		this.context = context;
	}

	void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		previewFormat = parameters.getPreviewFormat();
		previewFormatString = parameters.get("preview-format");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Kept in the screen's own orientation, unlike cameraResolution, which is always
		// landscape.
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);
		// The frame is rotated by 90 degrees before decoding, so the long side is compared to the
		// preview width.
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// This is the fallback when the camera lists no preview sizes.
		cameraResolution = new Point(longSide, shortSide);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			int best = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				// Sum of both side differences; e.g. screen 1920x1080 and size 1280x720 gives 640
				// + 360 = 1000. With strict <, the first of equal sizes wins.
				int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
				if (diff < best) {
					best = diff;
					cameraResolution = new Point(size.width, size.height);
				}
			}
		}
	}

	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		// initFromCameraParameters must run first, or cameraResolution is still null here.
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);
		// The preview shows rotated by 90 degrees; the frames themselves keep the landscape size
		// set above.
		camera.setDisplayOrientation(90);
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	Point getCameraResolution() {
		return cameraResolution;
	}

	int getPreviewFormat() {
		return previewFormat;
	}

	String getPreviewFormatString() {
		return previewFormatString;
	}
}
