package de.prilenix.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Lists hosted widgets for the settings screen; each entry string is a widget id.
 */
public class TaskerListAdapter extends ArrayAdapter<String>
{
	TaskerSettings settings;
	String[] indexMap;
	static Launcher launcher;
		
	public TaskerListAdapter( TaskerSettings s, String[] indexMap )
	{
		super(s.getApplicationContext(),R.layout.picker_entry,indexMap);
		this.settings = s;
		this.indexMap = indexMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.tasker_entry, parent, false);
		try
		{
			int widget_id = Integer.parseInt(indexMap[position]);
			// get corresponding widget
			Widget w = launcher.widgetList.get(widget_id);
			AppWidgetProviderInfo awpi = w.providerInfo;
			// add label to entry
			TextView textView = (TextView) view.findViewById(R.id.TaskerListadapterEntryLabelText);
			textView.setText(awpi.label);
			// add icon to entry
			ImageView imageView = (ImageView) view.findViewById(R.id.TaskerListadapterEntryImage);
			Drawable image = awpi.loadIcon
					                 ( launcher.getApplicationContext()
					                 , launcher.configuration.densityDpi
					                 );
			imageView.setImageDrawable(image);
			// add onclick
			RelativeLayout clickview = (RelativeLayout) view.findViewById(R.id.taskersettingsentry_onClick);
			// fill the widget_id in textview => will be read on click
			TextView w_id = (TextView) clickview.findViewById(R.id.taskersettings_text_id);
			w_id.setText(String.valueOf(widget_id));
			clickview.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					TextView tv = (TextView) view.findViewById(R.id.taskersettings_text_id);
					// The text was written with String.valueOf, so the cast to String and parse
					// round-trip the id.
					int widget_id = Integer.parseInt((String) tv.getText());
					settings.itemClicked(widget_id);
				}
			});
			// show the widget's initial layout in the row
			LinearLayout hostview = (LinearLayout) view.findViewById(R.id.taskersettingsentryLinearLayoutHostview);
			// A view of its own, using the TaskerSettings context and not registered with the
			// host, which keeps one view per id: the launcher's view keeps its updates.
			AppWidgetHostView preview = new AppWidgetHostView(TaskerSettings.context);
			preview.setAppWidget(widget_id, awpi);
			hostview.addView(preview);
			preview.updateAppWidget(null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return view;
	}
}
