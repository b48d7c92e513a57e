package com.example.manor.data;

public class AppConstant {
    /** Points backend, home page and OSS elsewhere: -Dmanor.server=http://127.0.0.1:8080 */
    private static final String SERVER = "manor.server";

    public static final String OSS_BUCKET = "manor";
    public static final String OSS_ACCESS_KEY_ID = "example-access-key-id";
    public static final String OSS_ACCESS_KEY_SECRET = "example-access-key-secret";

    public static String getBaseURL() {
        return System.getProperty(SERVER, "https://api.manor.example");
    }

    public static String getHomeH5Url() {
        return System.getProperty(SERVER, "https://m.manor.example") + "/index.html";
    }

    public static String getOssEndpoint() {
        return System.getProperty(SERVER, "https://oss.manor.example");
    }
}
