/*
 * Drives a fresh launcher in each test through Host, then acts on it by clicking menu children by
 * position, pressing Back or firing Tasker-style intents, and checks its public fields and views.
 * The before step installs one Clock provider and allows binding, so Host.pick can place a widget
 * at once. The menu is reached by child index, so these tests depend on the order of its children:
 * child 0 opens the picker, child 1 starts TaskerSettings and child 3 starts the WebView imprint.
 */
package de.prilenix.launcher2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1, 2 and 7: the start and its menu, Back, the desktop kept across a stop. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	@Before
	public void providers()
	{
		// Clock is the only provider here, and pick finds it by its label prefix in the picker's
		// indexMap.
		Host.install("Clock", null);
		// Without this, picking starts a bind request instead of placing the widget, as the
		// refused-bind test in WidgetTest shows.
		Host.widgetService().setAllowedToBindAppWidgets(true);
	}

	@Test
	public void startShowsDesktopAndMenuJoinedToHandlers() throws Exception
	{
		Launcher launcher = Host.start().get();
		ViewGroup menu = launcher.findViewById(R.id.view_menu);
		assertNotNull(launcher.findViewById(R.id.view_desktop));
		assertEquals(View.VISIBLE, menu.getVisibility());
		CheckBox lock = launcher.findViewById(R.id.view_widget_lock);
		// The lock starts checked, and one click clears widget_lock.
		assertTrue(lock.isChecked());
		lock.performClick();
		assertFalse(launcher.widget_lock);
		menu.getChildAt(0).performClick();
		assertNotNull(launcher.picker);
		menu.getChildAt(1).performClick();
		// Each started activity is read back from the shadow's queue, so every click is checked
		// before the next one.
		assertEquals(TaskerSettings.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		menu.getChildAt(3).performClick();
		assertEquals(WebView.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backStepsOutOfOneStatePerPress() throws Exception
	{
		Launcher launcher = Host.start().get();
		Widget w = Host.pick(launcher, "Clock", 1);
		assertNull(launcher.picker);
		assertSame(w, launcher.selectedWidget);
		// p1 holds the picked widget's id, 1.
		launcher.onTaskerFireSetting(new Intent().putExtra("p1", 1).putExtra("p4", true));
		// Each press undoes one state, in this order: the selection and its red frame, then this
		// widget for the current orientation, then the menu is shown, and then it is hidden again.
		launcher.onBackPressed();
		assertNull(launcher.selectedWidget);
		assertEquals(View.GONE, w.frame_red.getVisibility());
		launcher.onBackPressed();
		assertEquals(View.GONE, w.frame.getVisibility());
		assertFalse(w.params.visible[launcher.orientation]);
		launcher.onBackPressed();
		assertEquals(View.VISIBLE, launcher.menu.getVisibility());
		launcher.onBackPressed();
		assertEquals(View.GONE, launcher.menu.getVisibility());
		// Opens the picker with a null view. Back then removes the picker list and leaves the menu
		// shown.
		launcher.widget_picker(null);
		launcher.onBackPressed();
		assertNull(launcher.picker);
		assertNull(launcher.findViewById(R.id.pickerList));
		assertEquals(View.VISIBLE, launcher.menu.getVisibility());
	}

	@Test
	public void desktopIsKeptAcrossStopAndStart() throws Exception
	{
		ActivityController<Launcher> first = Host.start();
		Widget w = Host.pick(first.get(), "Clock", 1);
		// p1 names widget 1, and after the restart the asserts expect toFront true and visible[1]
		// false.
		first.get().onTaskerFireSetting(new Intent().putExtra("p1", 1).putExtra("p5", true).putExtra("v1", false));
		// Written on params alone, so the restored frame width of 150 shows that the saved state
		// comes from params.
		w.params.width[0] = 150;
		// Pause and stop come before the second start, which reads the desktop back into new
		// Widget objects.
		first.pause().stop();

		Launcher second = Host.start().get();
		Widget restored = second.widgetList.get(1);
		// The restore builds its own params instead of reusing the first activity's object.
		assertNotSame(w.params, restored.params);
		assertEquals(w.params.x1[0], restored.frame.getX(), 0);
		assertEquals(w.params.y1[0], restored.frame.getY(), 0);
		assertEquals(150, restored.frame_param.width);
		assertTrue(restored.params.toFront);
		assertFalse(restored.params.visible[1]);
		assertEquals("Clock", restored.providerInfo.label);
	}
}
