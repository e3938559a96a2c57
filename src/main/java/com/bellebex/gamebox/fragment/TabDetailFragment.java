/*
 * Fills the detail tab of a game page with an image banner and the open/close text. As in the
 * price tab, the game detail comes from a sticky game_detail bus event that may land before or
 * after initView. showDetail therefore runs from whichever of setGameDetail and initData finds
 * both the detail and the views ready. The banner is bound to this fragment's lifecycle when the
 * view is set up.
 */
package com.bellebex.gamebox.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.BusUtils;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.adapter.BannerImageAdapter;
import com.bellebex.gamebox.base.BaseFragment;
import com.bellebex.gamebox.bean.GameDetailBean;
import com.bellebex.gamebox.diafrg.VideoPlayDiaFrg;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 游戏详情页的"详情"标签：游戏图片轮播（有视频时第一张点开播放视频）和开服/关服说明
 */
public class TabDetailFragment extends BaseFragment {
    /**
     * Bundle key that newInstance stores its argument under; this class never reads it back.
     */
    private static final String tag = "detail";
    private Banner<String, BannerImageAdapter> banner;
    private TextView tvOpenClose;
    private GameDetailBean.DataDTO.DetailDTO detail;

    public static Fragment newInstance(String param) {
        TabDetailFragment fragment = new TabDetailFragment();
        Bundle args = new Bundle();
        args.putString(tag, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusUtils.register(this);
    }

    @Override
    protected int setView() {
        return R.layout.fragment_tab_detail;
    }

    @Override
    protected void initView(View view) {
        banner = view.findViewById(R.id.banner_detail);
        tvOpenClose = view.findViewById(R.id.tv_open_close);
        banner.addBannerLifecycleObserver(this);
        banner.setIndicator(new CircleIndicator(mActivity));
    }

    @Override
    protected void initData() {
        // Handles the case where the sticky detail arrived during onCreate, before the views were
        // looked up.
        if (detail != null) {
            showDetail();
        }
    }

    //FragmentGameDetails 粘性发送的游戏详情，可能早于视图创建到达
    @BusUtils.Bus(tag = "game_detail", sticky = true)
    public void setGameDetail(GameDetailBean.DataDTO.DetailDTO detail) {
        this.detail = detail;
        // banner is only set in initView, so null means the views do not exist yet and initData
        // will draw them.
        if (banner != null) {
            showDetail();
        }
    }

    private void showDetail() {
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(detail.getImgs())) {
            // imgs is split on commas with no trimming, so "a.jpg,b.jpg" gives two slides, and
            // spaces around a comma stay in the URLs.
            images.addAll(Arrays.asList(detail.getImgs().split(",")));
        }
        String video = detail.getVideo();
        boolean hasVideo = !TextUtils.isEmpty(video);
        // With no images the banner is hidden, but the open/close text below is still set.
        if (images.isEmpty()) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.setAdapter(new BannerImageAdapter(images, hasVideo));
            banner.setOnBannerListener((image, position) -> {
                // Only a click on the first slide does anything, and only when a video exists; it
                // opens the player dialog with the video URL and the first image URL.
                if (position == 0 && hasVideo) {
                    new VideoPlayDiaFrg().setParams(video, images.get(0)).show(getChildFragmentManager(), "视频播放");
                }
            });
        }
        // Runs whether the banner is shown or hidden.
        tvOpenClose.setText(detail.getOpenClose());
    }

    @Override
    public void onDestroy() {
        BusUtils.unregister(this);
        super.onDestroy();
    }
}
