package com.nortemex;

/**自动生成*/
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
