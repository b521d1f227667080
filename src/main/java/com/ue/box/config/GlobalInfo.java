package com.ue.box.config;

/**
 * 全局配置的持有类：PropertyUtil 以 "GlobalInfo.字段=值" 写入此类的 public static 字段。
 * 目前代码中没有读取任何字段，故不声明字段。
 */
public class GlobalInfo {
}
