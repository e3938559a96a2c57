/*
 * HTML page response nested as data.content. The inner object holds the title and the HTML body,
 * and the body field is also named content.
 */
package com.bellebex.gamebox.bean;

/**
 * 用户协议、隐私政策等 HTML 内容
 */
public class ProtocolBean extends BaseBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private ContentDTO content;

        public ContentDTO getContent() {
            return content;
        }

        public static class ContentDTO {
            private String title;
            private String content;

            public String getTitle() {
                return title;
            }

            /**
             * Returns the HTML body, not the wrapper object.
             */
            public String getContent() {
                return content;
            }
        }
    }
}
