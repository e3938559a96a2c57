package com.bellebex.gamebox.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 按关键字搜索到的游戏
 */
public class SearchBean extends BaseBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<ListDTO> list;

        public List<ListDTO> getList() {
            return list;
        }

        public static class ListDTO {
            private String id;
            private String name;
            private String icon;
            private String tag;
            @SerializedName("open_time")
            private String openTime;
            private String intro;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public String getTag() {
                return tag;
            }

            public String getOpenTime() {
                return openTime;
            }

            public String getIntro() {
                return intro;
            }
        }
    }
}
