/* Replacement for Google Analytics v2: tracks an activity's views from the app's analytics resources. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.res.Resources;

public class EasyTracker
{
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance()
	{
		return instance;
	}

	public void activityStart(Activity activity)
	{
		Resources res = activity.getResources();
		String pkg = activity.getPackageName();
		if (res.getBoolean(res.getIdentifier("ga_autoActivityTracking", "bool", pkg)))
		{
			String trackingId = res.getString(res.getIdentifier("ga_trackingId", "string", pkg));
			GoogleAnalytics.getInstance(activity).getTracker(trackingId).sendView(activity.getClass().getCanonicalName());
		}
	}

	public void activityStop(Activity activity)
	{
		GAServiceManager.getInstance().dispatch();
	}
}
