/*
 * Shows a camera preview and decodes its frames for QR codes on a separate thread until one is
 * read. Once a surface exists, startCamera opens the camera and starts the decode thread with its
 * CaptureHandler. It then asks for a preview frame to go to that handler and for auto focus to
 * report back to the UI handler. A failed decode asks for another frame, and each auto focus
 * message asks for the next one. Both loops run until a success finishes the activity or onPause
 * quits the thread and closes the camera.
 */
package com.braralor.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.tuya.smart.common.CameraManager;
import com.tuya.smart.common.CaptureHandler;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.BaseActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;

/**
 * QR scanner: camera preview frames are decoded on a decode thread by CaptureHandler, and the
 * text found returns as "res_text" with RESULT_OK.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private Handler mHandler;
    private Handler mDecodeHandler;
    private boolean mHasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Must run before any of the CameraManager.getInstance calls below.
        CameraManager.init(getApplication());
        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Results of the decode thread and of auto focus arrive here, on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode_succeeded) {
                    Intent intent = new Intent();
                    intent.putExtra("res_text", ((Result) msg.obj).getText());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (msg.what == R.id.decode_failed) {
                    CameraManager.getInstance().requestPreviewFrame(mDecodeHandler, R.id.decode);
                } else if (msg.what == R.id.auto_focus) {
                    CameraManager.getInstance().requestAutoFocus(mHandler, R.id.auto_focus);
                }
            }
        };
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // mHasSurface tells whether the surface survived the pause; if it did not, startCamera
        // waits for surfaceCreated.
        if (mHasSurface) {
            startCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDecodeHandler != null) {
            Message.obtain(mDecodeHandler, R.id.quit).sendToTarget();
            // Cleared so that the wait loop in the next startCamera waits for the new thread's
            // handler rather than returning at once with the quit one.
            mDecodeHandler = null;
        }
        // Drops messages still queued for the UI handler, so none of them touches the camera after
        // it is closed below.
        mHandler.removeCallbacksAndMessages(null);
        CameraManager.getInstance().stopPreview();
        CameraManager.getInstance().closeDriver();
    }

    private void startCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            // On failure the decode thread is never started.
            showToast(getString(R.string.scan_camera_fail));
            finish();
            return;
        }
        // The decode thread runs CaptureHandler on its own looper until it gets R.id.quit.
        final Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        final Object lock = new Object();
        // The lock is held while the thread starts, so its notifyAll cannot run before this thread
        // waits. wait releases the lock, and the new thread blocks on it until then. The while
        // loop waits again after a spurious wakeup.
        synchronized (lock) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    synchronized (lock) {
                        mDecodeHandler = new CaptureHandler(CaptureActivity.this, hints);
                        lock.notifyAll();
                    }
                    Looper.loop();
                }
            }, "decode").start();
            while (mDecodeHandler == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(mDecodeHandler, R.id.decode);
        CameraManager.getInstance().requestAutoFocus(mHandler, R.id.auto_focus);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a second surfaceCreated from opening the camera twice.
        if (!mHasSurface) {
            mHasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for a new surface before it starts the camera.
        mHasSurface = false;
    }
}
