package com.braralor.meshlamp.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.braralor.meshlamp.R;

/**
 * Shared helpers for activities: toasts from any thread and one reusable progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    private AlertDialog mProgressDialog;

    /**
     * Toasts are often asked for from SDK callback threads, so they are posted to the UI thread.
     */
    protected void showToast(final String str) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the progress dialog; calling it again while it shows keeps the one dialog.
     */
    protected void showDialog() {
        // Off the UI thread, the call re-enters on it, so the dialog is only ever created, shown
        // and hidden there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new AlertDialog.Builder(this).create();
            // Not cancelable: back or an outside tap cannot hide it, only dismiss() does.
            mProgressDialog.setCancelable(false);
        }
        // The content view is swapped in after show(), once AlertDialog has built its own views;
        // set earlier, it would be replaced by them.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            Window window = mProgressDialog.getWindow();
            window.setContentView(R.layout.login_network_custom_dialog_view);
            window.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * Hides the progress dialog; a no-op when none shows.
     */
    protected void dismiss() {
        // Same thread hop as showDialog, so a dismiss from a callback thread still reaches the
        // dialog.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
