/*
 * Search response at data.list. Each entry inherits all fields and getters from
 * LabelGameBean.DataDTO.ListDTO, and Gson fills those inherited fields too.
 */
package com.bellebex.gamebox.bean;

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

        //搜到的游戏与标签下的游戏字段相同
        public static class ListDTO extends LabelGameBean.DataDTO.ListDTO {
        }
    }
}
