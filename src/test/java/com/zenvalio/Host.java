package com.zenvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The hosts' part, for the tests and the example: Unity's calls and messages, and Android's. */
public final class Host
{
	/** Calls a plug-in's static method by name, private ones too, as Unity's JNI does. */
	public static Object call(Class<?> plugin, String name, Object... args) throws Exception
	{
		for(Method method : plugin.getDeclaredMethods())
		{
			if(method.getName().equals(name) && method.getParameterCount() == args.length)
			{
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Every UnitySendMessage so far, as "object.method(message)". */
	public static List<String> messages()
	{
		List<String> messages = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			messages.add(item.msg);
		return messages;
	}

	/** Runs what is due on the UI thread. */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clears a plug-in's static state, as a new start of the game would. */
	public static void reset(Class<?> plugin, String... fields) throws Exception
	{
		for(String name : fields)
		{
			Field field = plugin.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
		}
	}

	/** Android's part in binding: the Play Store's billing service is this store. */
	public static void installStore(InAppBillingService store)
	{
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	/** Android's part in a purchase: runs the purchase screen the activity started and hands its result back. */
	public static void runPurchaseScreen(Activity activity)
	{
		Intent started = shadowOf(activity).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(InAppBillingService.PurchaseScreen.class, started).setup().get();
		shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
