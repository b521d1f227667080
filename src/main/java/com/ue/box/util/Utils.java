/*
 * Static helpers for string cleanup, URL-prefix checks and network state. The two Wi-Fi checks
 * share one step: if the active network is Wi-Fi, the address from WifiManager is turned into
 * dotted form and matched by substring. isConnectedVpn matches it against the configured filter
 * IP, and isConnected against the keys of the wifis.properties asset read by initAssetWifi.
 * getConnectedType reports Wi-Fi or mobile using whichever API the device's API level supports.
 */
package com.ue.box.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ue.oa.util.FileHelperEx;
import com.ue.oa.util.LogUtil;
import com.ue.oa.util.PropertyUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public class Utils {
    /**
     * Drops whatever follows the last '>', so "<a/>\n  " becomes "<a/>". Text with no '>', or with
     * '>' only at index 0, comes back unchanged, and null becomes empty.
     */
    public static String trimXmlBlank(String str) {
        if (str == null) {
            return "";
        }

        int lastIndex = str.lastIndexOf(">");
        if (lastIndex > 0) {
            try {
                str = str.substring(0, lastIndex + 1);
            } catch (Exception e) {
                com.ue.asf.util.Log.e(e);
            }
        }
        return str;
    }

    public static boolean isQualifiedUrl(String str) {
        if (com.ue.asf.util.StringHelper.isNotNullAndEmpty(str)) {
            String temp = str.toLowerCase(Locale.ENGLISH);
            if (temp.startsWith("http://") || temp.startsWith("https://")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUri(String str) {
        if (com.ue.asf.util.StringHelper.isNotNullAndEmpty(str)) {
            String temp = str.toLowerCase(Locale.ENGLISH);
            if (temp.startsWith("http://") || temp.startsWith("https://") || temp.startsWith("file://")) {
                return true;
            }
        }
        return false;
    }

    public static String trim(String str) {
        return (str != null) ? str.trim() : "";
    }

    /**
     * Also trims, so "  a " yields "a".
     */
    public static String nullToEmpty(String str) {
        return trim(str);
    }

    /**
     * Null, and strings no longer than length, are returned as they are.
     */
    public static String truncate(String str, int length){
        if(str != null && str.length() > length){
            return str.substring(0, length);
        }
        return str;
    }

    /**
     * Returns true unless the device is on Wi-Fi with an address containing
     * Config.FILTER_CONNECTED_IP; a missing ConnectivityManager, no connection or a non-Wi-Fi
     * network all give true. Each call that gets past the manager check writes the address and the
     * filter outcome through LogUtil.
     */
    public static boolean isConnectedVpn(Context context) {
        boolean flag = true;
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr == null) {
            return flag;
        }
        String ipString = "";
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiMan = (WifiManager) context
                        .getSystemService(context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                String mac = wifiInfo.getMacAddress();
                String ssid = wifiInfo.getSSID();
                int ipAddress = wifiInfo.getIpAddress();

                if (ipAddress == 0) {
                    ipString = "";
                } else {
                    ipString = ((ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff)
                            + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff));

                }

                if(com.ue.asf.util.StringHelper.isNotNullAndEmpty(ipString)
                        && com.ue.asf.util.StringHelper.isNotNullAndEmpty(com.ue.box.config.Config.FILTER_CONNECTED_IP)) {
                    if(ipString.indexOf(com.ue.box.config.Config.FILTER_CONNECTED_IP) > -1) {
                        flag = false;
                    }
                }


            }
        }

        String conten = "================WIFI_IP地址============\n";
        conten += ("WIFI_IP:+" + ipString + "\n");

        String temp = "不使用过滤";
        if(!flag) {
            temp = "使用过滤";
        }
        conten += ("过滤IP:" + com.ue.box.config.Config.FILTER_CONNECTED_IP + "\n");
        conten += (temp + com.ue.box.config.Config.FILTER_CONNECTED_IP + "\n");
        conten += "================WIFI_IP地址============\n";

        LogUtil.printLog(conten);

        return flag;
    }

    public static boolean isConnected(Context context) {
        boolean flag = false;
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr == null) {
            return flag;
        }
        String ipString = "";
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiMan = (WifiManager) context
                        .getSystemService(context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();

                if (ipAddress == 0) {
                    ipString = "";
                } else {
                    ipString = ((ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff)
                            + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff));

                }

                if(com.ue.asf.util.StringHelper.isNotNullAndEmpty(ipString)) {
                    // The asset is read again on every call.
                    List<String> all = initAssetWifi(context);
                    if(all != null && all.size() > 0) {
                        for(String str : all) {
                            if((ipString.indexOf(str) > -1)) {
                                flag = true;
                                break;
                            }
                        }
                    }
                }


            }
        }


        return flag;
    }


    /**
     * Only the property names are used, trimmed; values are ignored, and the Set gives no fixed
     * order. The keys therefore hold the address fragments that isConnected searches for.
     */
    public static List<String> initAssetWifi(Context context) {
        InputStream is = null;
        is = FileHelperEx.getAssetsFileInputStream(context, "wifis.properties");
        Reader rr = new InputStreamReader(is);
        List<String> ls = new ArrayList<String>();
        Properties prop = null;
        prop = PropertyUtil.loadProperties(rr);
        if (prop != null) {
            Set<String> set = prop.stringPropertyNames();
            for (String s : set) {
                if (s != null)
                    s = s.trim();
                ls.add(s);
            }
        }

        return ls;
    }


    /**
     * Returns ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 when there is no active network or
     * it uses another transport. From API 23 it reads transports from NetworkCapabilities, and
     * Wi-Fi wins when both are reported; older devices use NetworkInfo.getType.
     */
    public static int getConnectedType(Context context) {
        int type = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        type = ConnectivityManager.TYPE_WIFI;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        type = ConnectivityManager.TYPE_MOBILE;
                    }
                }
            }
        } else {
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        type = ConnectivityManager.TYPE_WIFI;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = ConnectivityManager.TYPE_MOBILE;
                    }
                }
            }
        }
        return type;
    }
}
