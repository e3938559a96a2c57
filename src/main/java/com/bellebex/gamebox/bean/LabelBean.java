/*
 * Category labels at data.list. Each has an id and a name from the server, plus a selected flag
 * kept locally.
 */
package com.bellebex.gamebox.bean;

import java.util.List;

/**
 * 游戏分类标签列表
 */
public class LabelBean extends BaseBean {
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
         * Entries are changed in place through setSelected, so the same list object carries the UI
         * state.
         */
        public static class ListDTO {
            private String id;
            private String name;
            //界面上的选中状态，不由服务器下发
            private boolean selected;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isSelected() {
                return selected;
            }

            /**
             * Starts false when the JSON has no selected key; the UI switches it here.
             */
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
