/*
 * One tier of the VIP table parsed from GameDetailBean's vipOpen JSON; both values are strings.
 */
package com.bellebex.gamebox.bean;

/**
 * VIP 价格表中的一档：等级与所需充值
 */
public class VipBean {
    private String lavel;
    private String price;

    public String getLavel() {
        return lavel;
    }

    public String getPrice() {
        return price;
    }
}
