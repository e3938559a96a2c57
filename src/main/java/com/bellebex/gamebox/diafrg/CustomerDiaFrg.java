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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SizeUtils;
import com.bellebex.gamebox.R;

//游戏客服弹窗：QQ、微信
public class CustomerDiaFrg extends DialogFragment {
    private Display display = null;
    private final Boolean mCanCancelTouchOutSide = true;
    private String qq = "", wx = "", time = "";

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

        if (getDialog() == null){

        }else {
            getDialog().setCancelable(mCanCancelTouchOutSide);
            getDialog().setCanceledOnTouchOutside(mCanCancelTouchOutSide);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setLayout(SizeUtils.dp2px(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

    private void showLine(TextView textView, String label, String value) {
        if (TextUtils.isEmpty(value)){
            textView.setVisibility(View.GONE);
        }else {
            textView.setText(label + value);
        }
    }

    /**
     * @param qq   客服QQ
     * @param wx   客服微信
     * @param time 工作时间，空则不显示
     */
    public CustomerDiaFrg setParam(String qq, String wx, String time){
        this.qq = qq;
        this.wx = wx;
        this.time = time;
        return this;
    }
}
