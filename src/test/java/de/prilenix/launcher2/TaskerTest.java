/*
 * Tests the TaskerSettings screen from both of its entries. In one, the launcher's menu starts it
 * for a result. In the other, it is started with the plug-in EDIT action, and its result bundle is
 * broadcast back as FIRE_SETTING. Each test begins with Clock and Notes installed, binding
 * allowed, and the launcher kept both as a controller and as an activity. The pick helper repeats
 * a user's edit: it clears one orientation box, ticks to-front and close, clicks the row with the
 * matching id, and finishes the screen so that its result can be read from the shadow.
 */
package de.prilenix.launcher2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 8 to 10: widget options, the Tasker/Locale plug-in, the imprint. */
@RunWith(RobolectricTestRunner.class)
public class TaskerTest
{
	/**
	 * These are the action and extra keys of the Locale/Tasker plug-in protocol. BUNDLE carries
	 * the chosen settings and BLURB the summary text for the host.
	 */
	static final String EDIT = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
	static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

	/**
	 * The controller is kept so that an intent started later can be delivered to the running
	 * launcher through newIntent.
	 */
	ActivityController<Launcher> home;
	Launcher launcher;

	@Before
	public void start() throws Exception
	{
		Host.install("Clock", null);
		Host.install("Notes", null);
		Host.widgetService().setAllowedToBindAppWidgets(true);
		home = Host.start();
		launcher = home.get();
	}

	/** Opens the settings screen, unticks one orientation, ticks the flags, picks the widget. */
	TaskerSettings pick(Intent intent, int uncheck, int widget_id)
	{
		// Builds a new screen on each call. setup takes it through create, start and resume, so
		// the list adapter is filled.
		TaskerSettings settings = Robolectric.buildActivity(TaskerSettings.class, intent).setup().get();
		((CheckBox) settings.findViewById(uncheck)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.taskersettingsCheckBoxToFront)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.taskersettingsCheckBoxClose)).setChecked(true);
		ListView list = settings.findViewById(R.id.taskersettingsListView);
		// Each row is built from the adapter and compared by its id text. The loop does not stop
		// at a match, so every row with that id gets clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			TextView id = row.findViewById(R.id.taskersettings_text_id);
			if (id.getText().toString().equals(String.valueOf(widget_id)))
			{
				row.findViewById(R.id.taskersettingsentry_onClick).performClick();
			}
		}
		// Robolectric's Back does not call finish(); a device does.
		settings.finish();
		return settings;
	}

	@Test
	public void optionsListPlacedWidgetsAndLauncherAppliesThePick() throws Exception
	{
		Widget clock = Host.pick(launcher, "Clock", 1);
		Host.pick(launcher, "Notes", 2);
		// One Back clears the selection left by the last pick before the options screen is opened.
		launcher.onBackPressed();
		launcher.menu.getChildAt(1).performClick();
		IntentForResult options = shadowOf(launcher).getNextStartedActivityForResult();
		// From the menu, the screen is started for a result, and this request code routes the
		// reply back to the launcher.
		assertEquals(Launcher.REQUEST_WIDGET_OPTIONS, options.requestCode);

		TaskerSettings settings = Robolectric.buildActivity(TaskerSettings.class, options.intent).setup().get();
		ListView list = settings.findViewById(R.id.taskersettingsListView);
		// Both placed widgets are listed, with Clock in row 0. Each row has a label, an icon and a
		// live host view.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Clock", ((TextView) row.findViewById(R.id.TaskerListadapterEntryLabelText)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.TaskerListadapterEntryImage)).getDrawable());
		assertTrue(((ViewGroup) row.findViewById(R.id.taskersettingsentryLinearLayoutHostview)).getChildAt(0) instanceof AppWidgetHostView);

		// A second screen is built from the same intent with the left box cleared. Afterwards
		// visible[1] is expected to be false, so checkbox_left controls slot 1.
		settings = pick(options.intent, R.id.checkbox_left, 1);
		// Feeds the screen's result code and intent to the launcher as an activity result for the
		// original request.
		shadowOf(launcher).receiveResult(options.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertFalse(clock.params.visible[1]);
		assertEquals(View.VISIBLE, clock.frame.getVisibility());
		// To-front was ticked, so the clock becomes the desktop's last child and is drawn above
		// Notes.
		assertSame(clock.frame, launcher.desktop.getChildAt(launcher.desktop.getChildCount() - 1));
		launcher.onBackPressed();
		// Close was ticked as well, so one Back now hides the clock.
		assertEquals(View.GONE, clock.frame.getVisibility());
	}

	@Test
	public void pluginBundleFiredByHostChangesTheWidget() throws Exception
	{
		Widget clock = Host.pick(launcher, "Clock", 1);
		// Started with the EDIT action, as a plug-in host would start it, with the portrait box
		// cleared.
		TaskerSettings settings = pick(new Intent(EDIT), R.id.checkbox_portrait, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		Bundle bundle = shadowOf(settings).getResultIntent().getBundleExtra(BUNDLE);
		String blurb = shadowOf(settings).getResultIntent().getStringExtra(BLURB);
		// The blurb starts with the widget label and the portrait value, which is false after the
		// box was cleared. The message argument prints the whole blurb if the check fails.
		assertTrue(blurb, blurb.startsWith("Clock\nPortrait/headfirst: false/true"));

		// Firing goes out as a broadcast. Idling the main looper lets the receiver run, and the
		// receiver starts an activity that is read next.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(BUNDLE, bundle));
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent is handed to the running launcher, and the asserts that follow check
		// that the bundle was applied there.
		home.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(View.GONE, clock.frame.getVisibility());
		// Slot 0 is portrait, the box that was cleared above.
		assertFalse(clock.params.visible[0]);
		assertTrue(clock.params.toFront);
		assertTrue(clock.params.closeable);
	}

	@Test
	public void settingsOnEmptyDesktopOpenAndBackCancels()
	{
		TaskerSettings settings = Robolectric.buildActivity(TaskerSettings.class, new Intent(EDIT)).setup().get();
		// No widget has been placed in this test, so the list is empty.
		assertEquals(0, ((ListView) settings.findViewById(R.id.taskersettingsListView)).getAdapter().getCount());
		settings.onBackPressed();
		settings.finish();
		// Back alone sets a canceled result, with "canceled" as its blurb.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		assertEquals("canceled", shadowOf(settings).getResultIntent().getStringExtra(BLURB));
	}

	@Test
	public void imprintShowsAppNameVersionPackageAndBuild()
	{
		launcher.menu.getChildAt(3).performClick();
		// The intent started by menu child 3 is reused to build the imprint activity.
		WebView imprint = Robolectric.buildActivity(WebView.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		// Handed over as a page: as URL data, "#" or "%" in it would cut it short.
		String page = shadowOf(imprint.myWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("Launcher2") && page.contains("Version 1.0 (build 1)") && page.contains("de.prilenix.launcher2"));
		assertFalse(page, page.contains("##"));
	}
}
