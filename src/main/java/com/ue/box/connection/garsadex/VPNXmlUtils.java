/*
 * Writes the VPN login name and password into the private VPN_XML SharedPreferences file, the
 * password as AESUtils ciphertext.
 */
package com.ue.box.connection.garsadex;

import android.content.Context;
import android.content.SharedPreferences;

import com.ue.box.util.AESUtils;

/**
 * VPN登录信息保存
 */
public class VPNXmlUtils {
    private static final String PREFS_NAME = "VPN_XML";

    public static void setVPNLogName(Context context, String name) {
        // commit() writes synchronously before returning, so a later read sees the new value.
        getPreferences(context).edit().putString("VPN_LOG_NAME", name).commit();
    }

    public static void setVPNPwd(Context context, String password) {
        // If encrypt returns null, for a null password or a cipher failure, putString with null
        // removes the VPN_PWD key.
        getPreferences(context).edit().putString("VPN_PWD", AESUtils.encrypt(password)).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
