/*
 * Holds the views of one group grid item for GroupGridAdapter, found once by id when the holder is
 * built. mMoreContent is the extra panel that the adapter shows or hides, and mOperationMore is
 * the area whose tap toggles it. The buttons carry the on, off, control, manage and delete
 * actions.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.R;

public class GridViewHolder extends RecyclerView.ViewHolder {
    public View mMoreContent,mOperationMore;
    public ImageView mGroupImg;
    public TextView mGroupName,mGroupOpen,mGroupClose;
    public Button mGroupCtrl, mGroupManage, mGroupDelete;
    public boolean isExpends = false;
    public GridViewHolder(View itemView) {
        super(itemView);

        mMoreContent = itemView.findViewById(R.id.group_more_content);
        mGroupImg = itemView.findViewById(R.id.iv_group_icon);
        mGroupName = itemView.findViewById(R.id.tv_group_name);
        mGroupOpen = itemView.findViewById(R.id.group_switch_on);
        mGroupClose = itemView.findViewById(R.id.group_switch_off);
        mGroupCtrl = itemView.findViewById(R.id.group_ctrl);
        mGroupManage = itemView.findViewById(R.id.group_manage);
        mGroupDelete = itemView.findViewById(R.id.group_delete);
        mOperationMore = itemView.findViewById(R.id.ll_group_info);
    }


}
