/*
 * Wraps a Data holder, which keeps the list of contents for one page, the total and the props. It
 * is built with setters and has no checks, so every field is null or 0 until set.
 */
package com.ixrerel.blu.android.retrofit.model;

import java.util.ArrayList;

/**
 * One page of a genre category list. AgwApi.getGenreCategory builds it from the gateway's
 * AgwCategory: the contents of the page, the total number of contents in the category and the
 * stats props of the list.
 */
public class Category {

    /**
     * Stays null until setData is called.
     */
    private Data data;

    public Category() {
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * Holds only the current page; it can be shorter than total, so a caller can tell more
         * pages remain (20 models with total 45).
         */
        private ArrayList<Content> models;
        /**
         * Count of the whole category, not models.size(); 0 when never set.
         */
        private int total;
        private Props props;

        public Data() {
        }

        public ArrayList<Content> getModels() {
            return models;
        }

        public void setModels(ArrayList<Content> models) {
            this.models = models;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public Props getProps() {
            return props;
        }

        public void setProps(Props props) {
            this.props = props;
        }
    }
}
