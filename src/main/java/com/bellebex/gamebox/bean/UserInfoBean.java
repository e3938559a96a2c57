/*
 * Login response with user info and token under data. The whole object is stored as JSON under
 * "userInfo" and read back by BaseApplication.getUserInfo, so renaming a field here stops it
 * matching data already saved. Nickname and avatar are the only fields with setters.
 */
package com.bellebex.gamebox.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录返回的用户信息，整段以 JSON 保存在 SPUtils 的 "userInfo" 中
 */
public class UserInfoBean extends BaseBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        /**
         * Null when the login response has no info object.
         */
        private InfoDTO info;
        //登录凭证，之后的请求随 username 一起带上
        private String token;

        public InfoDTO getInfo() {
            return info;
        }

        /**
         * Read from the cached object. After clearUserInfo, the next getUserInfo parses it from
         * storage again.
         */
        public String getToken() {
            return token;
        }

        public static class InfoDTO {
            //用户名即手机号
            private String username;
            @SerializedName("nick_name")
            private String nickName;
            private String avatar;

            public String getUsername() {
                return username;
            }

            public String getNickName() {
                return nickName;
            }

            /**
             * Changes only this object; the JSON saved under "userInfo" keeps the old value unless
             * it is written again.
             */
            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            /**
             * Prints the three fields, for example InfoDTO{username='a', nickName='b',
             * avatar='c'}.
             */
            @Override
            public String toString() {
                return "InfoDTO{" +
                        "username='" + username + '\'' +
                        ", nickName='" + nickName + '\'' +
                        ", avatar='" + avatar + '\'' +
                        '}';
            }
        }
    }
}
