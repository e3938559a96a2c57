/*
 * Refresh response with only avatar and nickname at data, with nick_name mapped to nickName. The
 * same two values have setters in UserInfoBean's InfoDTO.
 */
package com.bellebex.gamebox.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 个人中心刷新用的用户信息：头像与昵称
 */
public class UserInfoBeanForRefresh extends BaseBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String avatar;
        @SerializedName("nick_name")
        private String nickName;

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
