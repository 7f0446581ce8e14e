/*
 * Image button that grows to 110% over 200 ms when pressed and shrinks back to normal size when
 * the touch is released or cancelled.
 */
package com.valdano.cnsayin.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class AnimImageButton extends ImageButton
{
	public AnimImageButton(Context context)
	{
		super(context);
	}

	public AnimImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AnimImageButton(Context context, AttributeSet attrs, int defStyle)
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
		// Every event still reaches ImageButton, so clicks and press states work as usual and the
		// scaling is only added on top.
		return super.onTouchEvent(event);
	}

}
