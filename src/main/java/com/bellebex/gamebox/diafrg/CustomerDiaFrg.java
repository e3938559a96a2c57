/*
 * Centred 260dp dialog showing the QQ, WeChat and working-hours lines set through setParam, closed
 * by its close icon. Each line appears with its label only when its value is non-empty.
 */
package com.bellebex.gamebox.diafrg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;
import com.bellebex.gamebox.R;

//游戏客服弹窗：QQ、微信
public class CustomerDiaFrg extends BaseDiaFrg {
    private final boolean mCanCancelTouchOutSide = true;
    /**
     * They start as empty strings, so without setParam all three lines are hidden.
     */
    private String qq = "", wx = "", time = "";

    @Override
    public void onStart() {
        super.onStart();
        // dp2px converts 260dp to pixels for the screen density, for example 520 px at density 2.
        setWindow(Gravity.CENTER, SizeUtils.dp2px(260), mCanCancelTouchOutSide);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View diaLayout = inflater.inflate(R.layout.diafrg_customer, null);
        TextView tvQQ = diaLayout.findViewById(R.id.tv_qq);
        TextView tvWx = diaLayout.findViewById(R.id.tv_wx);
        TextView tvTime = diaLayout.findViewById(R.id.tv_time);
        ImageView ivClose = diaLayout.findViewById(R.id.iv_close);

        //没有填写的联系方式不显示
        showLine(tvQQ, "QQ：", qq);
        showLine(tvWx, "微信：", wx);
        showLine(tvTime, "工作时间：", time);

        ivClose.setOnClickListener(v -> dismissAllowingStateLoss());
        return diaLayout;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden line takes no space. A null value is treated like an
     * empty one.
     */
    private void showLine(TextView textView, String label, String value) {
        if (TextUtils.isEmpty(value)){
            textView.setVisibility(View.GONE);
        }else {
            // Label and value are joined, for example "QQ：" and "1000" show "QQ：1000".
            textView.setText(label + value);
        }
    }

    /**
     * @param qq   客服QQ
     * @param wx   客服微信
     * @param time 工作时间，空则不显示
     */
    public CustomerDiaFrg setParam(String qq, String wx, String time){
        // The values are read when the view is created, so call this before the dialog is shown.
        this.qq = qq;
        this.wx = wx;
        this.time = time;
        return this;
    }
}
