package com.twofortyfouram.locale.api;

public final class R 
{
	public static final class string
	{
		public static int twofortyfouram_locale_breadcrumb_format = 2131034112;

		public static int twofortyfouram_locale_breadcrumb_separator = 2131034113;

		/**
		 * Icon label for the "Cancel" icon menu item in the Locale plug-in action bar.
		 * <p>
		 * Context: The icon menu item that doesn't save the configuration and closes the plug-in.
		 */
		public static int twofortyfouram_locale_menu_dontsave = 2131034114;

		/**
		 * Icon label for the "Help" icon menu item in the Locale plug-in action bar.
		 */
		public static int twofortyfouram_locale_menu_help = 2131034115;
		
		/**
		 * Icon label for the "Save" icon menu item in the Locale plug-in action bar. 
		 * <p>Context: The icon menu item that saves the configuration.</p>
		 */
		public static int twofortyfouram_locale_menu_save = 2131034116;
	}
	
	public static final class menu
	{
		/**
		 * 	A menu resource that defines the "Display Help", "Save," and "Cancel" icons that appear in Action Bar.
		 */
		public static int twofortyfouram_locale_help_save_dontsave = 2131165184;
	}
	
	public static final class style 
	{
		public static int MotorolaListViewHackStyle = 2131099651;

		/**
		 * Locale plug-in blurb theme for the dark holographic theme. Applications can use this theme by
		 * adding 'android:theme="@style/Theme_Locale_Dark"' to their activity.
		 */
		public static int Theme_Locale_Dark = 2131099648;

		public static int Theme_Locale_Dialog = 2131099650;
		
		/**
		 * Locale plug-in blurb theme for the light holographic theme. Applications can use this theme by
		 * adding 'android:theme="@style/Theme_Locale_Light"' to their activity.
		 */
		public static int Theme_Locale_Light = 2131099649;
	}

	public static final class integer
	{
		public static int twofortyfouram_locale_maximum_blurb_length = 2130968576;
	}

	public static final class id
	{
		public static int twofortyfouram_locale_menu_dontsave = 2130903041;
		public static int twofortyfouram_locale_menu_help = 2130903040;
		public static int twofortyfouram_locale_menu_save = 2130903042;
	}

	public static final class drawable
	{
		public static int twofortyfouram_locale_ic_menu_dontsave = 2130837504;
		public static int twofortyfouram_locale_ic_menu_help = 2130837505;
		public static int twofortyfouram_locale_ic_menu_save = 2130837506;
	}

	public static final class attr
	{
	}
}
