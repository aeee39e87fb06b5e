package com.zenvalio.inapps;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's player activity, handing the result of a purchase flow started by
 * InApps back to it.
 */
public class InAppsActivity extends UnityPlayerActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == InApps.REQUEST_CODE)
			InApps.onActivityResult(resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
