/*
 * Resolves Android resource ids in the app's own package, either from a name and type or from a
 * reference string written as @type/name.
 */
package com.ue.oa.util;

import android.content.Context;
import android.content.res.Resources;

import com.ue.asf.util.StringHelper;

public class ResourcesUtils {

	public static int getResourceId(Context context, String name, String def_type) {
		Resources resource = context.getResources();
		// getIdentifier returns 0 when no such resource exists.
		return resource.getIdentifier(name, def_type, context.getPackageName());
	}

	public static int getResourceId(Context context, String value) {
		try {
			if (StringHelper.isNotNullAndEmpty(value)) {
				int iStartPos = value.indexOf("@");
				int iEndPos = value.indexOf("/");
				if (iStartPos > -1 && iEndPos > -1) {
					String def_type = value.substring(iStartPos + 1, iEndPos);
					String name = value.substring(iEndPos + 1);
					return getResourceId(context, name, def_type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

}
