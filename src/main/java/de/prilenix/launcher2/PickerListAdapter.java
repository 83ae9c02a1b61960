/*
 * Supplies the picker's rows from Picker's sorted "label|index" entries, mapping each back through
 * providerIndex to its AppWidgetProviderInfo. A row is drawn only when the lowercased first letter
 * of its label appears in filter; otherwise a 1x1 empty View takes its place. Rows for providers
 * whose class already has a widget in Launcher.widgetList get an "already in use" suffix. Each row
 * shows the provider's preview image, or its icon when there is none.
 */
package de.prilenix.launcher2;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class PickerListAdapter extends ArrayAdapter<String>
{
	Picker picker;
	String[] indexMap;
	int maxHeight = 150;
	LayoutInflater inflater;
	/**
	 * Default accepts every lowercase letter plus the umlauts and sharp s; Launcher.widgetfilter
	 * replaces it.
	 */
	String filter = "abcdefghijklmnopqrstuvwxyz\u00f6\u00e4\u00fc\u00df";  // filter "" means no widget will be displayed
	static Launcher launcher;

	public PickerListAdapter(Picker picker, String[] indexMap)
	{
		super(picker.launcher.getApplicationContext(),R.layout.picker_entry,indexMap);
		inflater = LayoutInflater.from(getContext());
		this.picker = picker;
		this.indexMap = indexMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.picker_entry, parent, false);
		try
		{
			int widgetInfoIndex = Picker.providerIndex(indexMap[position]);
			AppWidgetProviderInfo awpi = picker.providerInfos.get(widgetInfoIndex);
			// "Clock" gives "c", which the default filter accepts; a label starting with a digit
			// is hidden under every filter; an empty label throws and the row stays unfilled.
			String firstchar = awpi.label.substring(0, 1).toLowerCase();
			if (filter.indexOf(firstchar) >= 0)
			{
				TextView textView = (TextView) view.findViewById(R.id.config_entryTextView1);
				textView.setText(awpi.label);
				for (int widget_id : launcher.widgetList.keySet())
				{
					Widget w = launcher.widgetList.get(widget_id);
					// Only class names are compared, so any placed widget from the same provider
					// class marks this row.
					if (w.providerInfo.provider.getClassName().equals(awpi.provider.getClassName()))
					{
						textView.setText(awpi.label + " (already in use)");
						break;
					}
				}
				ImageView imageView = (ImageView) view.findViewById(R.id.widgetpickerentryImage);
				// Load PreviewImage, fall back to the icon
				Drawable image = awpi.loadPreviewImage
						                 ( picker.launcher.getApplicationContext()
						                 , picker.launcher.configuration.densityDpi
						                 );
				if (image == null)
				{
					image = awpi.loadIcon
							        ( picker.launcher.getApplicationContext()
							        , picker.launcher.configuration.densityDpi
							        );
				}
				imageView.setImageDrawable(image);
			}
			else
			{
				// A 1x1 placeholder keeps the list position but shows nothing.
				view = new View(launcher.getApplicationContext());
				view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return view;
	}
}
