/*
 * One menu entry for BottomSheetDiaFrg, filled by callers through setters. The dialog passes the
 * tapped entry back to its listener.
 */
package com.bellebex.gamebox.bean;

/**
 * 底部弹窗的一项：主标题与可选的副标题
 */
public class BottomSheetBean {
    private String topic;
    private String subtopic;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSubtopic() {
        return subtopic;
    }

    public void setSubtopic(String subtopic) {
        this.subtopic = subtopic;
    }
}
