/*
 * Presents the about-us screen: it inflates a layout and wires rows to open a web page, compose an
 * email, place a phone call or show a popup with a bundled QR image, and it fills in the app
 * version each time the fragment starts. A long press on the QR image hands the bitmap to
 * SaveImageTask. That task writes the bitmap as a PNG to external storage off the UI thread, asks
 * the media scanner to index it, and reports the outcome as a toast back on the UI thread.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.AppUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;

/*
 * 关于我们
 */
public class AboutUsFragment extends BaseFragment {
    /**
     * Root of the inflated layout, kept so the QR popup has a view to anchor to when the WeChat
     * row is clicked.
     */
    private View mView;
    private RelativeLayout mWeChat;
    private LinearLayout mLlBackView;
    private RelativeLayout mRlWebsites;
    private RelativeLayout mRlEmail;
    private RelativeLayout mRlIphone;
    private TextView mTvVersionInfo;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because a fragment returns its view and the container adds it
        // itself.
        mView = inflater.inflate(R.layout.fragment_about_us,container,false);
        initView(mView);
        initListener();
        return mView;
    }

    private void initListener() {
        mWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQrCodePopup(mView);
            }
        });

        mLlBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        mRlWebsites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // This is the string value of Intent.ACTION_VIEW, so the system picks a browser or
                // other handler for the URL.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.vendor.example");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        mRlEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("mailto:support@vendor.example");
                String[] email = {"support@vendor.example"};
                // ACTION_SENDTO with a mailto URI limits the choice to email apps; the same
                // address is also passed as the carbon copy.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
                startActivity(intent);
            }
        });

        mRlIphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // ACTION_CALL starts the call directly instead of opening the dialer, which the
                // platform allows only when the app holds the call-phone permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:0000-00000000"));
                startActivity(intent);
            }
        });
    }

    private void showQrCodePopup(View v) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.qr_code_img, null);
        // Width and height both come from the same AppUtils.getScreenWidth value, so the QR popup is square.
        final PopupWindow pop = new PopupWindow(view, AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenWidth(getActivity()));
        // A background drawable is set so that the outside-touch setting takes effect and a tap
        // outside dismisses the popup.
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        pop.setOutsideTouchable(true);
        pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        ImageView mImg = (ImageView) view.findViewById(R.id.qr_code_img);

        // decodeResource returns null when the resource cannot be decoded, which is why the
        // long-press handler checks the bitmap first.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.doonne_wechat_logo);
        mImg.setImageBitmap(bitmap);
        mImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (bitmap != null) {
                    new SaveImageTask().execute(bitmap);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });

        RelativeLayout mCloseImg = (RelativeLayout) view.findViewById(R.id.close_share_network);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        // When AppUtils.hasNoNavigationKeys holds, the popup is lifted by AppUtils.getNavigationBarHeight pixels from the bottom edge; otherwise it
        // sits flush at the bottom.
        if (AppUtils.hasNoNavigationKeys(getActivity())) {
            int heightToBottom = AppUtils.getNavigationBarHeight(getActivity());
            pop.showAtLocation(v, Gravity.BOTTOM, 0, heightToBottom);
        } else {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Inner, non-static class, so saveImage and showResult can reach the fragment's resources,
     * activity and toast helper.
     */
    class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        private SaveImageTask() {
        }

        @Override
        protected String doInBackground(Bitmap... bitmap) {
            // The varargs array from execute is passed on unchanged, and only its first element is
            // written.
            return saveImage(bitmap);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, where the toast can be shown.
            showResult(s);
        }

        /**
         * Writes to a fixed path under the external storage root, so every save overwrites the
         * same lampapp.png. Any exception, from creating the stream through compressing, yields
         * the failure string instead of the success message.
         */
        protected String saveImage(Bitmap... bitmaps) {
            String result = "";
            try {
                final String sdcardPath = Environment.getExternalStorageDirectory().toString();
                File outDir = new File(sdcardPath + "/lampapp");

                if (!outDir.exists()) {
                    outDir.mkdirs();
                }

                final String fileName = "lampapp.png";
                final File outFile = new File(outDir.getAbsolutePath(), fileName);
                FileOutputStream outStream = new FileOutputStream(outFile);

                Bitmap bitmap = bitmaps[0];

                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG,
                        100, outStream);
                outStream.flush();
                outStream.close();

                // The success text is the resource string immediately followed by the absolute
                // path ending in /lampapp/lampapp.png, with no separator added.
                result = getResources().getString(R.string.success_photo) + outFile;
                // let the media scanner pick up the saved image
                final String[] paths = new String[]{outDir.getAbsoluteFile() + "/" + fileName};
                MediaScannerConnection.scanFile(getActivity(), paths, null, null);

            } catch (Exception e) {
                result = getResources().getString(R.string.save_photo_fail);
            }
            return result;
        }

        /**
         * Called from onPostExecute with the string that saveImage returned.
         */
        protected void showResult(String s) {
            super.onPostExecute(s);
            showToast(s, false);
        }
    }

    private void initView(View view) {
        mWeChat = (RelativeLayout) view.findViewById(R.id.we_chat_number);
        mLlBackView = (LinearLayout) view.findViewById(R.id.ll_back_view);
        mTvVersionInfo = (TextView) view.findViewById(R.id.app_info_version);
        mRlWebsites = (RelativeLayout) view.findViewById(R.id.rl_websites);
        mRlEmail = (RelativeLayout) view.findViewById(R.id.rl_email);
        mRlIphone = (RelativeLayout) view.findViewById(R.id.rl_iphone);
    }

    /**
     * Reading the version here rather than once in onCreateView refreshes the label each time the
     * fragment becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // The label is "V " followed by the manifest versionName.
            mTvVersionInfo.setText("V "+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label keeps its layout text.
            e.printStackTrace();
        }
    }


}
