/*
 * Base class for this app's fragments, with toasts and one reusable progress dialog. The toasts
 * use the application context from AppContext. showDialog and dismiss share the dialog held in
 * mBuilder, and onDestroy closes that dialog if it is still showing.
 */
package com.braralor.meshlamp.ui.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.tuya.smart.common.AppContext;
import com.braralor.meshlamp.R;

public class BaseFragment extends Fragment {

    private AlertDialog mBuilder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so subclasses that have a UI override this
        // method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Toasts use AppContext.context as the context rather than the fragment's activity, so they can still be
     * shown after the fragment is detached.
     */
    protected void showToast(String str, final boolean isLong) {
        Toast.makeText(AppContext.context, str, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String str) {
        Toast.makeText(AppContext.context, str, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int id){
        Toast.makeText(AppContext.context,AppContext.context.getString(id),Toast.LENGTH_SHORT).show();
    }

    protected void showDialog(Context context) {
        // The dialog is built once, from the first context passed in, and later calls reuse it.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(context).create();
        }
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
        // The content view is set after show(), so the custom layout replaces the default one. The
        // empty BitmapDrawable replaces the default dialog background. Both steps run again on
        // every call.
        Window window = mBuilder.getWindow();
        window.setContentView(R.layout.login_network_custom_dialog_view);
        window.setBackgroundDrawable(new BitmapDrawable());
    }

    protected void dismiss() {
        if (mBuilder != null && mBuilder.isShowing()) {
            mBuilder.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing, so it does not outlive the fragment.
        dismiss();
    }
}
