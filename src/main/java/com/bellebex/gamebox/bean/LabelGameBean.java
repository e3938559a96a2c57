/*
 * Games under one label, nested as data.list. Each ListDTO keeps server values as strings, and
 * @SerializedName maps open_time, zq_fuli and gift_detail onto camelCase fields. SearchBean's list
 * entries extend ListDTO, so a field added here also appears in search results.
 */
package com.bellebex.gamebox.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 某个标签下的游戏列表
 */
public class LabelGameBean extends BaseBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<ListDTO> list;

        public List<ListDTO> getList() {
            return list;
        }

        /**
         * Must stay non-final and keep its fields and getters, because SearchBean.DataDTO.ListDTO
         * extends it and Gson fills the inherited fields for search results.
         */
        public static class ListDTO {
            /**
             * The game id as text, read without conversion.
             */
            private String id;
            private String name;
            private String icon;
            private String cover;
            //列表里只给一个标签名
            private String tag;
            @SerializedName("open_time")
            private String openTime;
            private String intro;
            /**
             * Discount and rebate stay strings, and null means the key was missing from the JSON.
             */
            private String discount;
            private String rebate;
            private String type;
            @SerializedName("zq_fuli")
            private String zqFuli;
            @SerializedName("gift_detail")
            private String giftDetail;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getCover() {
                return cover;
            }

            /**
             * A single tag name, unlike the TagDTO list in GameDetailBean.
             */
            public String getTag() {
                return tag;
            }

            public String getOpenTime() {
                return openTime;
            }

            public String getIntro() {
                return intro;
            }

            public String getDiscount() {
                return discount;
            }

            public String getRebate() {
                return rebate;
            }

            public String getType() {
                return type;
            }

            public String getZqFuli() {
                return zqFuli;
            }

            public String getGiftDetail() {
                return giftDetail;
            }
        }
    }
}
