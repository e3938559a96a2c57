package com.bellebex.gamebox.diafrg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SizeUtils;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.DialogClickBean;
import com.bellebex.gamebox.inter.OnDialogClickCallBack;

//修改昵称弹窗
public class EditNickNameDiaFrg extends DialogFragment {
    private Display display = null;
    private final Boolean mCanCancelTouchOutSide = true;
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
            getDialog().getWindow().setLayout(SizeUtils.dp2px(280), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View diaLayout = inflater.inflate(R.layout.diafrg_edit_nick_name, null);
        EditText etNickName = diaLayout.findViewById(R.id.et_nick_name);
        TextView tvCancel = diaLayout.findViewById(R.id.tv_cancel);
        TextView tvSure = diaLayout.findViewById(R.id.tv_sure);

        tvSure.setOnClickListener(v ->{
            if (callBack != null){
                DialogClickBean bean = new DialogClickBean();
                bean.setContent(etNickName.getText().toString());
                callBack.sure(bean);
            }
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

    public EditNickNameDiaFrg setListener(OnDialogClickCallBack callBack){
        this.callBack = callBack;
        return this;
    }
}
