/*
 * Shows an HTML page from the app's assets in a WebView. onCreate takes the asset name from the
 * HTML_DOCUMENT_NAME extra. On each start, onStart reads the asset, swaps the placeholder tokens
 * for the app name, version name, package name and version code, and loads the page with
 * JavaScript on. It then makes the parent ScrollView visible. Any failure is only printed.
 */
package de.prilenix.launcher2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import java.io.InputStream;

public class WebView extends Activity
{
    public static final String HTML_DOCUMENT_NAME = "HTML_DOCUMENT_NAME";
    /**
     * Placeholder tokens in the asset text; each is replaced wherever it occurs.
     */
    static final String APPNAME = "##APPNAME##";
    static final String VERSION = "##VERSION##";
    static final String PACKAGE = "##PACKAGE##";
    static final String BUILD = "##BUILD##";
    android.webkit.WebView myWebView;
	String html_doc_name;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        
        try
        {
        	Intent i = getIntent();
        	myWebView = (android.webkit.WebView) findViewById(R.id.webView);
        	// Read once here; onStart uses it on every start.
        	html_doc_name = i.getStringExtra(HTML_DOCUMENT_NAME);
        	
        } 
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}

	@Override
    protected void onStart()
	{
        super.onStart();
        try
        {
	        // Runs on each start, so the page is rebuilt whenever the activity comes back into
	        // view.
	        InputStream is = getResources().getAssets().open(html_doc_name);
	
	        byte[] buffer = new byte[is.available()];
	        is.read(buffer);
	        is.close();
	        
	        // The bytes are decoded with the platform default charset.
	        String page = new String(buffer);
	        
	        // Flags 0 asks for basic package info, which holds versionName and versionCode.
	        PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
	        page = page.replace(APPNAME, getString(R.string.app_name));
	        page = page.replace(VERSION, pInfo.versionName);
	        page = page.replace(PACKAGE, pInfo.packageName);
	        page = page.replace(BUILD, String.valueOf(pInfo.versionCode)); 
	        
	        // Loaded as a page, not as URL data, so "#" and "%" in it stay as they are.
	        myWebView.loadDataWithBaseURL(null, page, "text/html", null, null);
	        myWebView.getSettings().setJavaScriptEnabled(true);
	        ((ScrollView) myWebView.getParent()).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
        	// On any failure, from a missing asset to the package lookup, the ScrollView is not
        	// made visible.
        	e.printStackTrace();
        }
    };
}
