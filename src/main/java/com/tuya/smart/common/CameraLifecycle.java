package com.tuya.smart.common;

/**
 * Whether CameraManager holds the camera open.
 */
final class CameraLifecycle {

	/**
	 * Set and cleared only under the class lock.
	 */
	private static boolean opened;

	static synchronized void onOpened() {
		opened = true;
	}

	static synchronized void onClosed() {
		opened = false;
	}
}
