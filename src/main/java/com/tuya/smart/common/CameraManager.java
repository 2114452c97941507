/*
 * Process-wide camera controller: init creates the single instance once, and getInstance returns
 * null until then. Callers open the camera with openDriver and start the preview. They then ask
 * for single preview frames or auto-focus runs, which report back through the given Handler and
 * message code. stopPreview detaches those handlers and closeDriver releases the camera.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private final static String TAG = CameraManager.class.getSimpleName();

	/**
	 * Parsed once from the SDK string; falls back to 10000 when the string is not a number.
	 */
	static final int sdkVersion;

	private static CameraManager instance;

	private final Context context;
	private final CameraConfigManager configManager;
	private Camera camera;
	private boolean initialized;
	private boolean previewing;
	private final boolean useOneShotPreviewCallback;

	private final CameraPreviewCallback previewCallback;

	private final AutoFocusCallbackHandler autoFocusCallback;

	private Rect framingRect;

	private Rect framingRectInPreview;

	static {
		int sdkInt;
		try {
			sdkInt = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			sdkInt = 10000;
		}
		sdkVersion = sdkInt;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager(context);
		}
	}

	public static CameraManager getInstance() {
		return instance;
	}

	private CameraManager(Context context) {

		this.context = context;
		this.configManager = new CameraConfigManager(context);

		// SDK levels above 3 use the one-shot preview callback. Older ones use the continuous
		// callback, which CameraPreviewCallback unregisters after each frame.
		useOneShotPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > 3;
		previewCallback = new CameraPreviewCallback(configManager,
				useOneShotPreviewCallback);
		autoFocusCallback = new AutoFocusCallbackHandler();
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);

			// initialized stays true after closeDriver. Camera parameters are therefore read only
			// on the first open, while the desired parameters are applied on every open.
			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(camera);
			}
			configManager.setDesiredCameraParameters(camera);
			CameraLifecycle.onOpened();
		}
	}

	public void closeDriver() {
		if (camera != null) {
			CameraLifecycle.onClosed();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {

		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {

			if (!useOneShotPreviewCallback) {
				camera.setPreviewCallback(null);
			}
			camera.stopPreview();
			// Detaching both handlers means any callback still arriving after the stop only logs
			// instead of posting a message.
			previewCallback.setPreviewHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;

		}
	}

	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setPreviewHandler(handler, message);
			if (useOneShotPreviewCallback) {
				camera.setOneShotPreviewCallback(previewCallback);
			} else {
				camera.setPreviewCallback(previewCallback);
			}
		}
	}

	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			camera.autoFocus(autoFocusCallback);
		}
	}

	// Centered square covering 70% of the shorter screen side.
	public Rect getFramingRect() {
		Point screenResolution = configManager.getScreenResolution();
		// Computed once and cached; returns null while the camera is closed and nothing is cached
		// yet. For a 1080x1920 screen the candidates are 756 and 1344, so the side is 756 and the
		// offsets are 162 and 582, giving (162, 582, 918, 1338).
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}

			int width = screenResolution.x * 7 / 10;

			int height = screenResolution.y * 7 / 10;
			if (height < width) {
				width = height;
			} else {
				height = width;
			}

			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width,
					topOffset + height);

		}
		return framingRect;
	}

	// Maps the framing rect from screen to (rotated) preview coordinates.
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect rect = new Rect(getFramingRect());

			Point cameraResolution = configManager.getCameraResolution();
			Point screenResolution = configManager.getScreenResolution();
			// Screen x is scaled by the camera height and screen y by the camera width. With
			// camera 1280x720 and the rect above: left 162*720/1080=108, right 612, top
			// 582*1280/1920=388, bottom 892.
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
			framingRectInPreview = rect;

		}
		return framingRectInPreview;
	}

	/**
	 * width and height describe the already rotated frame, and the source is cropped to the cached
	 * preview-space rect. Accepted formats are the two YCbCr semi-planar formats, or any format
	 * whose format string is empty; anything else throws IllegalArgumentException.
	 */
	public PreviewFrameSource buildLuminanceSource(byte[] data, int width,
			int height) {
		Rect rect = getFramingRectInPreview();
		int previewFormat = configManager.getPreviewFormat();
		String previewFormatString = configManager.getPreviewFormatString();

		switch (previewFormat) {

		case PixelFormat.YCbCr_422_SP:
		case PixelFormat.YCbCr_420_SP:

      return new PreviewFrameSource(data, width, height, rect.left, rect.top,
            rect.width(), rect.height());
		default:

			if ("".equals(previewFormatString)) {

        return new PreviewFrameSource(data, width, height, rect.left, rect.top,
            rect.width(), rect.height());
			}
			throw new IllegalArgumentException("Unsupported picture format: "
					+ previewFormat + '/' + previewFormatString);
		}
	}
}
