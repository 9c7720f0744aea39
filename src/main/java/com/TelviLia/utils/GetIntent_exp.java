package com.TelviLia.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

public class GetIntent_exp {

	/**
	 * Turns an implicit service intent into an explicit one when exactly one installed service
	 * matches.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {	     
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> resInfo = pm.queryIntentServices(implicitIntent, 0);
	    Intent explicitIntent = null;
	    //Make sure only one match was found
	    if (resInfo == null || resInfo.size() != 1) {
	        // With no match or several matches, the caller gets its own intent back, still
	        // implicit.
	        return implicitIntent;
	    }
	    //Get component info and create ComponentName
	    ServiceInfo serviceInfo = resInfo.get(0).serviceInfo;
	    String packageName = serviceInfo.packageName;
	    String className = serviceInfo.name;
	    // The component comes from the single match's package and class name.
	    ComponentName component = new ComponentName(packageName, className);
	    //Create a new intent. Use the old one for extras and such reuse
	    explicitIntent = new Intent(implicitIntent);
	    //Set the component to be explicit
	    explicitIntent.setComponent(component);
	    // The copy keeps the action, data and extras of the implicit intent.
	    return explicitIntent;
	}
}
