/*
 * Response whose data.app_key is mapped to appKey. data is null when the response leaves it out.
 */
package com.bellebex.gamebox.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 极光推送的 AppKey
 */
public class JPushKeyBean extends BaseBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        @SerializedName("app_key")
        private String appKey;

        public String getAppKey() {
            return appKey;
        }
    }
}
