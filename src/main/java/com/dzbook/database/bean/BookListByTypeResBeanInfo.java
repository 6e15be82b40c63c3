/*
 * Bean for one book in a category list. parseJSON fills cover, title, author and introduction from
 * one JSON object and returns the bean, so it can be built and filled in one expression.
 */
package com.dzbook.database.bean;

import org.json.JSONObject;

/**
 * 分类书籍列表
 */
public class BookListByTypeResBeanInfo {

    public static class BookListByTypeResBean {
        private String coverWap;
        private String bookName;
        private String author;
        private String introduction;

        public BookListByTypeResBean parseJSON(JSONObject jsonObj) {
            // A null object leaves every field null and still returns this.
            if (jsonObj != null) {
                // optString gives "" for a missing key, so a missing field reads as empty rather
                // than failing the parse.
                coverWap = jsonObj.optString("coverWap");
                bookName = jsonObj.optString("bookName");
                author = jsonObj.optString("author");
                introduction = jsonObj.optString("introduction");
            }
            // Returning this lets new BookListByTypeResBean().parseJSON(obj) create and fill the
            // bean at once.
            return this;
        }

        public String getCoverWap() {
            return coverWap;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getIntroduction() {
            return introduction;
        }
    }
}
