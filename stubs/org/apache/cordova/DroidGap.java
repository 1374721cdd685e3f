/*
 * Stand-in for Cordova 2.x's DroidGap, which no package registry serves: a small working
 * replacement with the members MainActivity uses. The page is shown in a plain WebView.
 */
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class DroidGap extends Activity
{
	protected LinearLayout root;
	protected WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
	}

	public void loadUrl(String url)
	{
		if (appView == null)
		{
			appView = new WebView(this);
			appView.getSettings().setJavaScriptEnabled(true);
			root.addView(appView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			setContentView(root);
		}
		appView.loadUrl(url);
	}

	public Activity getActivity()
	{
		return this;
	}
}
