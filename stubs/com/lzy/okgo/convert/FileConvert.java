package com.lzy.okgo.convert;

import java.io.File;

/** Stand-in for OkGo's FileConvert. */
public class FileConvert {
    public static final String DM_TARGET_FOLDER = File.separator + "download" + File.separator;
}
