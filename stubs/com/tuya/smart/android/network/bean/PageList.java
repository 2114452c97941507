package com.tuya.smart.android.network.bean;

import java.util.List;

/**
 * Stand-in for the cloud SDK's page of results (filled by BusinessResponseParser.parsePageList).
 */
public class PageList<T> {

    private List<T> data;
    private int total;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
