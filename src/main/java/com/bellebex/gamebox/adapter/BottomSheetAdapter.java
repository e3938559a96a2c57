/*
 * Fills bottom-sheet rows from BottomSheetBean items. Each row gets topic and subtopic text, and
 * the subtopic view collapses when its text is null or empty.
 */
package com.bellebex.gamebox.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.BottomSheetBean;

public class BottomSheetAdapter extends BaseQuickAdapter<BottomSheetBean, BaseViewHolder> {

    public BottomSheetAdapter() {
        super(R.layout.item_bottom_sheet);
    }

    @Override
    protected void convert(BaseViewHolder holder, BottomSheetBean bottomSheetBean) {
        // Visibility is set in both branches so that a reused row that showed a subtopic hides it
        // for an item without one.
        if (TextUtils.isEmpty(bottomSheetBean.getSubtopic())) {
            holder.getView(R.id.tv_subtopic).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_subtopic).setVisibility(View.VISIBLE);
        }

        holder.setText(R.id.tv_topic, bottomSheetBean.getTopic());
        holder.setText(R.id.tv_subtopic, bottomSheetBean.getSubtopic());
    }
}
