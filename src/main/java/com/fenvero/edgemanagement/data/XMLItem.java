package com.fenvero.edgemanagement.data;

/**
 * One &lt;item&gt; of EdgeUpdate.xml: versioncode, versionname, url, mandatory and checksum (its
 * algorithm attribute and the MD5 text).
 */
public class XMLItem {
    private int versionCode;
    private String versionName;
    private String url;
    private boolean mandatory;
    private String algorithm;
    private String md5;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getMD5() {
        return md5;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }
}
