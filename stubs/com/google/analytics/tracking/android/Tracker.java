/* Replacement for Google Analytics v2: builds hits for one tracking id and queues them for dispatch. */
package com.google.analytics.tracking.android;

public class Tracker
{
	private final String trackingId;

	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public void sendView(String appScreen)
	{
		send("appview", "cd", appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value)
	{
		send("event", "ec", category, "ea", action, "el", label, "ev", value);
	}

	public void sendException(String description, boolean fatal)
	{
		send("exception", "exd", description, "exf", fatal ? 1 : 0);
	}

	private void send(String hitType, Object... fields)
	{
		// Unlike the library, which posts parameters to its collection server, each hit here is
		// one text line.
		StringBuilder hit = new StringBuilder("tid=" + trackingId + " t=" + hitType);
		for (int i = 0; i < fields.length; i += 2)
		{
			if (fields[i + 1] != null)
			{
				hit.append(' ').append(fields[i]).append('=').append(fields[i + 1]);
			}
		}
		GAServiceManager.getInstance().queue(hit.toString());
	}
}
