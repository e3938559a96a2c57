/*
 * Binds search-result rows from SearchBean list items. Each row gets name, open time, intro, an
 * optional tag label with a divider, and a rounded icon. The open-time view's ConstraintLayout
 * position is rebuilt on each bind, depending on whether the tag is present.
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
import com.bellebex.gamebox.bean.SearchBean;

public class SearchGameListAdapter extends BaseQuickAdapter<SearchBean.DataDTO.ListDTO, BaseViewHolder> {


    public SearchGameListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchBean.DataDTO.ListDTO listDTO) {
        holder.setText(R.id.tv_game_name, listDTO.getName());
        holder.setText(R.id.tv_open, listDTO.getOpenTime());
        holder.setText(R.id.tv_game_desc, listDTO.getIntro());
        if (!TextUtils.isEmpty(listDTO.getTag())) {
            // With a tag, open time is placed right of the divider with a 6dp gap, between the
            // name and the description. New LayoutParams replace the old ones, so the leftToLeft
            // constraint from the no-tag case is not kept.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                    , ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topToBottom = R.id.tv_game_name;
            layoutParams.bottomToTop = R.id.tv_game_desc;
            layoutParams.leftToRight = R.id.v_label_splint_line;
            layoutParams.leftMargin = SizeUtils.dp2px(6);
            holder.getView(R.id.tv_open).setLayoutParams(layoutParams);
            holder.setText(R.id.tv_game_label, listDTO.getTag());
            holder.getView(R.id.tv_game_label).setVisibility(View.VISIBLE);
            holder.getView(R.id.v_label_splint_line).setVisibility(View.VISIBLE);
        } else {
            // Without a tag, open time aligns to the name's left edge. The label and divider are
            // set to GONE so a reused row does not show an earlier item's tag.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                    , ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topToBottom = R.id.tv_game_name;
            layoutParams.bottomToTop = R.id.tv_game_desc;
            layoutParams.leftToLeft = R.id.tv_game_name;
            holder.getView(R.id.tv_open).setLayoutParams(layoutParams);
            holder.getView(R.id.tv_game_label).setVisibility(View.GONE);
            holder.getView(R.id.v_label_splint_line).setVisibility(View.GONE);
        }

        // The 6dp corner radius and 50dp square override size are converted to pixels. dontAnimate
        // skips Glide's fade when a reused row loads a new icon.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(6))).override(SizeUtils.dp2px(50));
        Glide.with(getContext()).load(listDTO.getIcon()).apply(options).dontAnimate().into((ImageView) holder.getView(R.id.iv_game_icon));

    }
}
