package de.prilenix.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the home screen as the device does (MAIN/HOME through the manifest) and
 * writes what it shows to target/screen.png. Run by `mvn test -Dtest=Start`, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Activity home = home().get();
		View screen = home.getWindow().getDecorView();
		// The window gets no real screen in a test, so it is measured and laid out at 480x800
		// before drawing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Pixels come out only under the NATIVE graphics mode set on the class.
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Starts the activity that the manifest names for the HOME intent. */
	static ActivityController<? extends Activity> home() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(context.getPackageName());
		// Null, and so a NullPointerException, when the manifest declares no HOME activity in this
		// package.
		String name = context.getPackageManager().resolveActivity(i, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), i).setup();
	}
}
