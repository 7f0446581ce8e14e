/*
 * Compound view that holds a title layout, with setText changing the text shown in it.
 */
package com.valdano.cnsayin.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdano.cnsayin.R;

public class TitleView extends FrameLayout
{
	private TextView titleTextView;

	public TitleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Inflating with this as the root attaches the layout as a child, so the lookup below can
		// find the text view.
		View.inflate(context, R.layout.component_title_view, this);

		titleTextView = (TextView) findViewById(R.id.title_text_view);
	}

	public void setText(String text)
	{
		titleTextView.setText(text);
	}
}
