/*
 * Callback pair for a dialog's buttons: sure receives a DialogClickBean, and cancel receives
 * nothing.
 */
package com.bellebex.gamebox.inter;

import com.bellebex.gamebox.bean.DialogClickBean;

//弹窗按钮点击回调
public interface OnDialogClickCallBack {
    void sure(DialogClickBean bean);

    void cancel();
}
