package com.ue.box.util;

/**
 * 应用配置
 */
public class Configuration {
    /** 工作目录中覆盖assets配置的文件名 */
    public static final String APP_CONFIG_FILE = "box.config";
}
