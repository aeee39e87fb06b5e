package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' interstitial: it shows a loaded ad once, as a plain full-screen
 * dialog; a tap on it leaves the application, dismissing it closes it.
 */
public class InterstitialAd
{
	private final Context m_context;
	private final Ad m_ad = new Ad();

	public InterstitialAd(Context context)
	{
		m_context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		m_ad.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		m_ad.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		m_ad.load();
	}

	public boolean isLoaded()
	{
		return m_ad.loaded;
	}

	public void show()
	{
		if(!m_ad.loaded)
			return;
		m_ad.loaded = false;

		View ad = new View(m_context);
		ad.setBackgroundColor(Color.DKGRAY);
		ad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_ad.listener.onAdLeftApplication();
			}
		});

		Dialog dialog = new Dialog(m_context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				m_ad.listener.onAdClosed();
			}
		});
		dialog.show();
		m_ad.listener.onAdOpened();
	}
}
