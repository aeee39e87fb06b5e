package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' banner size: the smart banner, as wide as the screen and 50dp high. */
public final class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp)
	{
		this.heightDp = heightDp;
	}
}
