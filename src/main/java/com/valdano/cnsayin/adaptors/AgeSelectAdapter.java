/*
 * Shows integer ages in a dropdown, one row per item. The row at the active position is painted
 * yellow and every other row teal. Each row's TextView is looked up once and kept in a holder
 * tagged on the row view, so recycled rows skip that lookup. setActivePosition only stores the
 * index, and it shows on rows drawn after the call.
 */
package com.valdano.cnsayin.adaptors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdano.cnsayin.R;

import java.util.ArrayList;

public class AgeSelectAdapter extends ArrayAdapter<Object>
{
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until setActivePosition is called.
	 */
	private int activePosition = -1;

	public AgeSelectAdapter(Activity context, ArrayList<Object> data)
	{
		super(context, R.layout.spinner_dropdown_item, data);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Items are held as Object, so each item must be an Integer or this cast fails.
		int availableAge = (Integer) getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			// Create a ViewHolder
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
			// Find the age TextView and store it to the ViewHolder
			viewHolder.selectionItem = (TextView) convertView.findViewById(R.id.ageText);
			// Tag the ViewHolder to the View for reusing
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Concatenating with "" turns the int into its decimal text, e.g. 12 becomes "12".
		viewHolder.selectionItem.setText(availableAge + "");
		// Both branches set a colour, so a recycled row that was highlighted before goes back to
		// teal.
		if(position == activePosition) {
			viewHolder.selectionItem.setBackgroundColor(getContext().getResources().getColor(R.color.yellow));
		} else {
			viewHolder.selectionItem.setBackgroundColor(getContext().getResources().getColor(R.color.teal));
		}

		return convertView;
	}

	public void setActivePosition(int position) {
		activePosition = position;
	}

	/**
	 * Helper class to avoid the calling of the expensive findViewById()
	 */
	static class ViewHolder
	{
		TextView selectionItem;
	}
}
