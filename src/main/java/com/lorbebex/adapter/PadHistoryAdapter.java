/*
 * Lists PadHistoryPojo entries, one row each, copying id, login user, header, operation time and
 * content into five text views of the layout given by resource. Only the id is converted, into a
 * string, and count, item and id all read the list given to the constructor.
 */
package com.lorbebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbebex.model.PadHistoryPojo;
import com.lorbebex.zypadturn.R;

import java.util.List;

public class PadHistoryAdapter extends BaseAdapter {

	private List<PadHistoryPojo> mList;
	private LayoutInflater inflater;
	private int resource;

	public PadHistoryAdapter(Context context, List<PadHistoryPojo> logList,
			int resource) {
		mList = logList;
		this.resource = resource;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row from resource without a parent, replacing convertView.
		convertView = inflater.inflate(resource, null);
		TextView tv0_item = (TextView) convertView.findViewById(R.id.tv0_item);
		TextView tvLoginUser = (TextView) convertView.findViewById(R.id.loginuser_item);
		TextView tvEvent = (TextView) convertView.findViewById(R.id.event_item);
		TextView tvOpertime = (TextView) convertView
				.findViewById(R.id.opertime_item);
		TextView tvContent = (TextView) convertView
				.findViewById(R.id.content_item);

		ViewCache cache = new ViewCache();
		cache.tv0_item = tv0_item;
		cache.tvLoginUser = tvLoginUser;
		cache.tvEvent = tvEvent;
		cache.tvOpertime = tvOpertime;
		cache.tvContent = tvContent;

		convertView.setTag(cache);

		// Position must be within the list's bounds, or get throws.
		PadHistoryPojo bean = mList.get(position);
		// Converting first matters, because setText with a bare int is read as a string resource
		// id.
		tv0_item.setText(String.valueOf(bean.getId()));
		tvLoginUser.setText(bean.getLoginuser());
		tvEvent.setText(bean.getHeader());
		tvOpertime.setText(bean.getOpertime());
		tvContent.setText(bean.getOpcontent());
		return convertView;
	}

	/**
	 * Holds the five text views of a row and is set as the row's tag.
	 */
	private final class ViewCache {
		public TextView tv0_item;
		public TextView tvLoginUser;
		public TextView tvEvent;
		public TextView tvOpertime;
		public TextView tvContent;
	}

}
