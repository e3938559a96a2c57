/*
 * Binds home-page game rows from LabelGameBean list items. Each row gets a rounded icon, name,
 * open time, intro, an optional tag label, a welfare icon and a discount or rebate badge. The
 * open-time view's ConstraintLayout position is rebuilt on each bind, depending on whether a tag
 * is shown. Every view that is shown conditionally is also set in the opposite case, so reused
 * rows keep nothing from earlier items.
 */
package com.bellebex.gamebox.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.LabelGameBean;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HomeGameAdapter extends BaseQuickAdapter<LabelGameBean.DataDTO.ListDTO, BaseViewHolder> {


    public HomeGameAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, LabelGameBean.DataDTO.ListDTO listDTO) {
        // Rounds all four corners by 10dp, with zero margin. No override size is set, so Glide
        // sizes the image from the target view.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCornersTransformation(SizeUtils.dp2px(10),
                0, RoundedCornersTransformation.CornerType.ALL));
        Glide.with(getContext()).load(listDTO.getIcon()).apply(options).dontAnimate()
                .into((ImageView) holder.getView(R.id.iv_home_icon));
        holder.setText(R.id.tv_home_name, listDTO.getName());
        // Without a tag, the label and divider are GONE. Open time then aligns to the name's left
        // edge, placed between the name and the content text.
        if (TextUtils.isEmpty(listDTO.getTag())) {
            holder.getView(R.id.tv_home_label).setVisibility(View.GONE);
            holder.getView(R.id.tv_home_splint_line).setVisibility(View.GONE);
            ConstraintLayout.LayoutParams openLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                    , ConstraintLayout.LayoutParams.WRAP_CONTENT);
            openLayoutParams.leftToLeft = R.id.tv_home_name;
            openLayoutParams.topToBottom = R.id.tv_home_name;
            openLayoutParams.bottomToTop = R.id.tv_home_content;

            holder.getView(R.id.tv_home_open).setLayoutParams(openLayoutParams);
        } else {
            // With a tag, the label and divider show, and open time sits right of the divider with
            // a 4dp gap. Fresh LayoutParams drop the leftToLeft constraint set in the other
            // branch.
            holder.getView(R.id.tv_home_label).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_home_splint_line).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_home_label, listDTO.getTag());
            ConstraintLayout.LayoutParams openLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT
                    , ConstraintLayout.LayoutParams.WRAP_CONTENT);
            openLayoutParams.leftToRight = R.id.tv_home_splint_line;
            openLayoutParams.topToBottom = R.id.tv_home_name;
            openLayoutParams.bottomToTop = R.id.tv_home_content;
            openLayoutParams.leftMargin = SizeUtils.dp2px(4);
            holder.getView(R.id.tv_home_open).setLayoutParams(openLayoutParams);
        }
        holder.setText(R.id.tv_home_open, listDTO.getOpenTime());
        // Type "1" decides the welfare icon from getZqFuli, any other type from the gift detail.
        // The icon is hidden first, so a reused row does not keep it for an item without welfare.
        holder.getView(R.id.iv_home_welfare).setVisibility(View.GONE);
        // "1".equals also handles a null type, which goes to the gift-detail branch.
        if ("1".equals(listDTO.getType())) {
            if (!TextUtils.isEmpty(listDTO.getZqFuli())) {
                holder.getView(R.id.iv_home_welfare).setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(listDTO.getGiftDetail())) {
                holder.getView(R.id.iv_home_welfare).setVisibility(View.VISIBLE);
            }
        }
        holder.setText(R.id.tv_home_content, listDTO.getIntro());
        // A discount wins over a rebate. For example, discount "7" shows "7" with "折". A discount
        // that is empty or "0" falls through to the rebate, so "15" shows "15%" with "返". When
        // neither has a value, both views stay GONE.
        if (!TextUtils.isEmpty(listDTO.getDiscount())&&!"0".equals(listDTO.getDiscount())) {
            holder.getView(R.id.tv_home_discount).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_home_unit).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_home_discount, listDTO.getDiscount());
            holder.setText(R.id.tv_home_unit, "折");
        } else {
            holder.getView(R.id.tv_home_discount).setVisibility(View.GONE);
            holder.getView(R.id.tv_home_unit).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(listDTO.getRebate())&&!"0".equals(listDTO.getRebate())) {
                holder.getView(R.id.tv_home_discount).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_home_unit).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_home_discount, listDTO.getRebate() + "%");
                holder.setText(R.id.tv_home_unit, "返");
            }
        }
    }
}
