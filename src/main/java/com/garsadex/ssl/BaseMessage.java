package com.garsadex.ssl;

/**
 * Details of a pending auth step, given with LoginResultListener.onLoginProcess.
 */
public class BaseMessage {
}
