/*
 * Plain serializable holder for the requesting app's identity fields. It is filled through its
 * setters and travels whole as one intent extra. Every field starts null, and no setter checks its
 * value.
 */
package com.ralvalor.bean;

import java.io.Serializable;

/**
 * Who asks the UA client for a credential; passed to the client's login screen as the
 * "third_app_info" extra.
 */
public class ThirdAppInfo implements Serializable {

    /**
     * Kept fixed so that a receiver with the same class definition can deserialize the object.
     * Changing it makes forms serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String packageName;
    private String appId;
    private String orgId;
    private String networkAreaCode;
    private String version;

    /**
     * The no-argument constructor lets callers fill the fields one at a time with the setters.
     */
    public ThirdAppInfo() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getNetworkAreaCode() {
        return networkAreaCode;
    }

    public void setNetworkAreaCode(String networkAreaCode) {
        this.networkAreaCode = networkAreaCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
