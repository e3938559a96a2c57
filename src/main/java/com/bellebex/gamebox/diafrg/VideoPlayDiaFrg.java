/*
 * Plays one video in a full-width, 200 dp tall dialog with the JzvdStd player. setParams supplies
 * the video URL and an optional poster URL. It must be called before onCreateView, which hands the
 * video URL to the player and loads the poster with Glide when one is given. Back press or an
 * outside tap closes the dialog, and onDestroy releases the players.
 */
package com.bellebex.gamebox.diafrg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.jzvd.JzvdStd;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bellebex.gamebox.R;

public class VideoPlayDiaFrg extends DialogFragment {
    private Display display = null;
    /**
     * True here, so back press and outside taps dismiss the dialog.
     */
    private final Boolean mCanCancelTouchOutSide = true;
    private String videoUrl = "", imageUrl = "";
    private JzvdStd jzvdStd = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.75f;
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (getDialog() != null) {
            getDialog().setCancelable(mCanCancelTouchOutSide);
            getDialog().setCanceledOnTouchOutside(mCanCancelTouchOutSide);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            // Width fills the screen and height is fixed at 200 dp, replacing the sizes set on
            // params above.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(200));
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public VideoPlayDiaFrg setParams(String videoUrl,String imageUrl){
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diafrg_video_play,null);
        jzvdStd = view.findViewById(R.id.jz_video);
        // An empty string is passed as the player's title.
        jzvdStd.setUp(videoUrl,"");
        if (!TextUtils.isEmpty(imageUrl)){
            // The poster is loaded only when a URL was supplied; otherwise the poster view keeps
            // what the layout gave it.
            Glide.with(this).load(imageUrl).into(jzvdStd.posterImageView);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // releaseAllVideos is static and stops every JzvdStd player, not just this dialog's, so
        // playback does not go on after the dialog is destroyed.
        JzvdStd.releaseAllVideos();
        super.onDestroy();
    }
}
