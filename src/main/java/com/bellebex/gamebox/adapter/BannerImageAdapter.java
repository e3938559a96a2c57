/*
 * Binds a list of image URLs to banner pages. Each page inflates the image layout and loads its
 * URL into the picture view through Constant.displayImage, passing a yellow rounded drawable
 * resource. The play icon shows only on the first page, and only when the adapter was built with
 * the video flag set.
 */
package com.bellebex.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.gamebox.R;
import com.bellebex.gamebox.utils.Constant;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 用   途：banner轮播
 */
public class BannerImageAdapter extends BannerAdapter<String, BannerImageAdapter.BannerViewHolder> {
    /**
     * Set once in the constructor. When true, the page at position 0 gets the play icon.
     */
    private Boolean hasVideo;

    public BannerImageAdapter(List<String> arrayList, boolean hasVideo) {
        super(arrayList);
        this.hasVideo = hasVideo;
    }


    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder holder, String image, int position, int size) {
        Context context = holder.itemView.getContext();
        Constant.displayImage(holder.mImageView, image, context, R.drawable.bg_yellow_ffedb1_8_radius);
        // Both branches set visibility because page holders are reused. Otherwise a holder that
        // once showed position 0 would keep the play icon on other pages.
        if (position == 0 && hasVideo) {
            holder.mVideoPlay.setVisibility(View.VISIBLE);
        } else {
            holder.mVideoPlay.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the picture view and the play-icon overlay found once in the inflated layout, so a
     * bind skips the lookups.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mImageView, mVideoPlay;

        public BannerViewHolder(View view) {
            super(view);
            this.mImageView = view.findViewById(R.id.game_botomImg);
            this.mVideoPlay = view.findViewById(R.id.iv_video_play);
        }
    }

}
