/*
 * Holds one search entry as an int id, defaulting to 0, and its text in search_con, null until
 * set.
 */
package com.dalvifen.cxh.cxh.entity;

public class SearchEntity {
    private int id;
    private String search_con;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSearch_con() {
        return search_con;
    }

    public void setSearch_con(String search_con) {
        this.search_con = search_con;
    }
}
