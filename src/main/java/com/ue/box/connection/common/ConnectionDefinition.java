package com.ue.box.connection.common;

/**
 * 连接定义
 */
public class ConnectionDefinition {
    /** 用户名密码认证 */
    public static final int VPN_AUTH_TYPE_PASSWORD = 1;
}
