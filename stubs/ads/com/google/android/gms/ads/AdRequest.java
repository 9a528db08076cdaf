/*
 * Stand-in for the Google Mobile Ads AdRequest: no ad service can be had here. It only keeps the
 * test devices that the request names, for the AdView stand-in.
 */
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest
{

	/**
	 * The real constant is a different ID.
	 */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	final Set<String> testDevices;

	private AdRequest(final Set<String> testDevices)
	{
		this.testDevices = testDevices;
	}

	public static class Builder
	{

		private final Set<String> testDevices = new LinkedHashSet<String>();

		public Builder addTestDevice(final String deviceId)
		{
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(new LinkedHashSet<String>(testDevices));
		}
	}
}
