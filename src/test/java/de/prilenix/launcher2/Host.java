package de.prilenix.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Plays the device's part in the tests: the home start, installed widget providers, touches. */
class Host
{
	@SuppressWarnings("unchecked")
	static ActivityController<Launcher> start() throws Exception
	{
		// The cast holds only while the manifest names Launcher for HOME; otherwise get() fails
		// with a ClassCastException.
		return (ActivityController<Launcher>) Start.home();
	}

	static ShadowAppWidgetManager widgetService()
	{
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	/** Installs a provider of another app on the device, with a configure activity when given. */
	static void install(String label, String configure)
	{
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("org.example.widgets", "org.example.widgets.P" + label);
		info.label = label;
		if (configure != null)
		{
			info.configure = new ComponentName("org.example.widgets", configure);
		}
		info.providerInfo = new ActivityInfo();
		info.providerInfo.applicationInfo = new ApplicationInfo();
		widgetService().addInstalledProvider(info);
	}

	/** Opens the picker from the menu and picks the provider with this label; the id is allocated. */
	static Widget pick(Launcher launcher, String label, int id)
	{
		launcher.menu.getChildAt(0).performClick();
		// Set before the item click, which allocates this id; the widget is then looked up under
		// it.
		shadowOf(Launcher.widgetHost).setAppWidgetIdToAllocate(id);
		ListView list = launcher.findViewById(R.id.pickerList);
		int i = 0;
		// The "|" keeps a label from matching a longer one that starts with it; a label not in the
		// picker runs off the end of indexMap.
		while (!launcher.picker.indexMap[i].startsWith(label + "|"))
		{
			i++;
		}
		list.performItemClick(null, i, i);
		// Null while a bind or configure activity is still pending.
		return launcher.widgetList.get(id);
	}

	static void touch(Launcher launcher, int action, float x, float y)
	{
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		e.addBatch(0, x, y, 1, 1, 0);
		launcher.dispatchTouchEvent(e);
	}

	static void longPress(Launcher launcher, float x, float y) throws InterruptedException
	{
		touch(launcher, MotionEvent.ACTION_DOWN, x, y);
		// Real time passes here, 300 ms past the long-click time; idle then runs the callbacks
		// posted meanwhile.
		Thread.sleep(launcher.LONG_CLICK_TIME + 300);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
