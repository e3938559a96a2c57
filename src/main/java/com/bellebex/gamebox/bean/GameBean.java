/*
 * Generic list holder whose element type T is set by the type it is parsed as.
 */
package com.bellebex.gamebox.bean;

import java.util.List;

/**
 * 游戏列表，data.list
 */
public class GameBean<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
