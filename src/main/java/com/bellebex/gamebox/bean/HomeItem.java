/*
 * Read-only game summary. The field names match the JSON keys exactly, so no @SerializedName is
 * needed, unlike the camelCase fields in LabelGameBean.
 */
package com.bellebex.gamebox.bean;

/**
 * 我的收藏、我玩过的列表中的一个游戏
 */
public class HomeItem {
    /**
     * The id is kept as a string, not a number.
     */
    private String id;
    private String name;
    private String icon;
    private String intro;
    private String open_time;
    private String gift_detail;
    private String rebate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIntro() {
        return intro;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getGift_detail() {
        return gift_detail;
    }

    public String getRebate() {
        return rebate;
    }
}
