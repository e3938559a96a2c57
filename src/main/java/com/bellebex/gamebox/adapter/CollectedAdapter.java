/*
 * Renders the collected-games rows from HomeItem objects. Name, intro and open time are set as
 * text, and the title is made bold sans-serif. The details button gets a fixed background and text
 * colour, two badge icons are toggled from the item's gift-detail and rebate strings, and the icon
 * is loaded through Glide with rounded corners.
 */
package com.bellebex.gamebox.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.HomeItem;

import java.util.List;

/**
 * 用   途：收藏游戏列表
 */
public class CollectedAdapter extends BaseQuickAdapter<HomeItem, BaseViewHolder> {

    /**
     * The caller picks the layout, which must contain every view id that convert looks up.
     * Otherwise findViewById returns null and the following setter calls fail.
     */
    public CollectedAdapter(int layoutResId, @Nullable List<HomeItem> list) {
        super(layoutResId, list);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void convert(BaseViewHolder holder, HomeItem item) {
        holder.setText(R.id.item_game_title, item.getName());
        holder.setText(R.id.item_game_intro, item.getIntro());
        holder.setText(R.id.item_open_time, item.getOpen_time());

        String itemGiftDetail = item.getGift_detail();
        String itemRebate = item.getRebate();

        ImageView ivIcon = holder.itemView.findViewById(R.id.item_game_icon);
        ImageView itemGift = holder.itemView.findViewById(R.id.itme_gift);
        ImageView itemCashRebate = holder.itemView.findViewById(R.id.item_cash_raback);
        TextView textView = holder.itemView.findViewById(R.id.item_game_title);
        Button btnDetails = holder.itemView.findViewById(R.id.item_btn_details);
        // The button's background, text colour and title typeface are reapplied on each bind. This
        // keeps every row styled the same, whatever the reused view held before.
        btnDetails.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.txt_details));
        btnDetails.setTextColor(ContextCompat.getColor(getContext(), R.color.txt_detail));
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

        // Both icons are hidden first, so a recycled row keeps no icon from an earlier item. A gift
        // detail shows the cash-rebate icon and a rebate shows the gift icon, crossed by these names.
        itemCashRebate.setVisibility(View.GONE);
        itemGift.setVisibility(View.GONE);
        // A string counts only when it is non-null, non-empty and not exactly "0". For example,
        // "0" or "" leaves the badge hidden, while "5" shows it.
        if (itemGiftDetail != null && !itemGiftDetail.isEmpty() && !"0".equals(itemGiftDetail)) {
            itemCashRebate.setVisibility(View.VISIBLE);
        }
        if (itemRebate != null && !itemRebate.isEmpty() && !"0".equals(itemRebate)) {
            itemGift.setVisibility(View.VISIBLE);
        }
        // The radius 40 and the 300 by 300 target size are raw pixels, not dp, so their look
        // varies with screen density. dontAnimate skips Glide's fade when a reused row gets a new
        // image.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(40)).override(300, 300);
        Glide.with(getContext()).load(item.getIcon()).apply(options).dontAnimate().into(ivIcon);
    }
}
