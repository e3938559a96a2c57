/*
 * Binds game rows from LabelGameBean list items: name, open time, intro, an optional tag label, a
 * discount or rebate badge, and a rounded icon. The open-time view's ConstraintLayout position is
 * rebuilt on each bind, depending on whether the tag is shown. A discount takes priority over a
 * rebate for the badge.
 */
package com.bellebex.gamebox.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.LabelGameBean;

public class GameAdapter extends BaseQuickAdapter<LabelGameBean.DataDTO.ListDTO, BaseViewHolder> {


    public GameAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, LabelGameBean.DataDTO.ListDTO listDTO) {
        holder.setText(R.id.tv_game_title, listDTO.getName());
        if (!TextUtils.isEmpty(listDTO.getTag())) {
            holder.setText(R.id.tv_label, listDTO.getTag());
            holder.getView(R.id.tv_label).setVisibility(View.VISIBLE);
            holder.getView(R.id.v_label_line).setVisibility(View.VISIBLE);
            // With a tag, open time sits right of the label divider with a 4dp gap. New
            // LayoutParams replace the old ones, so no constraint from an earlier bind, such as
            // leftToLeft, is carried over.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                    , ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topToBottom = R.id.tv_game_title;
            layoutParams.bottomToTop=R.id.tv_content;
            layoutParams.leftToRight = R.id.v_label_line;
            layoutParams.leftMargin = SizeUtils.dp2px(4);
            holder.getView(R.id.tv_game_open).setLayoutParams(layoutParams);
        } else {
            holder.getView(R.id.tv_label).setVisibility(View.GONE);
            holder.getView(R.id.v_label_line).setVisibility(View.GONE);
            // Without a tag, the label and divider are GONE. Open time then aligns to the title's
            // left edge, still placed between the title and the content text.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                    , ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topToBottom = R.id.tv_game_title;
            layoutParams.bottomToTop=R.id.tv_content;
            layoutParams.leftToLeft = R.id.tv_game_title;
            holder.getView(R.id.tv_game_open).setLayoutParams(layoutParams);
        }
        holder.setText(R.id.tv_game_open, listDTO.getOpenTime());

        holder.setText(R.id.tv_content, listDTO.getIntro());
        // For example, discount "8" shows "8" with unit "折". Only when the discount is empty or
        // "0" is the rebate tried, so rebate "10" shows "10%" with "返". If both are empty or "0",
        // both badge views stay GONE.
        if (!TextUtils.isEmpty(listDTO.getDiscount())&&!"0".equals(listDTO.getDiscount())){
            holder.getView(R.id.tv_discount).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_unit).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_discount, listDTO.getDiscount());
            holder.setText(R.id.tv_unit, "折");
        }else {
            holder.getView(R.id.tv_discount).setVisibility(View.GONE);
            holder.getView(R.id.tv_unit).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(listDTO.getRebate())&&!"0".equals(listDTO.getRebate())){
                holder.getView(R.id.tv_discount).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_unit).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_discount, listDTO.getRebate()+"%");
                holder.setText(R.id.tv_unit, "返");
            }
        }

        // The 10dp radius and 60dp size are converted to pixels. Passing one value to override
        // gives a square 60dp target.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(10))).override(SizeUtils.dp2px(60));
        Glide.with(getContext()).load(listDTO.getIcon()).apply(options)
                .dontAnimate().into((ImageView) holder.getView(R.id.iv_game_icon));


    }
}
