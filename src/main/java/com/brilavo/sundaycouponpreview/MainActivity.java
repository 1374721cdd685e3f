/*
 * Hosts a Cordova web view that loads a bundled start page and lets that page's JavaScript call
 * back into native code for logging, analytics, sharing, feedback mail, browser links and reloads.
 * It also reports screen views, events and exceptions to Google Analytics and shows an AdMob
 * banner. The page reports its current URL through setPageUrl. That stored URL is later used by
 * OpenBrowserAction and as the label of share events. Menu items and JavaScript calls reach the
 * same action methods, so the same events are logged either way. The banner is created about eight
 * seconds after onCreate.
 */
package com.brilavo.sundaycouponpreview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.test.suitebuilder.annotation.Suppress;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import org.apache.cordova.DroidGap;

public class MainActivity extends DroidGap implements AdListener  {

	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper, and
	 * runnables posted to it run there rather than on the worker thread started in onCreate.
	 */
	private Handler mHandler = new Handler();
	protected GoogleAnalytics mGaInstance; 
	protected Tracker mGaTracker;  
	/**
	 * Holds the last URL the page passed to setPageUrl, and stays null until the page calls it.
	 */
	protected String pageUrl;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			// The start page comes from a string resource, while HomeAction loads a fixed asset
			// path instead.
			super.loadUrl(getString(R.string.loadFileUrl));
			
