/*
 * Shows CancelRentRoomPojo records as rows of the layout given by resource, with six text views
 * per row. Besides copying fields, getView looks up an Item for gln14c through ItemList, converts
 * gln02d with AndroidUtil.convertDate14, and turns the numeric gln11i into one of three fixed
 * labels. Count, item and id all come from the list passed to the constructor, with position used
 * as the id.
 */
package com.lorbebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbebex.basicinfo.ItemList;
import com.lorbebex.model.CancelRentRoomPojo;
import com.lorbebex.model.Item;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.R;

import java.util.List;

public class CancelRentRoomAdapter extends BaseAdapter {

	private List<CancelRentRoomPojo> mList;
	private LayoutInflater inflater;
	private int resource;

	public CancelRentRoomAdapter(Context context, List<CancelRentRoomPojo> mList,
			int resource) {
		this.mList = mList;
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
		// A new row is inflated on every call, with no parent, so convertView is never refilled.
		convertView = inflater.inflate(resource, null);
		TextView tv0_item = (TextView) convertView.findViewById(R.id.tv0_item);
		TextView tv1_item = (TextView) convertView.findViewById(R.id.tv1_item);
		TextView tv2_item = (TextView) convertView.findViewById(R.id.tv2_item);
		TextView tv3_item = (TextView) convertView.findViewById(R.id.tv3_item);
		TextView tv4_item = (TextView) convertView.findViewById(R.id.tv4_item);
		TextView tv5_item = (TextView) convertView.findViewById(R.id.tv5_item);
		
		ViewCache cache = new ViewCache();
		cache.tv0_item = tv0_item;
		cache.tv1_item = tv1_item;
		cache.tv2_item=tv2_item;
		cache.tv3_item=tv3_item;
		cache.tv4_item=tv4_item;
		cache.tv5_item=tv5_item;

		convertView.setTag(cache);

		CancelRentRoomPojo bean = mList.get(position);
		tv0_item.setText(String.valueOf(bean.getId()));
		tv1_item.setText(bean.getGln04c());
		
		// ItemList.getItemById can give null; the row then shows an empty string in place of the
		// item's toString text.
		Item item = ItemList.getItemById(bean.getGln14c());
		tv2_item.setText(AndroidUtil.convertDate14(bean.getGln02d()));
		tv3_item.setText(item==null?"":item.toString());
		tv4_item.setText(bean.getGln19c());
		String sex = "";
		// Checks 2 first, then 1. Any other value, including 0 or a negative one, falls through to
		// the third label.
		if (bean.getGln11i() == 2) {
			sex = "排";
		} else {
			if(bean.getGln11i() == 1){
				sex = "男";
			}else{
				sex = "女";
			}
		}
		tv5_item.setText(sex);
		return convertView;
	}

	/**
	 * Keeps references to the six text views of one row and is stored as that row's tag.
	 */
	private final class ViewCache {

		public TextView tv0_item;
		public TextView tv1_item;
		public TextView tv2_item;
		public TextView tv3_item;
		public TextView tv4_item;
		public TextView tv5_item;

	}
}
