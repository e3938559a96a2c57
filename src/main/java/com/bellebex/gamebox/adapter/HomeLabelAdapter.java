/*
 * Draws the home label tabs. The item at index 0 of the data is highlighted with darker text, 15sp
 * size and a visible underline. Every other item gets grey text at 13sp with the underline
 * INVISIBLE.
 */
package com.bellebex.gamebox.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.LabelBean;

public class HomeLabelAdapter extends BaseQuickAdapter<LabelBean.DataDTO.ListDTO, BaseViewHolder> {


    public HomeLabelAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, LabelBean.DataDTO.ListDTO listDTO) {
        holder.setText(R.id.tv_home_label, listDTO.getName());

        // getItemPosition finds this item's index in the data, so the highlight follows the first
        // position, not any selection state. INVISIBLE, unlike GONE, keeps the underline's space,
        // so highlighted and plain tabs keep the same height.
        if (getItemPosition(listDTO) == 0) {
            holder.setTextColor(R.id.tv_home_label, ContextCompat.getColor(getContext(), R.color.black_333333));
            TextView textView = holder.getView(R.id.tv_home_label);
            textView.setTextSize(15);
            holder.getView(R.id.iv_home_label_under).setVisibility(View.VISIBLE);
        } else {
            holder.setTextColor(R.id.tv_home_label, ContextCompat.getColor(getContext(), R.color.black_666666));
            TextView textView = holder.getView(R.id.tv_home_label);
            textView.setTextSize(13);
            holder.getView(R.id.iv_home_label_under).setVisibility(View.INVISIBLE);
        }
    }
}
