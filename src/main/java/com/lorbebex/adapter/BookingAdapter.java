/*
 * Binds a list of Booking records to rows of a list widget, filling six text views of the row
 * layout whose id is given as resource. getCount, getItem and getItemId all read the list handed
 * to the constructor, which is stored by reference and not copied, and a row's position doubles as
 * its item id.
 */
package com.lorbebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbebex.model.Booking;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.R;

import java.util.List;

public class BookingAdapter extends BaseAdapter {
	private List<Booking> mBookingList;
	private LayoutInflater inflater;
	private int resource;

	public BookingAdapter(Context context, List<Booking> bookingList,
			int resource) {
		mBookingList = bookingList;
		this.resource = resource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mBookingList.size();
	}

	public Object getItem(int position) {
		return mBookingList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row from resource with no parent, so whatever convertView
		// held is replaced rather than refilled.
		convertView = inflater.inflate(resource, null);
		TextView tvGlu03c = (TextView) convertView
				.findViewById(R.id.glu03c_item);
		TextView tvGlu04c = (TextView) convertView
				.findViewById(R.id.glu04c_item);
		TextView tvGlu06c = (TextView) convertView
				.findViewById(R.id.glu06c_item);
		TextView tvGlu10c = (TextView) convertView
				.findViewById(R.id.glu10c_item);
		TextView tvGlu27c = (TextView) convertView
				.findViewById(R.id.glu27c_item);
		TextView tv0_item = (TextView) convertView.findViewById(R.id.tv0_item);

		ViewCache cache = new ViewCache();
		cache.tvGlu03c = tvGlu03c;
		cache.tvGlu04c = tvGlu04c;
		cache.tvGlu06c = tvGlu06c;
		cache.tvGlu10c = tvGlu10c;
		cache.tvGlu27c = tvGlu27c;
		cache.tv0_item = tv0_item;

		convertView.setTag(cache);

		// Position must lie in 0..size-1 of the list, or get throws.
		Booking bean = mBookingList.get(position);
		tv0_item.setText(String.valueOf(bean.getId()));
		// Only glu03c passes through AndroidUtil.convertDate14; the other fields are shown exactly
		// as stored.
		tvGlu03c.setText(AndroidUtil.convertDate14(bean.getGlu03c()));
		tvGlu04c.setText(bean.getGlu04c());
		tvGlu06c.setText(bean.getGlu06c());
		// glu10c must be non-null. A non-empty value gets a fixed prefix, and an empty one is set
		// as is, which leaves the field blank.
		if (!bean.getGlu10c().isEmpty()) {
			tvGlu10c.setText("(点约)" + bean.getGlu10c());
		} else {
			tvGlu10c.setText(bean.getGlu10c());
		}

		tvGlu27c.setText(bean.getGlu27c());
		return convertView;
	}

	/**
	 * Holds the row's text views; getView fills one per row and attaches it as the row's tag.
	 */
	private final class ViewCache {
		public TextView tv0_item;
		public TextView tvGlu03c;
		public TextView tvGlu04c;
		public TextView tvGlu06c;
		public TextView tvGlu10c;
		public TextView tvGlu27c;
	}
}
