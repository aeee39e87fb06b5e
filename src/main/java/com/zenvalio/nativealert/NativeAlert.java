/*
 * Shows a modal alert with one or two buttons on the current Unity activity and reports which
 * button closed it to a Unity object named earlier. The configure call stores that object's name
 * in static state, which every later dialog's listeners read. Each show call fills a builder on
 * the calling thread, then posts creation and display to the UI thread. The negative button and
 * the back key send index "0", and the positive button sends "1", but only when a callback name is
 * set.
 */
package com.zenvalio.nativealert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

public class NativeAlert
{
	private final static String LTAG = "AndroidNativeAlert";
	/**
	 * The back key reuses the negative index, so Unity cannot tell a back press from the first
	 * button.
	 */
	private final static int NEGATIVE_BUTTON = 0;
	private final static int POSITIVE_BUTTON = 1;
	/**
	 * While this is null, dialogs still work but no result is sent to Unity.
	 */
	private static String m_callback = null;
	
	public static void _ANDRDAlertConfigure(String callbackName)
	{
		m_callback = callbackName;
	}
	
	@SuppressLint("NewApi")
	public static void _ANDRDAlertShow(String title, String msg, String btn1Name, String btn2Name)
	{
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity, AlertDialog.THEME_HOLO_LIGHT);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		// With cancelling off, the back key does not close the dialog on its own, so the key
		// listener below sends the callback and cancels the dialog itself.
		alertBuilder.setCancelable(false);

		alertBuilder.setNegativeButton(btn1Name, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Log.d(LTAG, "NegativeButton onClick()");
				if(m_callback != null)
					UnityPlayer.UnitySendMessage(m_callback, "AlertViewDidDismissWithButtonIndex", String.valueOf(NEGATIVE_BUTTON));

				dialog.cancel();
			}
		});

		// A null or empty second name gives a one-button dialog, so index 1 can never be sent.
		if(btn2Name != null && !btn2Name.equalsIgnoreCase(""))
		{
			alertBuilder.setPositiveButton(btn2Name, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Log.d(LTAG, "PositiveButton onClick()");
					if(m_callback != null)
						UnityPlayer.UnitySendMessage(m_callback, "AlertViewDidDismissWithButtonIndex", String.valueOf(POSITIVE_BUTTON));

					dialog.cancel();
				}
			});
		}

		alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Only key-up counts, so one back press sends one callback rather than one for
				// down and one for up.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) 
				{
					if(m_callback != null)
						UnityPlayer.UnitySendMessage(m_callback, "AlertViewDidDismissWithButtonIndex", String.valueOf(NEGATIVE_BUTTON));

					dialog.cancel();
				}

				return false;
			}
		});		
		
		// The dialog is created and shown on the UI thread, whatever thread called this method.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final AlertDialog alert = alertBuilder.create();
				alert.show();
			}
		});
	}
}
