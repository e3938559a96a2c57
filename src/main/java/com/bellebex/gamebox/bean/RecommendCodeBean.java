/*
 * Response whose data.dms_code holds the recommend code, mapped to dmsCode; data is null if
 * missing.
 */
package com.bellebex.gamebox.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 专属推荐码
 */
public class RecommendCodeBean extends BaseBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        @SerializedName("dms_code")
        private String dmsCode;

        public String getDmsCode() {
            return dmsCode;
        }
    }
}
