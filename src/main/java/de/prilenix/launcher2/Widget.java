/*
 * Puts one app widget on the launcher desktop inside a frame with resize, delete and close
 * handles. Size, position and visibility live in WidgetParams, one slot per orientation, indexed
 * by launcher.orientation. The static launcher and desktop must be set before any frame is built.
 * During a drag, action_move is called per event with launcher.motionEvent and moves or resizes
 * the frame. action_up then stores the result for the current orientation. show applies visibility
 * and front order, and keeps closeable widgets in launcher.closebuffer.
 */
package de.prilenix.launcher2;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public final class Widget
implements View.OnTouchListener
{
	/**
	 * Drag state: RESIZE is set by touching the resize handle, MOVE by dragging the frame, and
	 * action_up resets it to NONE.
	 */
	static final int ACTION_NONE = 0;
	static final int ACTION_MOVE = 1;
	static final int ACTION_RESIZE = 2;
	
	WidgetParams params;
	AppWidgetHostView hostView;
	AbsListView.LayoutParams hostViewParams; 
	AppWidgetProviderInfo providerInfo;
	RelativeLayout.LayoutParams frame_param;
	RelativeLayout frame;
	RelativeLayout frame_red;
	int action = ACTION_NONE;

	/**
	 * Last pointer sample; both 0 means no drag is under way.
	 */
	float x0, y0;

	static Launcher launcher;
	static RelativeLayout desktop;

	Picker pickerFragment;

	/**
	 * Blank widget with new params; insert_selected reads params.id and providerInfo, so both must
	 * be set first.
	 */
	public Widget()
	{
		params = new WidgetParams();
	};

	/**
	 * Restores a saved widget from launcher.widgetMap at the size and position stored for the
	 * current orientation.
	 */
	public Widget(int widget_id)
	{
		params = launcher.widgetMap.get(widget_id);
		int or = launcher.orientation;

		providerInfo = Launcher.widgetManager.getAppWidgetInfo(widget_id);
		hostView = Launcher.widgetHost.createView(launcher.getApplicationContext(), params.id, providerInfo);
		frame_init();

		// A stored 0 means no size was saved for this orientation, so getPixel(200) is used
		// instead.
		frame_param.width = (params.width[or] > 0) ? params.width[or] : launcher.getPixel(200);
		frame_param.height = (params.height[or] > 0) ? params.height[or] : launcher.getPixel(200);
		frame.setX(params.x1[or]);
		frame.setY(params.y1[or]);
		frame.setLayoutParams(frame_param);

		frame_red.setVisibility(View.GONE);
		show();
		// Index 0 puts the host view under the handle views already in the frame.
		frame.addView(hostView, 0);
		hostView_resize();
		launcher.widgetList.put(params.id, this);
	}

	/**
	 * Uses the last historical sample of the launcher's current motion event, and does nothing if
	 * there is none.
	 */
	void action_move()
	{
		MotionEvent ev = launcher.motionEvent;
		int or = launcher.orientation;
	    int n = ev.getHistorySize();
		if (n == 0) return;

		float x = ev.getHistoricalX(n-1);
		float y = ev.getHistoricalY(n-1);

		// A prior sample moves the frame by the pointer's change, e.g. from (100,200) to (110,195)
		// shifts it by (10,-5). A sample exactly at (0,0) counts as none.
		if ((x0 + y0) > 0)
		{
			switch(action)
			{
				case ACTION_NONE:
					/* fall through */
				case ACTION_MOVE:
	    			action = ACTION_MOVE;
					params.x1[or] = frame.getX() + x - x0;
	    			frame.setX(params.x1[or]);
	    			params.y1[or] = frame.getY() + y - y0;
	    			frame.setY(params.y1[or]);
	    			break;
				case ACTION_RESIZE:
	    			// Resize applies the same change to the size, e.g. 10 px wider and 5 px lower,
	    			// and the host view follows.
	    			frame_param.width += (int) (x - x0);
	    			frame_param.height+= (int) (y - y0);
	    			frame.setLayoutParams(frame_param);
					hostView_resize();
					break;
			}
		}
		else if (!launcher.is_inside(ev, frame))
			return;

    	// Reached after a move or resize, or on a first sample inside the frame; the next call
    	// measures from here.
    	x0 = x;
    	y0 = y;
	}

	/**
	 * Ends a drag by storing the frame's final size and position under the current orientation.
	 */
	void action_up()
	{
		int or = launcher.orientation;
		y0 = x0 = 0;
		params.width[or] = frame_param.width;
		params.height[or] = frame_param.height;
		params.x1[or] = frame.getX();
		params.y1[or] = frame.getY();
		action = ACTION_NONE;
	}

	void frame_delete()
	{
		desktop.removeView(frame);
		launcher. widgetMap.remove(params.id);
		launcher.widgetList.remove(params.id);
		Launcher.widgetHost.deleteAppWidgetId(params.id);
		launcher.selectedWidget = null;
	}

	void frame_close()
	{
		int or = launcher.orientation;
		// Hides the widget only in the current orientation; the other slots keep their flags.
		params.visible[or] = false;
		show();
		Toast.makeText(launcher.getApplicationContext(), "with tasker you can make it visible again", Toast.LENGTH_LONG).show();
	}

	void frame_init()
	{
		// Not attached here, but desktop makes the inflated params RelativeLayout ones, which the
		// cast below relies on.
		frame = (RelativeLayout) launcher.getLayoutInflater().inflate(R.layout.widget, desktop, false);
		frame_param = (RelativeLayout.LayoutParams) frame.getLayoutParams();
		frame_red = (RelativeLayout) frame.findViewById(R.id.widget_frame_red);

		frame.findViewById(R.id.widget_frame_resize).setOnTouchListener(this);
		frame.findViewById(R.id.widget_frame_delete).setOnTouchListener(this);
		frame.findViewById(R.id.widget_frame_close).setOnTouchListener(this);
		desktop.addView(frame);
		launcher.widgetList.put(params.id, this);
	}

	void frame_resize(View v, MotionEvent ev) throws Exception
	{
		// Only ACTION_DOWN on the handle switches to resize; action_move then applies the drag.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) action = ACTION_RESIZE;
	}

	void hostView_resize()
	{
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) hostView.getLayoutParams();
		// A host view not yet laid out has no params, so new ones are made.
		if (l==null) l = new RelativeLayout.LayoutParams(0, 0);
		l.width = frame_param.width;
		l.height= frame_param.height;
		hostView.setLayoutParams(l);
	}

	void insert_selected()
	{
		int or = launcher.orientation;
		hostView = Launcher.widgetHost.createView(launcher.getApplicationContext(), params.id, providerInfo);
		frame_init();
		// center the new widget on the screen
		params.x1[or] = (launcher.getPixel(launcher.configuration.screenWidthDp) - frame_param.width) / 2;
		frame.setX(params.x1[or]);
		params.y1[or] = (launcher.getPixel(launcher.configuration.screenHeightDp) - frame_param.height) / 2;
		frame.setY(params.y1[or]);
		frame.addView(hostView, 0);
		// Lets the widget host deliver updates to its views.
		Launcher.widgetHost.startListening();
		hostView_resize();
		launcher.widgetList.put(params.id, this);
		launcher.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// A touch on any of the three handles counts as handled, even if it throws; touches on
		// other views are passed on.
		boolean handled = true;
		try
		{
			switch (v.getId())
			{
				case R.id.widget_frame_delete: frame_delete(); break;
				case R.id.widget_frame_close: frame_close(); break;
				case R.id.widget_frame_resize: frame_resize(v, event); break;
				default: handled = false; break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return handled;
	}

	/**
	 * A visible closeable widget moves to the head of closebuffer; the earlier remove keeps it
	 * there only once.
	 */
	void show()
	{
		int or = launcher.orientation;
		if (params.visible[or])
		{
			frame.setVisibility(View.VISIBLE);
			if (params.toFront) frame.bringToFront();
			if (params.closeable)
			{
				launcher.closebuffer.remove(this);
			    launcher.closebuffer.add(0,this);
			}
		}
		else
			frame.setVisibility(View.GONE);
	}
}
