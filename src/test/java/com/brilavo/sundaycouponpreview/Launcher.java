/*
 * Starts MainActivity with MainActivityTest's helpers and waits past the banner delay. It then
 * prints the title, the URL the WebView last loaded, and each child of the root layout with its
 * measured size. Last come the options menu titles and every analytics hit written under the GAV2
 * tag.
 */
package com.brilavo.sundaycouponpreview;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android's launcher would and prints what a person would see. */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void run() throws Exception
	{
		MainActivity activity = MainActivityTest.start();
		// Without this wait the root holds only the WebView, so the banner line and the hit for
		// its failed load would not be printed.
		MainActivityTest.passBannerDelay(activity);
		System.out.println("== " + activity.getTitle());
		System.out.println("page: " + shadowOf(MainActivityTest.webView(activity)).getLastLoadedUrl());
		LinearLayout root = MainActivityTest.root(activity);
		for (int i = 0; i < root.getChildCount(); i++)
		{
			System.out.println("view: " + root.getChildAt(i).getClass().getSimpleName() + " " + root.getChildAt(i).getMeasuredWidth() + "x" + root.getChildAt(i).getMeasuredHeight());
		}
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
		{
			System.out.println("menu: " + menu.getItem(i).getTitle());
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2"))
		{
			System.out.println("analytics: " + item.msg);
		}
	}
}
