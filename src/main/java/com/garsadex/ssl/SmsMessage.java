package com.garsadex.ssl;

/**
 * SMS step: the phone the code went to and the seconds before another can be asked.
 */
public class SmsMessage extends BaseMessage {
    public String phoneNum;
    public int countDown;
}
