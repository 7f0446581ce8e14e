/*
 * Scales a button up to 110% over 200 ms when a finger goes down, and back to full size over 200
 * ms on release or cancel. Click handling itself is left to Button.
 */
package com.valdano.cnsayin.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that grows 10% while pressed and restores its size on release or cancel, as
 * AnimImageButton does.
 */
public class AnimButton extends Button
{
	public AnimButton(Context context)
	{
		super(context);
	}

	public AnimButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AnimButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
				event.getAction() == MotionEvent.ACTION_UP) {
			animate().scaleX(1f).scaleY(1f).setDuration(200);

		}
		// The touch is always passed on, so the scaling never swallows a click.
		return super.onTouchEvent(event);
	}

}
