package com.garsadex.ssl.common;

/**
 * English texts of SFError.
 */
public class EnValues {
    public static void init() {
        SFError.ErrorDesc.ERROR_PARAMS_NO_ADDRESS = "No server address";
        SFError.ErrorDesc.ERROR_PARAMS_ADDR_OR_PORT = "Server address or port is wrong";
        SFError.ErrorDesc.ERROR_NETWORK_CONNECT_FAIL = "Network connect failed";
    }
}
