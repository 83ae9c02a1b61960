/*
 * Tests placing, filtering, moving, resizing, closing and deleting widgets through the launcher's
 * picker and touch handling. Before each test, eight providers are installed: seven without a
 * configure activity, one of them with an empty label and one starting with a digit, plus Agenda
 * with a configure activity. Then binding is allowed and the launcher is started. The shown helper
 * reads labels back from the open picker's rows, and touch aims at a view's centre in window
 * coordinates, so the drag tests work from the positions where views are laid out.
 */
package de.prilenix.launcher2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3 to 6: add, filter, arrange, delete and close widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	Launcher launcher;

	@Before
	public void start() throws Exception
	{
		// Neither the empty label nor 9 Lives appears in the unfiltered list; 9 Lives shows only
		// under the last filter button.
		for (String label : new String[] {"Weather", "Clock", "Notes", "Ideas", "Umbrella", "9 Lives", ""})
		{
			Host.install(label, null);
		}
		Host.install("Agenda", "org.example.widgets.Configure");
		Host.widgetService().setAllowedToBindAppWidgets(true);
		launcher = Host.start().get();
	}

	/** The labels that the open picker shows, in list order. */
	List<String> shown()
	{
		// This needs the picker to be open, because otherwise the list lookup returns null.
		ListView list = launcher.findViewById(R.id.pickerList);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.config_entryTextView1);
			// Rows without this text view, or with empty text, are left out of the result.
			if (text != null && text.length() > 0)
			{
				labels.add(text.getText().toString());
			}
		}
		return labels;
	}

	@Test
	public void addPlacesPickedWidgetCentred() throws Exception
	{
		Widget w = Host.pick(launcher, "Clock", 7);
		assertNull(launcher.picker);
		assertSame(w.frame, launcher.desktop.getChildAt(0));
		// The widget is centred with integer halving, x = (screen px − frame width) / 2. For
		// example, a 481 px screen and a 200 px frame give 281 / 2 = 140.
		assertEquals((launcher.getPixel(launcher.configuration.screenWidthDp) - w.frame_param.width) / 2, w.frame.getX(), 0);
		assertEquals((launcher.getPixel(launcher.configuration.screenHeightDp) - w.frame_param.height) / 2, w.frame.getY(), 0);
		assertSame(w.hostView, w.frame.getChildAt(0));
		// Id 7, the one set to be allocated, is now bound to Clock in the widget manager.
		assertEquals("Clock", Launcher.widgetManager.getAppWidgetInfo(7).label);

		launcher.widget_picker(null);
		// The list is sorted by label, and the widget already placed is marked as in use.
		assertEquals(List.of("Agenda", "Clock (already in use)", "Ideas", "Notes", "Umbrella", "Weather"), shown());
		ListView list = launcher.findViewById(R.id.pickerList);
		// Row 1 is Clock's row, and it still carries the provider image.
		ImageView image = list.getAdapter().getView(1, null, list).findViewById(R.id.widgetpickerentryImage);
		assertNotNull(image.getDrawable());
	}

	@Test
	public void refusedBindAndConfigureActivityPlaceOnlyOnOk() throws Exception
	{
		Host.widgetService().setAllowedToBindAppWidgets(false);
		// With binding refused, nothing is placed yet, so pick returns null and the launcher asks
		// for permission instead.
		assertNull(Host.pick(launcher, "Clock", 3));
		IntentForResult bind = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
		assertEquals(Launcher.REQUEST_BIND_APPWIDGET, bind.requestCode);
		assertEquals(3, bind.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		shadowOf(launcher).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
		// A canceled bind places nothing.
		assertTrue(launcher.widgetList.isEmpty());
		// The id is bound on the service before OK is delivered, as the system dialog would do, so
		// the launcher finds id 3 bound.
		Host.widgetService().bindAppWidgetId(3, bind.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
		shadowOf(launcher).receiveResult(bind.intent, Activity.RESULT_OK, new Intent());
		assertEquals("Clock", launcher.widgetList.get(3).providerInfo.label);
		assertNull(launcher.picker);

		Host.widgetService().setAllowedToBindAppWidgets(true);
		// Agenda has a configure activity, so even with binding allowed the widget waits for that
		// activity's result.
		assertNull(Host.pick(launcher, "Agenda", 4));
		IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.intent.getAction());
		assertEquals("org.example.widgets.Configure", configure.intent.getComponent().getClassName());
		assertEquals(Launcher.REQUEST_CREATE_APPWIDGET, configure.requestCode);
		assertEquals(4, configure.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		shadowOf(launcher).receiveResult(configure.intent, Activity.RESULT_CANCELED, null);
		// After a canceled configure, id 4 has no widget. A later OK on the same intent still
		// places it.
		assertNull(launcher.widgetList.get(4));
		shadowOf(launcher).receiveResult(configure.intent, Activity.RESULT_OK, new Intent());
		assertEquals("Agenda", launcher.widgetList.get(4).providerInfo.label);
	}

	@Test
	public void filterButtonsShowOnlyTheirLetters()
	{
		launcher.widget_picker(null);
		// The row of filter buttons is the first child of the picker view, and each button is
		// clicked by index.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) launcher.picker.view).getChildAt(0);
		// Each row lists the labels that one button should leave in the list. The empty label
		// belongs to no button.
		String[][] expected = {{"Agenda", "Clock"}, {"Ideas"}, {"Notes"}, {"Umbrella", "Weather"}, {"9 Lives"}};
		for (int i = 0; i < expected.length; i++)
		{
			buttons.getChildAt(i).performClick();
			assertEquals(List.of(expected[i]), shown());
		}
	}

	/** Touches the centre of a view in window coordinates. */
	void touch(View v, int action, int dx, int dy)
	{
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// dx and dy shift the point away from the centre. Half sizes are divided as integers, so a
		// 41 px wide view gives 20.
		Host.touch(launcher, action, at[0] + v.getWidth() / 2 + dx, at[1] + v.getHeight() / 2 + dy);
	}

	@Test
	public void longPressSelectsAndDragMovesOrResizes() throws Exception
	{
		Widget w = Host.pick(launcher, "Clock", 1);
		launcher.onBackPressed();
		// The point is 100 px inside the frame, with getPixel(25) added to y, so that it lands on
		// the frame in window coordinates.
		float x = w.frame.getX() + 100, y = w.frame.getY() + 100 + launcher.getPixel(25);
		Host.longPress(launcher, x, y);
		// While widget_lock is on, a long press selects nothing.
		assertNull(launcher.selectedWidget);

		// Clears the lock, so the same long press now selects the widget and shows its red frame.
		launcher.menu_widget_lock.performClick();
		Host.longPress(launcher, x, y);
		assertSame(w, launcher.selectedWidget);
		assertEquals(View.VISIBLE, w.frame_red.getVisibility());
		// UP ends the long press, so the next DOWN starts a new gesture.
		Host.touch(launcher, MotionEvent.ACTION_UP, x, y);

		float x1 = w.frame.getX(), y1 = w.frame.getY();
		Host.touch(launcher, MotionEvent.ACTION_DOWN, x, y);
		// A MOVE at the DOWN point comes first, then the real offset. The widget moves by the
		// difference, 30 by 20, and that move is stored in params for this orientation.
		Host.touch(launcher, MotionEvent.ACTION_MOVE, x, y);
		Host.touch(launcher, MotionEvent.ACTION_MOVE, x + 30, y + 20);
		Host.touch(launcher, MotionEvent.ACTION_UP, x + 30, y + 20);
		assertEquals(x1 + 30, w.params.x1[launcher.orientation], 0);
		assertEquals(y1 + 20, w.frame.getY(), 0);

		// Idles the main looper before the resize handle's window position is read.
		shadowOf(Looper.getMainLooper()).idle();
		View resize = w.frame.findViewById(R.id.widget_frame_resize);
		int width = w.frame_param.width, height = w.frame_param.height;
		touch(resize, MotionEvent.ACTION_DOWN, 0, 0);
		touch(resize, MotionEvent.ACTION_MOVE, 0, 0);
		touch(resize, MotionEvent.ACTION_MOVE, 40, 30);
		touch(resize, MotionEvent.ACTION_UP, 40, 30);
		// The size grows by the drag offset, 40 by 30, while x stays where the move left it.
		assertEquals(width + 40, w.params.width[launcher.orientation]);
		assertEquals(height + 30, w.params.height[launcher.orientation]);
		assertEquals(x1 + 30, w.frame.getX(), 0);
	}

	@Test
	public void closeHidesForThisOrientationAndDeleteRemoves() throws Exception
	{
		Widget clock = Host.pick(launcher, "Clock", 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A DOWN on close is enough. It hides the frame for this orientation only, and the next
		// slot, (orientation + 1) % 4, stays visible.
		touch(clock.frame.findViewById(R.id.widget_frame_close), MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(View.GONE, clock.frame.getVisibility());
		assertFalse(clock.params.visible[launcher.orientation]);
		assertTrue(clock.params.visible[(launcher.orientation + 1) % 4]);
		assertEquals("with tasker you can make it visible again", ShadowToast.getTextOfLatestToast());

		Widget notes = Host.pick(launcher, "Notes", 2);
		shadowOf(Looper.getMainLooper()).idle();
		// A DOWN on delete removes Notes from widgetList and from the desktop and clears the
		// selection, while the closed clock stays listed.
		touch(notes.frame.findViewById(R.id.widget_frame_delete), MotionEvent.ACTION_DOWN, 0, 0);
		assertNull(launcher.widgetList.get(2));
		assertEquals(-1, launcher.desktop.indexOfChild(notes.frame));
		assertNull(launcher.selectedWidget);
		assertSame(clock, launcher.widgetList.get(1));
	}
}
