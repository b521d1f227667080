/*
 * Returns a device identifier, preferring Device.getDeviceId and falling back to the Device
 * instance's UUID when that is empty; a null context yields an empty string.
 */
package com.ue.datasync.util;

import android.content.Context;

import com.ue.asf.util.Device;
import com.ue.asf.util.StringHelper;

public class DeviceUtils {

	public static String getDeviceId(Context context) {
		String deviceId = "";

		if (context != null) {
			Device device = new Device(context);

			deviceId = Device.getDeviceId(context);

			if (StringHelper.isNullOrEmpty(deviceId))
				deviceId = device.getUuid();
		}
		return deviceId;
	}

}
