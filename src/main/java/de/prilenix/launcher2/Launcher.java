/*
 * Hosts app widgets on the desktop RelativeLayout and keeps their layout between runs. onCreate
 * stores this activity in static fields of the other classes, reads the saved WidgetParams map
 * from a private file and builds a Widget for each saved id; onStop writes the map back from
 * widgetList. A touch held for 500 ms with the lock off selects the widget under the finger, and
 * later move and up events go to that widget. A new widget goes through Picker, then binding, then
 * the optional configure activity, and insert_selected runs once the results come back.
 * Locale/Tasker intents arriving in onNewIntent or onActivityResult update one widget's params.
 */
package de.prilenix.launcher2;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Launcher extends Activity
{
	static final int REQUEST_BIND_APPWIDGET = 11;
	static final int REQUEST_CREATE_APPWIDGET = 5;
	static final int REQUEST_WIDGET_OPTIONS = 50;
	/**
	 * Id of this AppWidgetHost; the widget ids it allocates belong to this host.
	 */
	static final int HOST_ID = 1960101602;
	/**
	 * Name of the file in app-private storage that loadWidgetMap reads and saveWidgetMap
	 * overwrites.
	 */
	static final String KEY_FILENAME = "widgets";

	final int NOTIFY_ID = 12345;
	/**
	 * Milliseconds a touch must be held before CheckLongClick runs.
	 */
	final int LONG_CLICK_TIME = 500;
	final String KEY_WIDGET_ADD = "WIDGET_ADD";
	static AppWidgetHost widgetHost;
	static AppWidgetManager widgetManager;
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	static Launcher instance;
	/**
	 * Holds the map read from disk and is rebuilt from widgetList on save; widgetList, keyed by
	 * app widget id, is what touch lookup and settings intents search.
	 */
	HashMap<Integer, WidgetParams> widgetMap;
	ArrayList<Widget> closebuffer = new ArrayList<Widget>();
	HashMap<Integer, Widget> widgetList = new HashMap<Integer, Widget>();
	LinearLayout menu; // popup menu with buttons
	RelativeLayout desktop;
	Widget selectedWidget;
	DisplayMetrics displayMetrics;
	int orientation;
	Picker picker;
	/**
	 * Starts locked, so long press selects nothing until widget_lock(View) flips this flag.
	 */
	boolean widget_lock = true;
	// for long click action
	Timer timer = new Timer();
	MotionEvent motionEvent;
	/**
	 * Coordinates of the last ACTION_DOWN, compared with the latest event by CheckLongClick.
	 */
	float motionEventX0, motionEventY0;
	CheckBox menu_widget_lock;
	static final String DOC_IMPRESSUM = "impressum.html";
	Configuration configuration;

	// get the running Launcher instance
	static Launcher getInstance()
	{
		return Launcher.instance;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		// Saving on every stop matters because onDestroy does not persist anything.
		saveWidgetMap();
		// onStart starts listening again.
		widgetHost.stopListening();
		super.onStop();
	}

	// compute density pixels
	public int getPixel(int dp)
	{
		// For example, 25 dp at density 1.5 is 37.5, which rounds to 38 px.
		return Math.round(dp * displayMetrics.density);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			Launcher.instance = this;
			setContentView(R.layout.main);
			configuration = this.getResources().getConfiguration(); 
			// display metrics for dp to pixel conversion
		    displayMetrics = getApplicationContext().getResources() .getDisplayMetrics();
		    // get view handles
		    desktop = ((RelativeLayout) findViewById(R.id.view_desktop));
		    menu = (LinearLayout) findViewById(R.id.view_menu);
		    menu_widget_lock = ((CheckBox) findViewById(R.id.view_widget_lock));
		    // android widget structures
			widgetHost	= new AppWidgetHost(getApplicationContext(), HOST_ID);
			widgetManager = AppWidgetManager.getInstance(getApplicationContext());
		    // add informations where are needed (static reference)
			orientation = getWindowManager().getDefaultDisplay().getOrientation();
			// These static references are filled in before initWidgets constructs any Widget.
			Widget.launcher = this;
			Widget.desktop = desktop;
			PickerListAdapter.launcher = this;
			TaskerSettings.launcher = this;
			TaskerListAdapter.launcher = this;
			TaskerReceiver.launcher = this;
			// load configuration and set up widgets
			loadWidgetMap();
			initWidgets();
			// set up menu
			onBackPressed();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected void onStart()
	{
		super.onStart();
		// Paired with stopListening in onStop, so the host receives widget updates only while the
		// activity is started.
		widgetHost.startListening();
	}

	public boolean dispatchTouchEvent(MotionEvent e)
	{
		// While the picker is open, touches skip the long-click timer and selection handling.
		if (picker != null)
		{
			return super.dispatchTouchEvent(e);
		}

		motionEvent = e;

		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				motionEventX0 = e.getX();
				motionEventY0 = e.getY();
				// A fresh Timer for each press, because a cancelled java.util.Timer cannot
				// schedule new tasks.
				timer = new Timer();
				timer.schedule(new CheckLongClick(), LONG_CLICK_TIME);
				break;
			case MotionEvent.ACTION_UP:
				// Lifting within 500 ms cancels CheckLongClick, so a short tap never selects.
				timer.cancel();
				timer.purge();
				if (selectedWidget != null)
				{
					// The up event is consumed only when the selected widget is moving or
					// resizing.
					switch (selectedWidget.action)
					{
						case Widget.ACTION_MOVE:
						case Widget.ACTION_RESIZE:
							selectedWidget.action_up();
							return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (selectedWidget != null)
				{
					selectedWidget.action_move();
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(e);
	}

	/**
	 * Runs on the Timer thread; only the lock check happens there, and all view work is posted to
	 * the UI thread.
	 */
	class CheckLongClick extends TimerTask
	{
		public void run()
		{
			if (widget_lock)
			{
				return;
			}
			Launcher.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Launcher launcher = Launcher.getInstance(); // Get a local handle for fast access
					MotionEvent e = launcher.motionEvent;
					// Only vertical drift is checked: a press at y=100 now at y=140 drifts 40 px,
					// which is more than 30, so nothing is selected.
					if (Math.abs(e.getY() - launcher.motionEventY0) > 30)
					{
						return; // do nothing on movement
					}
					Widget w = launcher.getWidget(e);
					// Pressing the widget already selected does nothing; a long press on empty
					// space deselects, because w is null.
					if (launcher.selectedWidget != w)
					{
						// Start SELECT ACTION
						if (launcher.selectedWidget != null)
						{
							launcher.selectedWidget.frame_red.setVisibility(View.GONE);
						}
						launcher.selectedWidget = w;
						if (w != null)
						{
							w.frame_red.setVisibility(View.VISIBLE);
							w.frame.bringToFront();
							w.action = Widget.ACTION_MOVE;
						}
						return;
					}
				}
			});
		}
	}

	protected void onNewIntent(Intent i)
	{
		super.onNewIntent(i);
		String action = i.getAction();
		// Only the Locale fire-setting action, as forwarded by TaskerReceiver, is acted on.
		if (action.equals("com.twofortyfouram.locale.intent.action.FIRE_SETTING"))
		{
			onTaskerFireSetting(i);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent i)
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, i);
			// A cancelled bind or configure result is ignored, so the widget is not inserted.
			if (resultCode != RESULT_CANCELED)
			{
				switch(requestCode)
				{
					case Launcher.REQUEST_WIDGET_OPTIONS:
						// The settings result is read with the same extras as a fire intent.
						onTaskerFireSetting(i);
						break;
					case Launcher.REQUEST_BIND_APPWIDGET:
						widget_config();
						break;
					case Launcher.REQUEST_CREATE_APPWIDGET:
						selectedWidget.insert_selected();
						break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void initWidgets()
	{
		for (int wid: widgetMap.keySet())
		{
			new Widget(wid);
		}
	}

	public void onBackPressed()
	{
		// Each press undoes one level, in this order: picker, then selection, then one hidden
		// widget, then the menu toggle.
		if (picker != null)
		{
			picker.remove();
			picker = null;
		}
		else if (selectedWidget != null)
		{
			selectedWidget.frame_red.setVisibility(View.GONE);
			selectedWidget = null;
		}
		else if (closebuffer.size() > 0)
		{
			// The body returns after its first element, so each press hides one buffered widget.
			for (int i = 0; i < closebuffer.size(); i++)
			{
				Widget w = closebuffer.get(i);
				w.frame.setVisibility(View.GONE);
				// Visibility is stored per rotation, so the widget stays visible in the other
				// orientations.
				w.params.visible[orientation] = false;
				closebuffer.remove(w);
				return;
			}
		}
		else
		{
			menu_widget_lock.setChecked(widget_lock);
			if (menu.getVisibility() != View.VISIBLE)
			{
				menu.setVisibility(View.VISIBLE);
			}
			else
			{
				menu.setVisibility(View.GONE);
			}
		}
	}

	Widget getWidget(MotionEvent e)
	{
		// iterate through all widgets to find widget which was ACTION_DOWN
		for (int i = desktop.getChildCount(); i > 0; i--)
		{
			RelativeLayout rl = (RelativeLayout) desktop.getChildAt(i - 1);
			if (rl.isShown())
			{
				if (is_inside (e,rl))
				{
					// A hit frame is matched back to its Widget by a linear search of widgetList.
					for (int widget_id : widgetList.keySet())
					{
						Widget w = widgetList.get(widget_id);
						if (w.frame.equals(rl))
						{
							return w;
						}
					}
				}
			}
		}
		return null;
	}

	boolean is_inside (MotionEvent e, RelativeLayout rl)
	{
		ViewGroup.LayoutParams rel = rl.getLayoutParams();
		float x = e.getX();
		// The touch y is shifted up by 25 dp before comparing: at density 2, y=250 is tested as
		// 200.
		float y = e.getY() - Launcher.this.getPixel(25);
		if (x < rl.getX()) return false;
		if (y < rl.getY()) return false;
		if (x > rl.getX() + rel.width) return false;
		if (y > rl.getY() + rel.height) return false;
		return true;
	}

	void loadWidgetMap()
	{
		// The map starts empty, so a missing or unreadable file leaves an empty map and not null.
		widgetMap = new HashMap<Integer, WidgetParams>();
		try (FileInputStream fis = getApplicationContext().openFileInput(KEY_FILENAME);
		     ObjectInputStream ois = new ObjectInputStream(fis))
		{
			widgetMap = (HashMap<Integer, WidgetParams>) ois.readObject();
		}
		catch (Exception ex_ignored)
		{
		}
	}

	void saveWidgetMap()
	{
		// The map is rebuilt only from widgetList, so ids no longer there drop out of the saved
		// file.
		widgetMap = new HashMap<Integer, WidgetParams>();
		try
		{
			for (int widget_id: widgetList.keySet())
			{
				Widget w = widgetList.get(widget_id);
				widgetMap.put(widget_id, w.params);
			}
			FileOutputStream fos = getApplicationContext().openFileOutput(KEY_FILENAME, MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(widgetMap);
			oos.close();
			fos.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void onTaskerFireSetting(Intent i)
	{
		// A missing id defaults to 0, which matches no widget unless one has id 0, and then
		// nothing changes.
		int widget_id = i.getIntExtra(TaskerSettings.KEY_WIDGET_ID, 0);
		Widget w = widgetList.get(widget_id);
		if (w != null)
		{
			w.params.closeable = i.getBooleanExtra(TaskerSettings.KEY_WIDGET_close, false);
			w.params.toFront = i.getBooleanExtra(TaskerSettings.KEY_WIDGET_Front, false);
			// Missing visibility extras default to visible; closeable and toFront default to
			// false.
			w.params.visible[0] = i.getBooleanExtra(TaskerSettings.KEY_WIDGET_V0, true);
			w.params.visible[1] = i.getBooleanExtra(TaskerSettings.KEY_WIDGET_V1, true);
			w.params.visible[2] = i.getBooleanExtra(TaskerSettings.KEY_WIDGET_V2, true);
			w.params.visible[3] = i.getBooleanExtra(TaskerSettings.KEY_WIDGET_V3, true);
			w.show();
		}
	}

	// **************************************** Picker
	public void widgetfilter_1(View v)
	{
		widgetfilter("abcdefg");
	}

	public void widgetfilter_2(View v)
	{
		widgetfilter("hijklm");
	}

	public void widgetfilter_3(View v)
	{
		widgetfilter("nopqrst");
	}

	public void widgetfilter_4(View v)
	{
		widgetfilter("uvwxyz\u00f6\u00e4\u00fc");
	}

	public void widgetfilter(View v)
	{
		// The radio button's label text serves as the set of accepted first letters.
		CharSequence cs = ((RadioButton) v).getText();
		widgetfilter(cs.toString());
	}

	public void widgetfilter(String filter)
	{
		// Requires an open picker; notifyDataSetChanged makes getView run again with the new
		// filter.
		picker.listAdapter.filter = filter;
		picker.listAdapter.notifyDataSetChanged();
	}

	public void widget_picker(View v)
	{
		// Closes the menu, or whatever level is open, before Picker adds its view on top.
		onBackPressed();
		picker = new Picker();
	}

	// **************************************** Settings
	public void widget_options(View v)
	{
		onBackPressed();
		Intent i = new Intent(this, TaskerSettings.class);
		startActivityForResult(i, REQUEST_WIDGET_OPTIONS);
	}

	public void widget_lock(View v)
	{
		onBackPressed();
		widget_lock = !widget_lock; 
		return;
	}

	// ****************************************	
	public void imprint(View v)
	{
		Intent i = new Intent(getApplicationContext(), WebView.class);
		i.putExtra(WebView.HTML_DOCUMENT_NAME, DOC_IMPRESSUM);
		startActivity(i);
	}

	public void widget_config()
	{
		try
		{
			// IF widget needs configuration write intent
			// OTHERWISE the widget added now
			if (selectedWidget.providerInfo.configure == null)
			{
				selectedWidget.insert_selected();
			}
			else
			{
				// Start Configuration Activity and wait for result
				Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				i.setComponent(selectedWidget.providerInfo.configure);
				// selectedWidget is the Widget that Picker.onItemClick stored just before binding.
				i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, selectedWidget.params.id);
				i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, selectedWidget.providerInfo.provider);
				startActivityForResult(i, REQUEST_CREATE_APPWIDGET);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
