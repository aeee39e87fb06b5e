package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' loading of one ad (no ad service is reached): every ad unit id
 * is served an ad, a missing one is an invalid request.
 */
final class Ad
{
	String adUnitId;
	AdListener listener;
	boolean loaded = false;

	/** Answers on the main thread, after the caller returns. */
	void load()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(adUnitId == null || adUnitId.isEmpty())
				{
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
					return;
				}
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}
}
