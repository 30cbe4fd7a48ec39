package com.android.qiushui.app.free.ad;

/**
 * 带后台广告的信息: 名称、描述、地址
 */
public class ADInfo {
    private String ad_name;
    private String ad_desc;
    private String ad_url;

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public String getAd_desc() {
        return ad_desc;
    }

    public void setAd_desc(String ad_desc) {
        this.ad_desc = ad_desc;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
}
