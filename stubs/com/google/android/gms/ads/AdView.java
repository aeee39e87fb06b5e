package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner: it measures to its AdSize, and a tap on a loaded ad
 * opens it, leaves the application and comes back.
 */
public class AdView extends FrameLayout
{
	private final Ad m_ad = new Ad();
	private AdSize m_adSize;

	public AdView(Context context)
	{
		super(context);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(m_ad.loaded)
				{
					m_ad.listener.onAdOpened();
					m_ad.listener.onAdLeftApplication();
					m_ad.listener.onAdClosed();
				}
			}
		});
	}

	public void setAdUnitId(String adUnitId)
	{
		m_ad.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		m_adSize = adSize;
	}

	public void setAdListener(AdListener listener)
	{
		m_ad.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		m_ad.load();
	}

	public void destroy()
	{
		m_ad.loaded = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		setMeasuredDimension(metrics.widthPixels, Math.round(m_adSize.heightDp * metrics.density));
	}
}
