/*
 * Layout holding an arrow image and three text lines, where a Rebound spring drives the arrow's
 * fade and slide and touches scale the whole view as a press effect. Each constructor inflates the
 * layout, finds the four child views and builds the spring, so the views exist before any setter
 * or animation runs. animateArrowIn and animateArrowOut reset the spring's current value and set
 * its target, and the spring listener turns the running value into alpha and, only while animating
 * in, a vertical offset.
 */
package com.valdano.cnsayin.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.valdano.cnsayin.R;

public class AnimView extends RelativeLayout
{
	ImageView animViewImage;
	TextView animViewText;
	TextView animViewTextMid;
	TextView animViewTextBottom;
	SpringConfig config = new SpringConfig(200, 15);
	Spring arrowSpring;
	SpringSystem springSystem;
	boolean isAnimatingIn;

	public AnimView(Context context)
	{
		super(context);
		inflate(context, R.layout.component_anim_view, this);
		animViewImage = (ImageView) findViewById(R.id.anim_view_image);
		animViewText = (TextView) findViewById(R.id.anim_view_text);
		animViewTextMid = (TextView) findViewById(R.id.anim_view_text_mid);
		animViewTextBottom = (TextView) findViewById(R.id.anim_view_text_bottom);
		initSprings();
	}

	public AnimView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context, R.layout.component_anim_view, this);
		animViewImage = (ImageView) findViewById(R.id.anim_view_image);
		animViewText = (TextView) findViewById(R.id.anim_view_text);
		animViewTextMid = (TextView) findViewById(R.id.anim_view_text_mid);
		animViewTextBottom = (TextView) findViewById(R.id.anim_view_text_bottom);
		initSprings();
	}

	public AnimView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflate(context, R.layout.component_anim_view, this);
		animViewImage = (ImageView) findViewById(R.id.anim_view_image);
		animViewText = (TextView) findViewById(R.id.anim_view_text);
		animViewTextMid = (TextView) findViewById(R.id.anim_view_text_mid);
		animViewTextBottom = (TextView) findViewById(R.id.anim_view_text_bottom);
		initSprings();
	}

	private void initSprings()
	{
		springSystem = SpringSystem.create();
		arrowSpring = springSystem.createSpring();
		arrowSpring.setSpringConfig(config);

		arrowSpring.addListener(new SimpleSpringListener() {

			@Override
			public void onSpringUpdate(Spring spring) {
				// The spring runs between 0 and 100. value maps that to alpha 0 to 1, and
				// offsetValue to -1 to 0, so at 0 the arrow sits 20 px lower (-20 * -1) and at 100
				// it is back in place.
				float value = (float) spring.getCurrentValue() / 100f;
				float offsetValue = (float)(spring.getCurrentValue() - 100)/ 100f;

				// Only the in animation moves the arrow; going out it just fades and keeps the
				// offset it had.
				if(isAnimatingIn) {
					animViewImage.setTranslationY(-20 * offsetValue);
				}
				// Alpha is left alone while the spring overshoots, since a value above 100 would
				// give alpha above 1.
				if(!spring.isOvershooting()) {
					animViewImage.setAlpha(value);
				}
			}
		});
	}

	public void setTopText(String text)
	{
		animViewText.setText(text);
	}

	public void setMidText(String text)
	{
		animViewTextMid.setText(text);
	}

	public void setBottomText(String text)
	{
		animViewTextBottom.setText(text);
	}

	public void hideBottomText()
	{
		// INVISIBLE keeps the text's space in the layout, unlike GONE.
		animViewTextBottom.setVisibility(View.INVISIBLE);
	}

	public void hideArrow()
	{
		// Sets alpha directly without stopping the spring, so a spring that is still moving will
		// set alpha again on its next update.
		animViewImage.setAlpha(0);
	}

	public void animateArrowIn()
	{
		isAnimatingIn = true;
		// Jumping to 0 before setting the target makes the arrow always start hidden and low, even
		// if an earlier animation was midway.
		arrowSpring.setCurrentValue(0);
		arrowSpring.setEndValue(100);
	}

	public void animateArrowOut()
	{
		isAnimatingIn = false;
		// Starts from full opacity at 100, then the listener fades the arrow toward 0.
		arrowSpring.setCurrentValue(100);
		arrowSpring.setEndValue(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
				event.getAction() == MotionEvent.ACTION_UP) {
			animate().scaleX(1f).scaleY(1f).setDuration(200);

		}
		return super.onTouchEvent(event);
	}

}
