/*
 * Customer-service number and working hours as two strings, with getters only.
 */
package com.bellebex.gamebox.bean;

/**
 * 客服信息：联系方式与工作时间
 */
public class AssistantBean {
    private String kf_number;
    private String kf_time;

    public String getKf_number() {
        return kf_number;
    }

    public String getKf_time() {
        return kf_time;
    }
}
