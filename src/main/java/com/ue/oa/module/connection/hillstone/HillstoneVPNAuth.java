/*
 * Decides whether the device is on a configured Wi-Fi subnet. isConnected turns the active Wi-Fi
 * address into dotted text and matches it against entries from initAssetWifi, which are the
 * property keys of the wifis.properties asset. A disconnected or non-Wi-Fi network, or a zero
 * address, yields false.
 */
package com.ue.oa.module.connection.hillstone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ue.asf.util.StringHelper;
import com.ue.oa.util.FileHelperEx;
import com.ue.oa.util.PropertyUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class HillstoneVPNAuth {

	/**
	 * 当前WiFi的IP地址是否包含wifis.properties中配置的网段
	 */
	public static boolean isConnected(Context context) {
		boolean ret = false;
		String ip = "";
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return ret;
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network != null) {
			if (network.isConnected()) {
				if (network.getType() == ConnectivityManager.TYPE_WIFI) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ipAddress = wifiInfo.getIpAddress();
					// getIpAddress keeps the first octet in the lowest byte, so shifts of 0, 8, 16
					// and 24 give the octets in order; for example, 0x0A01A8C0 gives 192.168.1.10.
					// A zero address leaves ip empty.
					if (ipAddress != 0)
						ip = (ipAddress & 0xFF) + "." //
								+ ((ipAddress >> 8) & 0xFF) + "." //
								+ ((ipAddress >> 16) & 0xFF) + "."
								//
								+ ((ipAddress >> 24) & 0xFF);

					if (StringHelper.isNotNullAndEmpty(ip)) {
						List<String> names = HillstoneVPNAuth
								.initAssetWifi(context);
						if (names != null && names.size() > 0) {
							for (String wifi : names) {
								int index = ip.indexOf(wifi);
								if (index > -1) {
									ret = true;
									return ret;
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 初始化本地wifi设置
	 */
	public static List<String> initAssetWifi(Context context) {
		// Returns null if the asset cannot be opened, because the list is created only after the
		// reader; a later failure returns the list as filled so far. Keys are trimmed and follow
		// the Set's iteration order.
		List<String> names = null;
		try {
			InputStream inputStream = FileHelperEx.getAssetsFileInputStream(
					context, "wifis.properties");
			Reader inputStreamReader = new InputStreamReader(inputStream);
			names = new ArrayList<String>();
			Properties prop = PropertyUtil.loadProperties(inputStreamReader);
			if (prop != null) {
				Set<String> keys = prop.stringPropertyNames();
				for (final String element : keys) {
					String wifi = element;
					if (wifi != null)
						wifi = wifi.trim();
					names.add(wifi);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return names;
	}
}
