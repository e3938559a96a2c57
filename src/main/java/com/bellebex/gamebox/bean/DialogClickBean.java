/*
 * Carries text out of a dialog; EditNickNameDiaFrg fills it with the field's contents on confirm.
 */
package com.bellebex.gamebox.bean;

/**
 * 弹窗确认时带回的内容，例如修改后的昵称
 */
public class DialogClickBean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
