package com.telvinex.inappbilling;

import android.content.Context;

/**
 * Finds the library's resources by name in the host app's package.
 */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
