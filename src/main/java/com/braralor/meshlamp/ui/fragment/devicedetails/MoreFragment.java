/*
 * Shows a three-column grid of function tiles for one mesh device and opens MoreActivity when a
 * tile's icon is tapped. onCreateView reads the mesh address from the hosting activity's intent
 * and builds the tile list. The list comes from the device's type for addresses 1 to 32767, and
 * from the fixed type code 41215 otherwise. The adapter reads that same address and list: the
 * address decides whether a tap opens a page or only shows a login reminder, and whether the last
 * tile is shown.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.FunctionItem;
import com.tuya.smart.common.AppUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.List;

public class MoreFragment extends BaseFragment{

    private List<FunctionItem> mFunctionItemList;

    private RecyclerView mMoreFunction;

    private int mDeviceMeshAddress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more,container,false);
        mMoreFunction = (RecyclerView) view.findViewById(R.id.more_function_list);

        // The extra defaults to 65535 when absent, which falls into the fixed-list branch and also
        // hides the list's last tile in getItemCount.
        mDeviceMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        // Only addresses 1 to 32767 are looked up in AppContext.meshDevices; 0 and 32768 and above use the fixed
        // list, which avoids a lookup for an address with no entry.
        if(mDeviceMeshAddress < 32768&&mDeviceMeshAddress>0){
            mFunctionItemList = AppUtils.buildFunctionItems(AppContext.meshDevices.get(mDeviceMeshAddress).type);
        }else{
            mFunctionItemList = AppUtils.buildFunctionItems(41215);
        }


        // Three columns, with a divider whose width comes from AppUtils.dpToPx(1.0) in the status bar color.
        mMoreFunction.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mMoreFunction.addItemDecoration(new DividerGridItemDecoration(getActivity(), ((int) AppUtils.dpToPx(1.0)), getActivity().getResources().getColor(R.color.status_bar)));
        // The adapter reads mFunctionItemList and mDeviceMeshAddress, so both must be set before
        // it is attached here.
        mMoreFunction.setAdapter(new FunctionListAdapter());

        return view;
    }

    class FunctionListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so layout attributes on the item layout's root are not
            // applied.
            View view = View.inflate(MoreFragment.this.getActivity(), R.layout.breath_item_view, null);
            return new FunctionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FunctionViewHolder functionViewHolder = (FunctionViewHolder) holder;
            // Captured as final so the click listener below opens the page for the item bound at
            // this position.
            final FunctionItem functionItem = mFunctionItemList.get(position);
            functionViewHolder.mIcon.setImageResource(functionItem.iconRes);
            functionViewHolder.mTitle.setText(functionItem.title);
            // Only the icon is clickable, not the title or the rest of the cell; each bind
            // replaces the previous listener.
            functionViewHolder.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Zero or a negative address shows the login reminder instead of opening a
                    // page; the 65535 default passes this check.
                    if (mDeviceMeshAddress <= 0) {

                        MoreFragment.this.showToast(MoreFragment.this.getString(R.string.login_remind));
                        return;
                    }
                    Intent intent = new Intent(MoreFragment.this.getActivity(), MoreActivity.class);
                    intent.putExtra("page_type", functionItem.pageType);
                    // The address is passed on under the same extra key it was read from, so
                    // MoreActivity gets the same device.
                    intent.putExtra("mCurrMeshAddress", mDeviceMeshAddress);
                    startActivity(intent);
                }
            });
        }

        /**
         * From address 32768 upward one tile fewer is shown, so a six-item list gives five cells;
         * below that the full list is used.
         */
        @Override
        public int getItemCount() {
            //防止空指针
            return mFunctionItemList != null ? (mDeviceMeshAddress < 32768 ? mFunctionItemList.size() : mFunctionItemList.size() - 1) : 0;
        }
    }

    /**
     * Caches the title and icon views of one breath_item_view cell so binding does not search the
     * view tree again.
     */
    static class FunctionViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        ImageView mIcon;

        FunctionViewHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.breath_text);
            mIcon = (ImageView) itemView.findViewById(R.id.breath_img);
        }
    }

}
