package de.prilenix.launcher2;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Full-screen list of installed widget providers; choosing one allocates and binds a new widget
 * id.
 */
public class Picker implements  AdapterView.OnItemClickListener
{
	Launcher launcher = Launcher.getInstance();
	AppWidgetManager widgetManager;
	AppWidgetHost widgetHost;
	List<AppWidgetProviderInfo> providerInfos;
	String[] indexMap;
	RelativeLayout container;
	Widget widget;
	ComponentName provider;
	ComponentName configure;
	LayoutInflater inflater = launcher.getLayoutInflater();
	View view;
	PickerListAdapter listAdapter;

	public Picker()
	{
		super();
		widgetHost = Launcher.widgetHost;
		widgetManager = AppWidgetManager.getInstance(launcher.getApplicationContext());
		// get all installed widget providers
		providerInfos = widgetManager.getInstalledProviders();
		// open a widgetPickerView (inflate)
		container = (RelativeLayout) launcher.findViewById(R.id.view_main);
		view = inflater.inflate(R.layout.picker, null, false);
		// The picker view is added over the main view and stays until remove() is called.
		container.addView(view);
		// get and inflate a ListView inside a pickerView
		indexMap = createMap();
		listAdapter = new PickerListAdapter(this, indexMap);
		ListView lv = (ListView) view.findViewById(R.id.pickerList);
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(this);
	}

	void remove ()
	{
		container.removeView(view);
	}

	/**
	 * Entries are "label|index" so sorting by label keeps the index into providerInfos; the index
	 * is read after the last "|", as a label may hold "|" too.
	 */
	String[] createMap()
	{
		// Sort the Widget by its Label
		String[] s = new String[providerInfos.size()];
		for (int i = 0; i < providerInfos.size(); i++)
		{
			s[i] = providerInfos.get(i).label + "|" + i;
		}
		Arrays.sort(s);
		return s;
	}

	// the providerInfos index of a createMap entry
	static int providerIndex(String entry)
	{
		return Integer.parseInt(entry.substring(entry.lastIndexOf('|') + 1));
	}

	@Override // implements AdapterView.OnItemClickListener
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		widget = launcher.selectedWidget = new Widget();
		// Index after the last "|" points back into the unsorted providerInfos list.
		int i = providerIndex(indexMap[position]);
		widget.providerInfo = providerInfos.get(i);
		widget.params.id = widgetHost.allocateAppWidgetId();
		// Binds directly when permitted; otherwise asks the user, and the result returns as
		// REQUEST_BIND_APPWIDGET.
		if (widgetManager.bindAppWidgetIdIfAllowed(widget.params.id, widget.providerInfo.provider))
		{
			launcher.widget_config();
		}
		else
		{
			Intent i2 = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
			i2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.params.id);
			i2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, widget.providerInfo.provider);
			launcher.startActivityForResult(i2, Launcher.REQUEST_BIND_APPWIDGET);
		}
	}
}
