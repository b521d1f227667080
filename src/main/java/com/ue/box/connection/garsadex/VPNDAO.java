/*
 * Loads, saves and clears VPN settings in the private SharedPreferences file named VPN.
 * getVpnEntity reads each key with a default and fills a VPNEntity. Feature.FEATURE_VPN_CONSTANTS
 * decides whether the enable flag, type, user, password and PIN fall back to VPNConstants or to
 * Constants; mode, certificate path, certificate password and auth index fall back to VPNConstants
 * in both cases. The password is decrypted on read, while saveVPN writes it as the entity holds
 * it, so it needs to be encrypted before saving for the next read to decrypt it.
 */
package com.ue.box.connection.garsadex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ue.box.connection.common.VPNConstants;
import com.ue.box.util.AESUtils;
import com.ue.box.util.StringUtils;
import com.ue.oa.config.Feature;

public class VPNDAO {
	private Context mContext;

	public VPNDAO(Context context) {
		this.mContext = context;
	}

	public VPNEntity getVpnEntity() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"VPN", Context.MODE_PRIVATE);
		// VPN_IS_AUTO is read outside the feature branch and defaults to false.
		boolean isSaveSetting = sharedPreferences.getBoolean("VPN_IS_AUTO",
				false);
		int VPNType;
		boolean VPNEnable;
		String userName;
		String password;
		String pin;
		if (Feature.FEATURE_VPN_CONSTANTS) {
			VPNEnable = sharedPreferences.getBoolean("VPN_IS_USED",
					VPNConstants.VPN_ENABLE);
			VPNType = sharedPreferences.getInt("VPN_TYPE",
					VPNConstants.VPN_AUTH_TYPE);
			userName = sharedPreferences.getString("VPN_USER_NAME",
					VPNConstants.VPN_USER);
			password = sharedPreferences.getString("VPN_PASSWORD",
					VPNConstants.VPN_PASSWORD);
			pin = sharedPreferences
					.getString("VPN_PIN", VPNConstants.VPN_PIN);
			// If decryption yields null or empty, the plain default password is used, and its
			// encrypted form is committed back so later reads find an encrypted value under that
			// key.
			password = AESUtils.decrypt(password);
			if (StringUtils.isNullOrEmpty(password)) {
				password = VPNConstants.VPN_PASSWORD;
				Editor editor = sharedPreferences.edit();
				String epassword = AESUtils.encrypt(password);
				editor.putString("VPN_PASSWORD", epassword);
				editor.commit();
			}
		} else {
			VPNEnable = sharedPreferences.getBoolean("VPN_IS_USED",
					Constants.VPN_ENABLE);
			VPNType = sharedPreferences.getInt("VPN_TYPE",
					Constants.VPN_AUTH_TYPE);
			userName = sharedPreferences.getString("VPN_USER_NAME",
					Constants.VPN_USER);
			password = sharedPreferences.getString("VPN_PASSWORD",
					Constants.VPN_PASSWORD);
			// Same decrypt-and-repair step as the other branch, using the Constants default
			// instead.
			password = AESUtils.decrypt(password);
			if (StringUtils.isNullOrEmpty(password)) {
				password = Constants.VPN_PASSWORD;
				Editor editor = sharedPreferences.edit();
				String epassword = AESUtils.encrypt(password);
				editor.putString("VPN_PASSWORD", epassword);
				editor.commit();
			}
			pin = sharedPreferences.getString("VPN_PIN", Constants.VPN_PIN);
		}
		VPNEntity entity = new VPNEntity();
		entity.setSaveSetting(isSaveSetting);
		entity.setVPNEnable(VPNEnable);
		entity.setVPNType(VPNType);
		entity.setUserName(userName);
		entity.setPassword(password);
		entity.setPin(pin);
		// These four keys fall back to VPNConstants whichever branch ran above.
		entity.setVPNMode(sharedPreferences.getString("VPN_MODE", VPNConstants.VPN_MODE));
		entity.setVPNCertRealPath(sharedPreferences.getString("VPN_CERT_PATH", VPNConstants.VPN_CERT_PATH));
		entity.setCertPassword(sharedPreferences.getString("VPN_CERT_PASSWORD", VPNConstants.VPN_CERT_PASSWORD));
		entity.setVPNAuthIndex(sharedPreferences.getInt("VPN_AUTH_INDEX", VPNConstants.VPN_AUTH_INDEX));
		return entity;
	}

	/**
	 * Overwrites all ten keys at once. commit writes synchronously on the calling thread.
	 */
	public void saveVPN(VPNEntity entity) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"VPN", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("VPN_IS_USED", entity.isVPNEnable());
		editor.putInt("VPN_TYPE", entity.getVPNType());
		editor.putString("VPN_USER_NAME", entity.getUserName());
		// Stored unchanged; getVpnEntity runs AESUtils.decrypt on this key when reading.
		editor.putString("VPN_PASSWORD", entity.getPassword());
		editor.putString("VPN_PIN", entity.getPin());
		editor.putBoolean("VPN_IS_AUTO", entity.isSaveSetting());
		editor.putString("VPN_MODE", entity.getVPNMode());
		editor.putString("VPN_CERT_PATH", entity.getVPNCertRealPath());
		editor.putString("VPN_CERT_PASSWORD", entity.getCertPassword());
		editor.putInt("VPN_AUTH_INDEX", entity.getVPNAuthIndex());
		editor.commit();
	}

	/**
	 * Removes every key in the file, so the next getVpnEntity falls back to its defaults for all
	 * of them.
	 */
	public void deleteVPN() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"VPN", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

}
