/*
 * Lists breathing light modes in a three-column grid and sends the tapped mode to a lamp.
 * onCreateView reads the target mesh address from the intent and attaches BreathAdapter, which
 * binds each cell from two parallel resource arrays. On a tap it sends a two-byte parameter array
 * holding the mode number to that address.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

public class BreathFragment extends BaseFragment {
    /**
     * Rebuilt on every tap; holds the parameters last sent.
     */
    private byte[] params;
    private int mMeshAddress;

    /**
     * Labels and images are parallel by position, and getItemCount uses this array, so mBreathImg
     * must be at least as long.
     */
    private static final int[] mBreathString = new int[]{
            R.string.breath_rainbow,
            R.string.breath_heartbeat,
            R.string.breath_heartbeat_gs,
            R.string.breath_heartbeat_bs,
            R.string.breath_alarm,
            R.string.breath_flash,
            R.string.breath_flash_ls,
            R.string.breath_green_feel,
            R.string.breath_sunset
    };

    private static final int[] mBreathImg = new int[]{
            R.drawable.breath_rainbow,
            R.drawable.breath_heartbeat,
            R.drawable.breath_heartbeat_gs,
            R.drawable.breath_heartbeat_bs,
            R.drawable.breath_alarm,
            R.drawable.breath_twinkle,
            R.drawable.breath_twinkle_ls,
            R.drawable.breath_green_feel,
            R.drawable.breath_sunset
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to 0xffff when the intent has no mesh address.
        mMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        View view = inflater.inflate(R.layout.fragment_breath, container, false);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.show_breath_mode);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Passes a 1 dp size converted to pixels and the status_bar color to the divider
        // decoration.
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(),
                (int) AppUtils.dpToPx(1.0), getActivity().getResources().getColor(R.color.status_bar)));
        mRecyclerView.setAdapter(new BreathAdapter());

        return view;
    }

    class BreathAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.breath_item_view, null);
            return new BreathViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            BreathViewHolder viewHolder = (BreathViewHolder) holder;
            viewHolder.mBreathText.setText(mBreathString[position]);
            viewHolder.mBreathImg.setImageResource(mBreathImg[position]);
            viewHolder.mBreathImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.pulseView(v);
                    // Mode numbers are one-based: the first cell sends 1 and the ninth sends 9,
                    // masked to one byte.
                    params = new byte[]{0x0a, (byte) ((position + 1) & 0xff)};
                    DeviceCommander.sendCommandLocal(mMeshAddress, (byte) 0xe2, params);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mBreathString.length;
        }
    }

    class BreathViewHolder extends RecyclerView.ViewHolder {
        ImageView mBreathImg;
        TextView mBreathText;

        /**
         * Looks up the image and label views once per holder, so binding only sets their content.
         */
        BreathViewHolder(View itemView) {
            super(itemView);
            mBreathImg = (ImageView) itemView.findViewById(R.id.breath_img);
            mBreathText = (TextView) itemView.findViewById(R.id.breath_text);
        }
    }
}
