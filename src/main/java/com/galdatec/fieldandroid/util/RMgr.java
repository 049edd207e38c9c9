/*
 * Resolves a resource id by name and type within the context's own package at run time; the result
 * is 0 when nothing matches.
 */
package com.galdatec.fieldandroid.util;

import android.content.Context;
import android.content.res.Resources;

public class RMgr 
{
	public static int getR(Context context, String name, String type)
	{
		Resources r = context.getResources();
		return r.getIdentifier(name, type, context.getPackageName());
	}
}
