/*
 * Response for one game's details, nested as data.detail under the shared ret and msg. Several
 * values stay raw strings that callers parse further: vipOpen holds JSON for a VipBean list, and
 * imgs holds comma-separated addresses. @SerializedName maps the snake_case JSON keys onto the
 * camelCase fields.
 */
package com.bellebex.gamebox.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏详情
 */
public class GameDetailBean extends BaseBean {
    /**
     * Gson leaves this null when the JSON has no data object.
     */
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private DetailDTO detail;

        public DetailDTO getDetail() {
            return detail;
        }

        /**
         * Instances are also posted under the bus tag "game_detail", which BaseApplication
         * registers for TabDetailFragment and PriceFragment.
         */
        public static class DetailDTO {
            private String name;
            private String icon;
            /**
             * A list of objects, unlike LabelGameBean's list entries, which carry a single tag
             * string.
             */
            private List<TagDTO> tag;
            @SerializedName("open_time")
            private String openTime;
            private String intro;
            private String discount;
            private String rebate;
            private String type;
            @SerializedName("zq_fuli")
            private String zqFuli;
            @SerializedName("gift_detail")
            private String giftDetail;
            private String qq;
            private String wx;
            //评价星级，"1" 到 "3"
            private String stars;
            //VIP 价格表，VipBean 列表的 JSON 文本，没有时为空串
            @SerializedName("vip_open")
            private String vipOpen;
            //详情截图，逗号分隔的图片地址
            private String imgs;
            //开服信息
            @SerializedName("open_close")
            private String openClose;
            //宣传视频地址，没有时为空串
            private String video;
            //当前用户是否已收藏，1 已收藏，0 未收藏
            private int collect;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public List<TagDTO> getTag() {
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

            public String getQq() {
                return qq;
            }

            public String getWx() {
                return wx;
            }

            /**
             * Text, so a numeric use must parse it, for example "3" to 3. Null if the key is
             * missing.
             */
            public String getStars() {
                return stars;
            }

            /**
             * Empty string when there is no VIP table, so test for emptiness before parsing it
             * into VipBean entries.
             */
            public String getVipOpen() {
                return vipOpen;
            }

            /**
             * Split on commas to get each address, for example "a.png,b.png" gives two images.
             */
            public String getImgs() {
                return imgs;
            }

            public String getOpenClose() {
                return openClose;
            }

            /**
             * An empty string means the game has no video.
             */
            public String getVideo() {
                return video;
            }

            /**
             * Gson gives 0 when the key is missing, which reads the same as not collected.
             */
            public int getCollect() {
                return collect;
            }

            /**
             * A tag entry holding only its name.
             */
            public static class TagDTO {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
