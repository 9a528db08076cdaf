/*
 * Stand-in for the Google Mobile Ads banner: no ad service can be had here. Once loaded it shows a
 * plain placeholder banner; each call is written to the log under the tag "AdView".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{

	private static final String TAG = "AdView";

	public AdView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Logs and shows text; the real AdView fetches ads.
	 */
	public void loadAd(final AdRequest request)
	{
		Log.i(TAG, "loadAd test devices " + request.testDevices);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 236, 179));
		setTextColor(Color.BLACK);
		setText("Test ad");
	}

	public void pause()
	{
		Log.i(TAG, "pause");
	}

	public void resume()
	{
		Log.i(TAG, "resume");
	}

	public void destroy()
	{
		Log.i(TAG, "destroy");
	}
}
