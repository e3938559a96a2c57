/*
 * Centred 280dp dialog with a nickname field. Confirm hands the typed text to the
 * OnDialogClickCallBack in a DialogClickBean, cancel calls cancel, and both buttons then dismiss.
 */
package com.bellebex.gamebox.diafrg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.DialogClickBean;
import com.bellebex.gamebox.inter.OnDialogClickCallBack;

//修改昵称弹窗
public class EditNickNameDiaFrg extends BaseDiaFrg {
    /**
     * Always true, so tapping outside or pressing back closes the dialog without calling the
     * callback.
     */
    private final boolean mCanCancelTouchOutSide = true;
    private OnDialogClickCallBack callBack = null;

    @Override
    public void onStart() {
        super.onStart();
        setWindow(Gravity.CENTER, SizeUtils.dp2px(280), mCanCancelTouchOutSide);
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
                // The text is passed as typed, untrimmed and possibly empty, so any check is up to
                // the callback.
                bean.setContent(etNickName.getText().toString());
                callBack.sure(bean);
            }
            // Dismisses even when no callback is set.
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

    /**
     * The button lambdas read callBack when clicked, so setting it after the view is created still
     * takes effect.
     */
    public EditNickNameDiaFrg setListener(OnDialogClickCallBack callBack){
        this.callBack = callBack;
        return this;
    }
}
