/*
 * View that broadcasts an NM_TOUCHED event for each touch it receives, then lets default touch
 * handling run.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import za.co.selvevo.connect.itt.util.EventType;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.util.Event;

public class Overlay extends View
{
    private String tag = Overlay.class.getSimpleName();
    
	public Overlay(final Context context)
	{
		super(context);
	}

	public Overlay(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Overlay(final Context context, final AttributeSet attrs,
		final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Every touch event, including each move, sends a broadcast; the return value is the
	 * superclass's, so consuming the gesture still follows normal View rules.
	 */
	@Override
    public boolean onTouchEvent(final MotionEvent event)
	{
	    LogUtil.debug(tag, "onTouchEvent");
		this.getContext().sendBroadcast(
		    new Event(EventType.NM_TOUCHED));
		
		return super.onTouchEvent(event);
    }	
}
