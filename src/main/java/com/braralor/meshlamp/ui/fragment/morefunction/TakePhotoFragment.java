/*
 * Lets the user pick a lamp colour from a camera picture. The capture button starts the camera
 * through the activity with REQUEST_TAKE_PHOTO, and onActivityResult stores the returned "data"
 * bitmap and shows it. Touches on the image are scaled to a pixel of that bitmap, passed through
 * mThrottle except on release, and handed to sendColor. sendColor converts the pixel to HSV,
 * paints the preview and sends the colour to mMeshAddress.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * Camera colour page of MoreActivity: takes a picture (the result comes back through
 * MoreActivity.onActivityResult) and sends the colour of the point the user touches to the lamp.
 */
public class TakePhotoFragment extends BaseFragment {
    private static final int REQUEST_TAKE_PHOTO = 120;
    private ImageView mPhotoView;
    private View mColorView;
    /**
     * Null until a picture is returned; until then onTouch returns false and the touch is not
     * handled here.
     */
    private Bitmap mPhoto;
    private int mMeshAddress;
    private BitmapUtils.Throttle mThrottle = new BitmapUtils.Throttle(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_photo, container, false);
        mMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        mPhotoView = (ImageView) view.findViewById(R.id.take_photo_image);
        mColorView = view.findViewById(R.id.take_photo_color);
        view.findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The activity starts the capture, so the request code is what identifies the
                // result when it is passed back to this fragment.
                getActivity().startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        });
        mPhotoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPhoto == null) {
                    return false;
                }
                // The photo fills the view (fitXY), so view coordinates scale straight to pixels.
                int x = (int) (event.getX() * mPhoto.getWidth() / v.getWidth());
                int y = (int) (event.getY() * mPhoto.getHeight() / v.getHeight());
                // A finger dragged outside the view gives coordinates outside the bitmap, and
                // getPixel would reject them, so such events are consumed without sending.
                if (x < 0 || y < 0 || x >= mPhoto.getWidth() || y >= mPhoto.getHeight()) {
                    return true;
                }
                int pixel = mPhoto.getPixel(x, y);
                // Moves are rate limited; the release always sends.
                if (event.getAction() == MotionEvent.ACTION_UP || mThrottle.allow()) {
                    sendColor(pixel);
                }
                // Returning true keeps the remaining move and up events of the gesture coming to
                // this listener.
                return true;
            }
        });
        return view;
    }

    private void sendColor(int pixel) {
        float[] hsv = new float[3];
        // colorToHSV gives hue 0..360 and saturation and value 0..1, which are passed unchanged to
        // HsvColor.
        Color.colorToHSV(pixel, hsv);
        mColorView.setBackgroundColor(pixel);
        DeviceCommander.sendColorNoFlag(mMeshAddress, (byte) 0xE2, new BitmapUtils.HsvColor(hsv[0], hsv[1], hsv[2]));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each condition is checked in turn, so a cancelled capture or a result without a bitmap
        // keeps the previous photo.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK && data != null
                && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            mPhoto = (Bitmap) data.getExtras().get("data");
            mPhotoView.setImageBitmap(mPhoto);
        }
    }
}
