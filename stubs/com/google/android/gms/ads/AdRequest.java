package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' request: it carries nothing, see Ad for what a load does. */
public final class AdRequest
{
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