			//set up google analytics tracking instance
			mGaInstance = GoogleAnalytics.getInstance(this); 
			// Action and ad-failure methods all use this tracker, so they need onCreate to have
			// got this far first.
			mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId)); 
			
			//add javascrit interface
			appView.addJavascriptInterface(new Object() 
			{
				// Each annotated method of this object can be called from page script as
				// window.MyAndroid.<name>. These calls arrive on a web view thread rather than the
				// UI thread.
				@Suppress
				@JavascriptInterface
			    public void writeLog(String tag, String textBlock)
				{
					Log.i(tag, textBlock);					
				}
				
				@Suppress
				@JavascriptInterface
			    public void setPageUrl(String url)
				{
					// Only records the URL, with no analytics hit, so the page must call
					// refreshPage itself to report a view.
					pageUrl = url;
				}
				
				@Suppress
				@JavascriptInterface
			    public void refreshPage(String url)
				{
					// dispatch pushes queued hits right away instead of waiting for the periodic
					// dispatch, and every analytics call here follows the same pattern.
					mGaTracker.sendView(url);
					GAServiceManager.getInstance().dispatch();
				}
				
				@Suppress
				@JavascriptInterface
			    public void SendException(String exception)
				{
					Log.e("BubbledException", exception);					
					// The false flag marks the exception as non-fatal.
					mGaTracker.sendException(exception, false);
		        	GAServiceManager.getInstance().dispatch();
				}
				
				@Suppress
				@JavascriptInterface
			    public void OpenInBrowser()
				{
					OpenBrowserAction();
				}
				
				@Suppress
				@JavascriptInterface
			    public void EmailFeedback()
				{
					SendFeedbackAction();
				}
				
				@Suppress
				@JavascriptInterface
			    public void RefreshApp()
				{
					// reload touches the web view, so it is moved onto the UI thread. The other
					// bridge methods only start activities or send hits and run on the calling
					// thread.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							RefreshAction();
						}
					});
				}
				
				@Suppress
				@JavascriptInterface
			    public void GetPro()
				{
					LoadPage(getString(R.string.getProLink));
				}

				@Suppress
				@JavascriptInterface
			    public void OtherAppsLink()
				{
					LoadPage(getString(R.string.otherAtomicAppsLink));
				}
				
				@Suppress
				@JavascriptInterface
			    public void RateApp()
				{
					LoadPage(getString(R.string.rateLink));
				}
				
				@Suppress
				@JavascriptInterface
			    public void OpenFacebook()
				{
					FaceBookAction();					
				}				
				
				@Suppress
				@JavascriptInterface
				public void shareInterface(String subject, String title, String textBlock)
				{					
					// The page URL is the event label, so it is null if the page never called
					// setPageUrl.
					mGaTracker.sendEvent("ui_action", "share", pageUrl, null);
		        	GAServiceManager.getInstance().dispatch();
					
					ShareIntent(getActivity(), subject, title, textBlock, "text/plain");
				}
				
			}, "MyAndroid");
	
			//call doAdMob in delayed execution
			new Thread() 
	    	{
	            public void run() 
	            {
	                // The delayed runnable below is posted to mHandler. That handler uses the
	                // looper of the thread that created the activity, so doAdMob adds its view on
	                // that thread, about 8000 ms later.
	                Looper.prepare();
	               
	                mHandler.postDelayed(new Runnable() { 
	                       public void run() {
	                    	   doAdMob();
	                       }
	                }, 8000); 
	            }
	    	}.start();
		}
	    catch(Error err)
	    {
	    	// Only Errors are caught here, so Exceptions thrown during setup still propagate.
	    	mGaTracker.sendException(err.getMessage(), false);
	        GAServiceManager.getInstance().dispatch();
	    }
    }
	
	public void onStart() 
	{
		super.onStart();
		// Paired with activityStop in onStop so EasyTracker can track the activity's visible
		// lifetime.
		EasyTracker.getInstance().activityStart(this);
	}
	
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	private void doAdMob()
	{
		// Create the adView
	    AdSize sizeBanner = AdSize.BANNER;
	    String screenType = getString(R.string.screen_type);
	    // Maps the screen_type resource to a banner size. For example, "2" picks IAB_BANNER and
	    // "3" picks IAB_LEADERBOARD, while "1" or any other value falls back to the 320x50 BANNER.
	    if (screenType.equals("1"))
	    {
	    	sizeBanner = AdSize.BANNER; // 320x50, Standard Mobile AdView
	    }
	    else if (screenType.equals("2"))
	    {
	    	sizeBanner = AdSize.IAB_BANNER; // 468x60, IAB Full-Size AdView
	    }
	    else if (screenType.equals("3"))
	    {
	    	sizeBanner = AdSize.IAB_LEADERBOARD; // 728x90, IAB AdView
	    }
	    else
	    {
	    	sizeBanner = AdSize.BANNER;
	    }
	    
		// Each call builds a new AdView and appends it to root, so calling this again would add
		// another banner.
		AdView adView = new AdView(this, sizeBanner, getString(R.string.adId));

		// Add the adView to the root layout
		this.root.addView(adView);
		
		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		// Requests from the two listed test device ids get test ads.
		request.addTestDevice(getString(R.string.testDeviceId));
		request.addTestDevice(getString(R.string.testDeviceId2));
		adView.loadAd(request);

		// set ad listener
		adView.setAdListener(this);
	}
 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		 boolean result = true;
	    // Handled items return true. Any other id goes to the superclass, and its answer is
	    // returned.
	    switch (item.getItemId()) {
	        case R.id.action_home:
	        	HomeAction();
	            break;
	        case R.id.action_refresh:
	        	RefreshAction();
	            break;
	        case R.id.action_openbrowser:
	        	OpenBrowserAction();
	            break;
	       case R.id.action_feedback:
	    	    SendFeedbackAction();
	            break;
	        default:
	        	result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
	
	protected void RefreshAction()
	{
		mGaTracker.sendEvent("ui_action", "menu_press", "Refresh", null);
    	GAServiceManager.getInstance().dispatch();
    	
    	appView.reload();
	}
	
	protected void HomeAction()
	{
		mGaTracker.sendEvent("ui_action", "menu_press", "Home", null);
    	GAServiceManager.getInstance().dispatch();
    	
		// Goes to a fixed headlines page and not to the loadFileUrl resource used at startup.
		super.loadUrl("file:///android_asset/www/headlines.html");
	}
	
	protected void LoadPage(String url)
	{
		// Logs a loadpage event with the URL as the label and then opens it. FaceBookAction calls
		// the two-argument overload instead so that only its own event is sent.
		mGaTracker.sendEvent("ui_action", "loadpage", url, null);
    	GAServiceManager.getInstance().dispatch();
    	
        Uri uri = Uri.parse(url);
        Intent intent_openBrowser = new Intent(Intent.ACTION_VIEW, uri);
        String title = "Open with";
        Intent chooser = Intent.createChooser(intent_openBrowser, title);
        startActivity(chooser);
	}
	
	
	protected void SendFeedbackAction()
	{
		mGaTracker.sendEvent("ui_action", "menu_press", "sendFeedback", null);
    	GAServiceManager.getInstance().dispatch();
    	
		// Uses the fixed subject shown below and an empty body, with the recipient taken from the
		// feedbackEmail resource.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String[] tos = { getString(R.string.feedbackEmail) };
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Blaze Reader Feedback");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.setType("text/plain");
        startActivity(Intent.createChooser(emailIntent, "Choose a Mail client..."));
	}
	
	protected void OpenBrowserAction()
	{
		mGaTracker.sendEvent("ui_action", "menu_press", "openInBrowser", null);
    	GAServiceManager.getInstance().dispatch();
    	
    	// The openInBrowser event is sent even when no URL is known. In that case nothing opens.
    	if (pageUrl == null)
    	{
    		return;
    	}
        Uri uri = Uri.parse(pageUrl);
        Intent intent_openBrowser = new Intent(Intent.ACTION_VIEW, uri);
        String title = "Open with";
        Intent chooser = Intent.createChooser(intent_openBrowser, title);
        startActivity(chooser);
	}
	
	public void SendFeedback(Activity activity, String feedbackEmail, String subject, String text)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String[] tos = { feedbackEmail };
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        emailIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(emailIntent, "Choose a Mail client..."));
        // Finishes the given activity right after showing the mail chooser.
        activity.finish();
    }
	
	public void LoadPage(Activity activity, String url)
	{
        Uri uri = Uri.parse(url);
        Intent intent_openBrowser = new Intent(Intent.ACTION_VIEW, uri);
        String title = "Open with";
        Intent chooser = Intent.createChooser(intent_openBrowser, title);
        activity.startActivity(chooser);
	}
	
	public void ShareIntent(Activity activity, String subject, String title, String textBlock, String type)
	{
		
		//create share intent
		Intent share_intent = new Intent(Intent.ACTION_SEND);
		// The type comes from the caller, and the title is used only as the chooser heading, not
		// as an extra.
		share_intent.setType(type); // "text/plain"
		share_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		share_intent.putExtra(Intent.EXTRA_TEXT, textBlock);
		
		activity.startActivity(Intent.createChooser(share_intent, title));
	}
	
	protected void FaceBookAction()
	{	
		mGaTracker.sendEvent("ui_action", "menu_press", "facebookApp", null);
    	GAServiceManager.getInstance().dispatch();
    	
		// The Facebook link comes from a string resource and is opened through a chooser.
		LoadPage(getActivity(), getString(R.string.faceBookLink));
	}
	
	// Sent when an ad is received from AdMob
	@Override
	public void onReceiveAd(Ad ad) 
	{
	
	}
	
	// Sent when AdMob fails to receive an ad
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) 
	{
		// Ad load failures are reported as non-fatal exceptions, with the error code's text as the
		// description.
		mGaTracker.sendException(errorCode.toString(), false);
    	GAServiceManager.getInstance().dispatch();
		
	}
	
	// Sent when a touch of an ad requires your application
	// to go into the background
	@Override
	public void onLeaveApplication(Ad ad) 
	{

	}
	
	// After an ad takes up your whole screen
	// (for example, the user might have clicked an ad link)
	// and that screen is dismissed
	// you notified that the your application has been reactivated 
	@Override
	public void onDismissScreen(Ad ad) 
	{
		
	}
	
	// Sent when an ad is about to take up
	// your whole screen (e.g. from a user click)
	@Override
	public void onPresentScreen(Ad ad) 
	{
		
	}

}
