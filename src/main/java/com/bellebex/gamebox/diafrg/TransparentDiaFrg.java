/*
 * Shows a fixed-size dialog with a protocol text that has two tappable ranges, plus agree and
 * cancel buttons. Back press and outside taps do not close it. onCreateView inflates the layout,
 * builds the clickable text, and wires each button to report to the optional OnDialogClickCallBack
 * and then dismiss. onStart styles the window once the dialog exists. Each clickable range opens
 * TBSWebViewActivity with its own contentType extra. setListener returns the fragment for chaining
 * and must be called before a tap for the callback to fire.
 */
package com.bellebex.gamebox.diafrg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SizeUtils;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.DialogClickBean;
import com.bellebex.gamebox.inter.OnDialogClickCallBack;
import com.bellebex.gamebox.ui.TBSWebViewActivity;

public class TransparentDiaFrg extends DialogFragment{
    private Display display = null;
    /**
     * Kept false, so back press and outside taps never close the dialog; only the two buttons
     * dismiss it.
     */
    private final Boolean mCanCancelTouchOutSide = false;
    private TextView tvProtocolContent,tvCancel,tvAgree;
    private OnDialogClickCallBack callBack = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here because the dialog and its window exist by onStart,
        // which is not yet the case in onCreateView.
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
            // setLayout writes the window's width and height, so this fixed 280x320 dp size
            // replaces the MATCH_PARENT/WRAP_CONTENT values put into params above; SizeUtils
            // converts dp to pixels for the screen density.
            getDialog().getWindow().setLayout(SizeUtils.dp2px(280), SizeUtils.dp2px(320));
        }
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View diaLayout = inflater.inflate(R.layout.diafrg_transparent, null);
        tvProtocolContent = diaLayout.findViewById(R.id.tv_protocol_content);
        tvCancel = diaLayout.findViewById(R.id.tv_cancel);
        tvAgree = diaLayout.findViewById(R.id.tv_agree);

        // Must run after tvProtocolContent is looked up, since it writes the styled text into that
        // view.
        dealWithStrShader();

        // A new, empty DialogClickBean is passed on; the dialog dismisses whether or not a
        // listener was set.
        tvAgree.setOnClickListener(v ->{
            if (callBack != null){
                DialogClickBean bean = new DialogClickBean();
                callBack.sure(bean);
            }
            // The state-loss-tolerant dismiss avoids an exception if the tap arrives after the
            // host has saved its state.
            dismissAllowingStateLoss();
        });

        tvCancel.setOnClickListener(v ->{
            if (callBack != null){
                callBack.cancel();
            }
            dismissAllowingStateLoss();
        });
        return diaLayout;
    }

    public TransparentDiaFrg setListener(OnDialogClickCallBack callBack){
        this.callBack = callBack;
        return this;
    }

    public void dealWithStrShader(){
        //先设置成字符串加在改变对应文字颜色
        String str = getResources().getString(R.string.protocol);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        ClickableSpan userProtocolSpan = new ClickableSpan(){
            @Override
            public void onClick(@NonNull View widget) {
                openContentDetailForWebView(1,4352);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan(){
            @Override
            public void onClick(@NonNull View widget) {
                openContentDetailForWebView(1,8448);
            }
        };
        // The spans cover fixed character offsets, 106 to 112 and 113 to 119, of the protocol
        // string. Changing that string resource means updating these indices, and a string shorter
        // than 119 characters makes setSpan throw.
        stringBuilder.setSpan(userProtocolSpan,106,112, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(privacySpan,113,119,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the text renders but
        // does not react. The transparent highlight colour hides the tap highlight.
        tvProtocolContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocolContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvProtocolContent.setText(stringBuilder);
    }

    /**
     * Both spans pass type 1 and differ only in contentType; the values are sent as extras under
     * the keys "type" and "contentType".
     */
    private void openContentDetailForWebView(int type,int contentType){
        Intent intent = new Intent(getContext(), TBSWebViewActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("contentType",contentType);
        startActivity(intent);
    }
}
