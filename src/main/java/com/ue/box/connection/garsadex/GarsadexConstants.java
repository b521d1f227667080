/*
 * Holds SDK request and auth-type codes; the static block runs at class load and overwrites the
 * initialisers, so three fields read 1.
 */
package com.ue.box.connection.garsadex;

import java.util.Observable;

public class GarsadexConstants extends Observable {
	public static int REQUEST_L3VPNSERVICE = 0;
	public static int AUTH_TYPE_PASSWORD = 0;
	
	public static int VPN_AUTH_TYPE_CERTIFICATE = 0;// 证书认证
	public static int VPN_AUTH_TYPE_PASSWORD = 0;

	static {
		REQUEST_L3VPNSERVICE = 1;
		AUTH_TYPE_PASSWORD = 1;
		
		VPN_AUTH_TYPE_PASSWORD = 1;
		VPN_AUTH_TYPE_CERTIFICATE = 0;
	}


}
