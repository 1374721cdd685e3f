/* Stand-in for the AdMob SDK (an ad service): a request for an ad. */
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
		NETWORK_ERROR
	}

	// no ad server is reached, so test devices change nothing
	public void addTestDevice(String deviceId)
	{
	}
}
