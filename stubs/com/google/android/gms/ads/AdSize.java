package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' banner sizes, in dp; a width of FULL_WIDTH spans the screen. */
public final class AdSize
{
	public static final int FULL_WIDTH = -1;
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

	final int width;
	final int height;

	public AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
