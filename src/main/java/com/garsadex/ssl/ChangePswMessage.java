package com.garsadex.ssl;

/**
 * Password renewal step: the server's password policy.
 */
public class ChangePswMessage extends BaseMessage {
    public String policyMsg;
}
