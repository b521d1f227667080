package com.garsadex.ssl;

/**
 * Result of a password change: success flag and the server's or SDK's text.
 */
public class ChangePasswordResult {
    public boolean isSuccess = false;
    public String resultStr = "";
}
