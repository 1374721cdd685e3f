/*
 * Runs MainActivity under Robolectric and checks what it shows, which intents it starts and which
 * analytics hits reach the log. Static helpers start the activity and reach its content root, a
 * vertical LinearLayout whose child 0 is the WebView and whose child 1 is the banner once it is
 * posted. They also call the page's JavaScript bridge on a separate thread and read the messages
 * logged under a tag. Hits show up in the GAV2 log only after a dispatch, so each check through
 * tracked needs something, such as a stop or a failed banner, to have flushed the queue first.
 */
package com.brilavo.sundaycouponpreview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The asset page the activity loads at start and on Home; bridge tests also pass it as the
	 * page URL.
	 */
	static final String PAGE = "file:///android_asset/www/headlines.html";

	static MainActivity start()
	{
		// setup() takes the activity through create, start, resume and visible, so the options
		// menu exists and the start-up view hit is queued but not yet logged.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static LinearLayout root(MainActivity activity)
	{
		// android.R.id.content holds the view given to setContentView, here the root layout; any
		// other view type makes this cast throw ClassCastException.
		return (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static WebView webView(MainActivity activity)
	{
		// The WebView is added before any banner, so it stays at index 0.
		return (WebView) root(activity).getChildAt(0);
	}

	// the banner is posted from a thread of its own, 8 s after start
	static void passBannerDelay(MainActivity activity) throws InterruptedException
	{
		// Polls at most 200 times, about 2 s of real sleep, until the banner becomes the root's
		// second child. If it never arrives the loop just ends, and a caller reading getChildAt(1)
		// gets null.
		for (int i = 0; i < 200 && root(activity).getChildCount() < 2; i++)
		{
			Thread.sleep(10);
			// Moving the clock 8 s also runs tasks already queued, such as the stub AdView's
			// failure callback that loadAd posts.
			ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		}
	}

	// the page's calls come in on a bridge thread, as in a WebView
	static void call(MainActivity activity, final String name, final Object... args) throws Exception
	{
		// A null here, meaning nothing was registered as MyAndroid, throws NullPointerException
		// inside the thread, and call rethrows it.
		final Object bridge = shadowOf(webView(activity)).getJavascriptInterface("MyAndroid");
		// A one-slot array hands the thread's exception back, since the anonymous class can only
		// capture final locals.
		final Exception[] failure = new Exception[1];
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					// Matches by name alone, so each public overload with that name is invoked
					// with the same args. A name that matches nothing passes silently, and a wrong
					// argument list throws IllegalArgumentException.
					for (Method method : bridge.getClass().getMethods())
					{
						if (method.getName().equals(name))
						{
							// Lets the call go through even when the bridge's class itself is not
							// public, which would otherwise raise IllegalAccessException.
							method.setAccessible(true);
							method.invoke(bridge, args);
						}
					}
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			}
		};
		thread.start();
		// join makes the call synchronous: the bridge method has returned, but anything it posted
		// to the main looper has not yet run.
		thread.join();
		if (failure[0] != null)
		{
			throw failure[0];
		}
	}

	static List<String> log(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	static boolean tracked(String hit)
	{
		// Compares the whole hit line exactly, e.g. sendEvent("ui_action", "menu_press",
		// "Refresh", null) gives "tid=… t=event ec=ui_action ea=menu_press el=Refresh". A non-null
		// ev or any reordering would not match.
		return log("GAV2").contains("tid=UA-00000000-0 " + hit);
	}

	static Intent chosen(MainActivity activity, String action)
	{
		// Each call removes the intent it returns, so repeated chosen calls walk the started
		// activities in order; if nothing was started, the next line throws NullPointerException.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void startShowsThePageWithItsBridge()
	{
		MainActivity activity = start();
		assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
		assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
		assertNotNull(shadowOf(webView(activity)).getJavascriptInterface("MyAndroid"));
	}

	@Test
	public void startAndStopTrackTheActivityView()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The view hit must stay queued after setup; it is logged only once the stop dispatches.
		assertTrue(log("GAV2").isEmpty());
		controller.pause().stop();
		assertTrue(tracked("t=appview cd=com.brilavo.sundaycouponpreview.MainActivity"));
	}

	@Test
	public void bannerIsSizedByScreenTypeAndReportsItsFailure() throws Exception
	{
		// Expected sizes are the dp sizes of the three AdSize constants, turned into pixels as
		// AdView does, e.g. 320 dp at density 1.5 gives 480 px.
		String[][] cases = { { "normal", "320", "50" }, { "large", "468", "60" }, { "xlarge-land", "728", "90" } };
		for (String[] screen : cases)
		{
			RuntimeEnvironment.setQualifiers(screen[0]);
			MainActivity activity = start();
			passBannerDelay(activity);
			AdView adView = (AdView) root(activity).getChildAt(1);
			float density = activity.getResources().getDisplayMetrics().density;
			assertEquals(screen[0], Math.round(Integer.parseInt(screen[1]) * density), adView.getLayoutParams().width);
			assertEquals(screen[0], Math.round(Integer.parseInt(screen[2]) * density), adView.getLayoutParams().height);
		}
		// Checked once after the loop, so the failed load of any one of the three activities
		// satisfies it.
		assertTrue(tracked("t=exception exd=NETWORK_ERROR exf=0"));
	}

	@Test
	public void optionsMenuRunsItsActions() throws Exception
	{
		MainActivity activity = start();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(4, menu.size());
		assertEquals("Open in browser", menu.findItem(R.id.action_openbrowser).getTitle());

		activity.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
		assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
		// This first press comes before any setPageUrl. The test passes only if it starts nothing,
		// because chosen() would otherwise read that intent first.
		activity.onOptionsItemSelected(menu.findItem(R.id.action_openbrowser));
		call(activity, "setPageUrl", "https://example.com/sunday");
		activity.onOptionsItemSelected(menu.findItem(R.id.action_openbrowser));
		assertEquals("https://example.com/sunday", chosen(activity, Intent.ACTION_VIEW).getDataString());
		activity.onOptionsItemSelected(menu.findItem(R.id.action_home));
		assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
		// An id the menu does not handle has to return false.
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.copy)));
		activity.onOptionsItemSelected(menu.findItem(R.id.action_feedback));
		Intent email = chosen(activity, Intent.ACTION_SEND);
		assertArrayEquals(new String[] { "feedback@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Unlike the direct SendFeedback call in the last test, the menu's feedback path leaves
		// the activity running.
		assertFalse(activity.isFinishing());

		for (String label : new String[] { "Refresh", "openInBrowser", "Home", "sendFeedback" })
		{
			assertTrue(label, tracked("t=event ec=ui_action ea=menu_press el=" + label));
		}
	}

	@Test
	public void bridgeSharesThePage() throws Exception
	{
		MainActivity activity = start();
		call(activity, "setPageUrl", PAGE);
		call(activity, "shareInterface", "Coupons", "Share", "Sunday deals");
		// peek leaves the chooser queued, so chosen() below can still take it.
		Intent chooser = shadowOf(activity).peekNextStartedActivity();
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chosen(activity, Intent.ACTION_SEND);
		assertEquals("text/plain", share.getType());
		assertEquals("Coupons", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Sunday deals", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(tracked("t=event ec=ui_action ea=share el=" + PAGE));
	}

	@Test
	public void bridgeOpensStoreAndWebLinks() throws Exception
	{
		MainActivity activity = start();
		// Each store link opens through a chooser and is tracked as a loadpage event whose label
		// is the URL itself.
		String[][] links = { { "GetPro", "market://details?id=com.brilavo.sundaycouponpreview.pro" },
			{ "OtherAppsLink", "market://search?q=pub:brilavo" },
			{ "RateApp", "market://details?id=com.brilavo.sundaycouponpreview" } };
		for (String[] link : links)
		{
			call(activity, link[0]);
			assertEquals(link[1], chosen(activity, Intent.ACTION_VIEW).getDataString());
			assertTrue(link[0], tracked("t=event ec=ui_action ea=loadpage el=" + link[1]));
		}
		call(activity, "OpenFacebook");
		// This link is tracked as a menu_press with label facebookApp, not as loadpage.
		assertEquals("https://www.facebook.com/", chosen(activity, Intent.ACTION_VIEW).getDataString());
		assertTrue(tracked("t=event ec=ui_action ea=menu_press el=facebookApp"));
	}

	@Test
	public void bridgeTracksViewsErrorsAndLogs() throws Exception
	{
		MainActivity activity = start();
		call(activity, "refreshPage", PAGE);
		assertTrue(tracked("t=appview cd=" + PAGE));
		call(activity, "RefreshApp");
		// RefreshApp posts its reload to the main looper, so nothing is counted until the looper
		// idles.
		assertEquals(0, shadowOf(webView(activity)).getReloadInvocations());
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
		call(activity, "SendException", "ReferenceError: x is not defined");
		// The exception text is logged unchanged under BubbledException and also sent as a
		// non-fatal exception hit (exf=0).
		assertEquals("ReferenceError: x is not defined", log("BubbledException").get(0));
		assertTrue(tracked("t=exception exd=ReferenceError: x is not defined exf=0"));
		call(activity, "writeLog", "headlines", "loaded");
		// writeLog uses its first argument as the log tag and its second as the message.
		assertEquals("loaded", log("headlines").get(0));
	}

	@Test
	public void sendFeedbackMailsTheAddress()
	{
		MainActivity activity = start();
		// Called directly with the activity as its own context; this path, unlike the menu item,
		// finishes the activity.
		activity.SendFeedback(activity, "someone@example.com", "Hello", "Text");
		Intent email = chosen(activity, Intent.ACTION_SEND);
		assertArrayEquals(new String[] { "someone@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", email.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activity.isFinishing());
	}
}
