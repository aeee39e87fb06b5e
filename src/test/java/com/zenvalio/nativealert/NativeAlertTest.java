/*
 * Tests the native alert plug-in in the game's activity. It checks which button index each tap or
 * back press reports, the one-button form, and silence when no callback object is set. Alerts are
 * shown with "No" as the first button and the given name as the second. They are read back through
 * Robolectric's latest-alert shadow.
 */
package com.zenvalio.nativealert;

import static com.zenvalio.Host.call;
import static com.zenvalio.Host.idle;
import static com.zenvalio.Host.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.zenvalio.Host;
import com.zenvalio.inapps.InAppsActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeAlertTest
{
	@Before
	public void startGame() throws Exception
	{
		// Clearing the callback makes nothingIsSentWithoutACallback start with none set.
		Host.reset(NativeAlert.class, "m_callback");
		Robolectric.buildActivity(InAppsActivity.class).setup();
	}

	private static AlertDialog show(String btn2Name) throws Exception
	{
		// "No" becomes the negative button and btn2Name the positive one.
		call(NativeAlert.class, "_ANDRDAlertShow", "Quit?", "Progress is saved.", "No", btn2Name);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void tap(AlertDialog alert, int button)
	{
		alert.getButton(button).performClick();
		// The message is sent through the UI thread, so idle lets it arrive.
		idle();
	}

	@Test
	public void tappingTheSecondButtonSendsIndexOne() throws Exception
	{
		call(NativeAlert.class, "_ANDRDAlertConfigure", "Alerts");
		AlertDialog alert = show("Yes");
		// The positive button is the second button, index 1, and tapping it also closes the alert.
		tap(alert, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Alerts.AlertViewDidDismissWithButtonIndex(1)"), messages());
		assertFalse(alert.isShowing());
	}

	@Test
	public void tappingTheFirstButtonSendsIndexZero() throws Exception
	{
		call(NativeAlert.class, "_ANDRDAlertConfigure", "Alerts");
		tap(show("Yes"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Alerts.AlertViewDidDismissWithButtonIndex(0)"), messages());
	}

	@Test
	public void backSendsIndexZeroOnceOnKeyUp() throws Exception
	{
		call(NativeAlert.class, "_ANDRDAlertConfigure", "Alerts");
		AlertDialog alert = show("Yes");
		// Key-down alone sends nothing; only the key-up dismisses and reports index 0.
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Collections.emptyList(), messages());
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(Arrays.asList("Alerts.AlertViewDidDismissWithButtonIndex(0)"), messages());
		assertFalse(alert.isShowing());
	}

	@Test
	public void anEmptySecondNameGivesOneButton() throws Exception
	{
		// With an empty second name, only the negative button stays visible.
		AlertDialog alert = show("");
		assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void nothingIsSentWithoutACallback() throws Exception
	{
		// With no callback configured, a tap sends no message.
		tap(show("Yes"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.emptyList(), messages());
	}
}
