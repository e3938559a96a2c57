/*
 * Draws game label rows whose style follows each item's isSelected flag. A selected row gets a
 * white background, dark 13sp text and a visible side line. An unselected row gets a grey
 * background, lighter 12sp text and the line set to GONE.
 */
package com.bellebex.gamebox.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.LabelBean;

/**
 * 用   途：游戏标签adapter
 */
public class LabelAdapter extends BaseQuickAdapter<LabelBean.DataDTO.ListDTO, BaseViewHolder> {


    public LabelAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, LabelBean.DataDTO.ListDTO listDTO) {
        holder.setText(R.id.tv_label, listDTO.getName());
        // Every branch sets background, text colour, line visibility and text size, so a reused
        // row keeps no style from another item. A new selection shows only after the caller
        // updates the flags and the adapter rebinds the rows.
        if (listDTO.isSelected()) {
            holder.setBackgroundColor(R.id.v_label_bg, ContextCompat.getColor(getContext(), R.color.white));
            holder.setTextColor(R.id.tv_label, ContextCompat.getColor(getContext(), R.color.black_333333));
            holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
            TextView textView = holder.getView(R.id.tv_label);
            textView.setTextSize(13);
        } else {
            holder.setBackgroundColor(R.id.v_label_bg, ContextCompat.getColor(getContext(), R.color.gray_FFF6F6F6));
            holder.setTextColor(R.id.tv_label, ContextCompat.getColor(getContext(), R.color.black_666666));
            holder.getView(R.id.v_line).setVisibility(View.GONE);
            TextView textView = holder.getView(R.id.tv_label);
            textView.setTextSize(12);
        }
    }
}
