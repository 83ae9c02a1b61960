/*
 * Serializable settings for one widget: its id, front and close flags, and size, position and
 * visibility in four orientation slots.
 */
package de.prilenix.launcher2;

import java.io.Serializable;

public class WidgetParams implements Serializable
{
	public int id = 0;
	public int[] height = new int[4]; // indexed by orientation
	public int[] width  = new int[4];

	public boolean toFront = false;
	public boolean closeable = false;
	public boolean[] visible = {true, true, true, true};

	public float[] x1 = new float[4];
	public float[] y1 = new float[4]; // indexed by orientation

	public float x0, y0;
}
