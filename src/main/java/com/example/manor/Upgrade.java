package com.example.manor;

public class Upgrade {
    private String destxt;
    private int update_type;
    private String package_url;

    public String getDestxt() {
        return destxt;
    }

    public int getUpdate_type() {
        return update_type;
    }

    public String getPackage_url() {
        return package_url;
    }
}
