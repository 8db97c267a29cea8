/*
 * Binds a list of Tags to rows that show each tag's name and whether it is selected, reusing row
 * views through a ViewHolder stored in each view's tag.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.my.TagResponse.Tags;
import com.wealove.chat.R;

import java.util.List;

public class TagAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	private List<Tags> tags;

	public TagAdapter(Context context, List<Tags> tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the row root's layout params from XML are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.tags_item_layout, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.tagsText);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.selectedimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Tags tb = tags.get(position);
		if (tb != null) {
			holder.titleText.setText(tb.getName());
		}
		// Both branches set the text color and the image, so a reused row never keeps the previous
		// tag's look.
		if (tb.isClick()) {
			holder.titleText.setTextColor(Color.BLACK);
			holder.checkImage.setImageResource(R.drawable.choice_yes);
		} else {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.gray_99));
			holder.checkImage.setImageResource(R.drawable.choice_no);
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		ImageView checkImage;
	}
}
