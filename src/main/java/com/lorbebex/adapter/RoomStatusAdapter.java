/*
 * Shows RoomStatusPojo records as rows of five text views in the layout given by resource. Values
 * are derived as well as copied: free beds and a busy or idle label come from gicb03i and usebed,
 * and two-character slices of gln13c are joined by a colon. Count, item and id read the
 * constructor's list, and the id is the position.
 */
package com.lorbebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbebex.model.RoomStatusPojo;
import com.lorbebex.zypadturn.R;

import java.util.List;

public class RoomStatusAdapter extends BaseAdapter {

	private int resource;
	private LayoutInflater inflater;
	private List<RoomStatusPojo> mRoomStatusList;

	public RoomStatusAdapter(Context context,
			List<RoomStatusPojo> mRoomStatusList, int resource) {
		this.mRoomStatusList = mRoomStatusList;
		this.resource = resource;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mRoomStatusList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoomStatusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated each time, with no parent, so convertView is not reused.
		convertView = inflater.inflate(resource, null);

		TextView tvGicb02v = (TextView) convertView.findViewById(R.id.gicb02v_item);
		TextView tvStatus = (TextView) convertView.findViewById(R.id.status_item);
		TextView tvLeftBeds = (TextView) convertView.findViewById(R.id.leftBeds_item);
		TextView tvGicb03i = (TextView) convertView.findViewById(R.id.gicb03i_item);
		TextView tvGln13c = (TextView) convertView.findViewById(R.id.gln13c_item);

		ViewCache cache = new ViewCache();
		cache.tvGicb02v = tvGicb02v;
		cache.tvStatus = tvStatus;
		cache.tvLeftBeds = tvLeftBeds;
		cache.tvGicb03i = tvGicb03i;
		cache.tvGln13c = tvGln13c;

		convertView.setTag(cache);

		RoomStatusPojo bean = mRoomStatusList.get(position);
		// The room text is gicb02v and gsb03c joined by a hyphen.
		tvGicb02v.setText(bean.getGicb02v() +"-"+bean.getGsb03c());
		
		// Free beds are capacity gicb03i minus usebed; for example, 4 and 1 give 3. Nothing clamps
		// the result, so a usebed above capacity shows a negative count.
		int leftBeds = bean.getGicb03i() - bean.getUsebed();
		// Any used bed selects the first label, and zero selects the second.
		tvStatus.setText(bean.getUsebed() > 0 ? "忙碌" : "空闲");
		tvLeftBeds.setText(String.valueOf(leftBeds));
		tvGicb03i.setText(String.valueOf(bean.getGicb03i()));
		// gln13c must be non-null. A non-empty value needs at least 12 characters, and characters
		// 8–9 and 10–11 are joined by a colon, so "0930" at those positions shows as "09:30".
		// Shorter non-empty values throw StringIndexOutOfBoundsException.
		tvGln13c.setText(bean.getGln13c().isEmpty() ? "" : bean.getGln13c()
				.substring(8, 10)
				+ ":" + bean.getGln13c().substring(10, 12));
		return convertView;
	}

	/**
	 * Holds the row's five text views and is attached as the row's tag.
	 */
	private final class ViewCache {
		public TextView tvGicb02v;
		public TextView tvStatus;
		public TextView tvLeftBeds;
		public TextView tvGicb03i;
		public TextView tvGln13c;
	}
}
