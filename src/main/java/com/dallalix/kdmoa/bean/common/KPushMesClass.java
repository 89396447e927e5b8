/*
 * Holds one push-message category: code, name, a subscription marker, latest info text, a news
 * count, a detail base URL and an icon. Each has a plain getter and setter.
 */
package com.dallalix.kdmoa.bean.common;

public class KPushMesClass {
    private String scode;
    private String sname;
    /**
     * This is a boxed Integer, so it can be null. No value meaning "subscribed" is defined here.
     */
    private Integer issubscrption;
    private String latestInfo;
    /**
     * The count is kept as a string, so it must be parsed before any arithmetic, and non-numeric
     * text is not rejected here.
     */
    private String  newsCount;
    /**
     * It is stored as given; nothing in this class appends to it or checks its form.
     */
    private String  detailBaseUrl;
    private String sicon;

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public Integer getIssubscrption() {
        return issubscrption;
    }

    public void setIssubscrption(Integer issubscrption) {
        this.issubscrption = issubscrption;
    }

    public String getLatestInfo() {
        return latestInfo;
    }

    public void setLatestInfo(String latestInfo) {
        this.latestInfo = latestInfo;
    }

    public String getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(String newsCount) {
        this.newsCount = newsCount;
    }

    public String getDetailBaseUrl() {
        return detailBaseUrl;
    }

    public void setDetailBaseUrl(String detailBaseUrl) {
        this.detailBaseUrl = detailBaseUrl;
    }

    public String getSicon() {
        return sicon;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }
}
