package com.garsadex.ssl.common;

/**
 * Chinese texts of SFError.
 */
public class CnValues {
    public static void init() {
        SFError.ErrorDesc.ERROR_PARAMS_NO_ADDRESS = "未设置服务器地址";
        SFError.ErrorDesc.ERROR_PARAMS_ADDR_OR_PORT = "服务器地址或端口错误";
        SFError.ErrorDesc.ERROR_NETWORK_CONNECT_FAIL = "网络连接失败";
    }
}
