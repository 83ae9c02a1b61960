/*
 * Lists the launcher's widgets and returns the chosen one's settings to a plug-in host as a
 * result. onCreate builds indexMap from the static launcher's widgetList and hands it to the list
 * adapter, so launcher must be set before the activity starts. A row click runs itemClicked, which
 * writes the widget id and the six checkbox states into the result intent's extras and copies them
 * into bundle. Every exit goes through finish, which adds bundle and the status text under the
 * host's BUNDLE and BLURB keys and sets the result; back sets the result to canceled first.
 */
package de.prilenix.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

public class TaskerSettings extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Extra keys for the four orientation checkboxes; itemClicked writes one boolean under each.
	 */
	static final String KEY_WIDGET_V0 = "v0";	// portrait
	static final String KEY_WIDGET_V1 = "v1";	// landscape left
	static final String KEY_WIDGET_V2 = "v2";	// headfirst
	static final String KEY_WIDGET_V3 = "v3";	// landscape right

	static final String KEY_WIDGET_ID = "p1";

	static final String KEY_WIDGET_close = "p4";
	static final String KEY_WIDGET_Front = "p5";


	/**
	 * Static, and read by createMap and itemClicked with no null check, so it must be assigned
	 * before this activity is created.
	 */
	static Launcher launcher;
	static Context context;

    TaskerListAdapter listAdapter;

    /**
     * Widget ids as text in list row order; onItemClick parses the entry at the clicked position.
     */
    String[] indexMap;

	/**
	 * Result intent: itemClicked fills its extras, and finish adds bundle and blurb and passes it
	 * to setResult.
	 */
	Intent intent = new Intent();
	Widget widget;
	/**
	 * Stays RESULT_OK unless back is pressed or finish fails to add its extras.
	 */
	int resultCode = RESULT_OK;

    /**
     * Blurb text for the result; it stays empty until a row is clicked or back is pressed.
     */
    String status = "";
	Bundle bundle = new Bundle();


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tasker);

		// The map is built before the adapter because the adapter is given it.
		indexMap = createMap();
		listAdapter = new TaskerListAdapter(this, indexMap);
		context = getApplicationContext();

		ListView lv = (ListView) findViewById(R.id.taskersettingsListView);
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(this);

		// All four orientation boxes start checked; the to-front and close boxes keep their layout
		// state.
		CheckBox checkboxHeadfirst = ((CheckBox) findViewById(R.id.checkbox_headfirst));
		checkboxHeadfirst.setChecked(true);
		CheckBox checkboxPortrait = ((CheckBox) findViewById(R.id.checkbox_portrait));
		checkboxPortrait.setChecked(true);
		CheckBox checkboxLeft = ((CheckBox) findViewById(R.id.checkbox_left));
		checkboxLeft.setChecked(true);
		CheckBox checkboxRight = ((CheckBox) findViewById(R.id.checkbox_right));
		checkboxRight.setChecked(true);
	}


	/**
	 * Opens the WebView activity, which loads the asset named by doc_name.
	 */
	void show_html_doc(String doc_name)
	{
		Intent intent = new Intent(getApplicationContext(), de.prilenix.launcher2.WebView.class);
		intent.putExtra(WebView.HTML_DOCUMENT_NAME, doc_name);
		startActivity(intent);
	};


    /**
     * Builds the list of widget ids, in widgetList key order, that the list rows map back to by
     * position.
     */
    String[] createMap()
    {
    	String map = "";
    	for (Integer widget_id : launcher.widgetList.keySet())
        {
			map += ";" + widget_id;
        }
		// The map starts with ";" so substring(1) drops it, e.g. ids 3 and 7 give ";3;7" and then
		// {"3","7"}. With no widget the list is empty.
		return map.isEmpty() ? new String[0] : map.substring(1).split(";");
    }

    @Override
    public void onBackPressed()
    {
    	// Set before super.onBackPressed, whose finish sends the status and result code.
    	status = "canceled";
    	resultCode = RESULT_CANCELED;
    	super.onBackPressed();
    }

    /**
     * Handles a row pick for widget w_id, which comes from createMap and so is a key of
     * widgetList.
     */
    public void itemClicked(int w_id)
    {
    	widget = launcher.widgetList.get(w_id);
    	status = widget.providerInfo.label;

		// The orientation boxes are looked up inside the edit panel, the two option boxes in the
		// whole layout.
		View v = findViewById(R.id.settings_edit_panel);
		CheckBox checkboxPortrait = (CheckBox) v.findViewById(R.id.checkbox_portrait);
		CheckBox checkboxLeft = (CheckBox) v.findViewById(R.id.checkbox_left);
		CheckBox checkboxHeadfirst = (CheckBox) v.findViewById(R.id.checkbox_headfirst);
		CheckBox checkboxRight = (CheckBox) v.findViewById(R.id.checkbox_right);
		CheckBox checkboxToFront = (CheckBox) findViewById(R.id.taskersettingsCheckBoxToFront);
		CheckBox checkboxClose = (CheckBox) findViewById(R.id.taskersettingsCheckBoxClose);

		status += "\nPortrait/headfirst: "+checkboxPortrait.isChecked()+"/"+checkboxHeadfirst.isChecked();
		status += "\nLandscape left/reight: "+checkboxLeft.isChecked()+"/"+checkboxRight.isChecked();
		status += "\nto front: "+checkboxToFront.isChecked();
		status += "\nback to close: "+checkboxClose.isChecked();

		// The widget's own params id is sent, so the result names the widget that was picked.
		intent.putExtra(KEY_WIDGET_ID, widget.params.id);
		intent.putExtra(KEY_WIDGET_V0, checkboxPortrait.isChecked());
		intent.putExtra(KEY_WIDGET_V1, checkboxLeft.isChecked());
		intent.putExtra(KEY_WIDGET_V2, checkboxHeadfirst.isChecked());
		intent.putExtra(KEY_WIDGET_V3, checkboxRight.isChecked());
		intent.putExtra(KEY_WIDGET_close, checkboxClose.isChecked());
		intent.putExtra(KEY_WIDGET_Front, checkboxToFront.isChecked());
		// The plug-in host keeps only the bundle and sends it back with FIRE_SETTING.
		bundle.putAll(intent.getExtras());

		// skip our own onBackPressed so the status blurb is kept
		super.onBackPressed();
    }

   @Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id)
   {
    	// Position indexes indexMap, e.g. row 1 of {"3","7"} parses to widget id 7.
    	itemClicked(Integer.parseInt(indexMap[position]));
	}


	/**
	 * The finally block runs even after the return in catch, so a failure still sets the result,
	 * as canceled, and finishes.
	 */
	@Override
	public void finish()
    {
		try
		{
			intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
			intent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", status);
		}
		catch (Exception e)
		{
			resultCode = RESULT_CANCELED;
			return;
		}
		finally
		{
			setResult(resultCode, intent);
			super.finish();
		}
	}
}
