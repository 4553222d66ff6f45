/*
 * Renders TechStatePojo records as rows of nine text views, turning coded fields into display
 * text. A type code is looked up in GenParamList, a state label is picked from Staff constants and
 * then adjusted by a SysParamList switch and a stay flag, and an optional note is shown in red.
 * getView reads the list passed to the constructor, as do the count and item methods, and position
 * serves as the id.
 */
package com.lorbebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbebex.basicinfo.GenParamList;
import com.lorbebex.basicinfo.SysParamList;
import com.lorbebex.model.Staff;
import com.lorbebex.model.TechStatePojo;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.R;

import java.util.List;

public class TechStateAdapter extends BaseAdapter {
	private List<TechStatePojo> mTechStateList;
	private LayoutInflater inflater;
	private int resource;

	public TechStateAdapter(Context context,
			List<TechStatePojo> mTechStateList, int resource) {
		this.mTechStateList = mTechStateList;
		this.resource = resource;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mTechStateList.size();
	}

	public Object getItem(int position) {
		return mTechStateList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from resource with no parent, so any convertView is
		// replaced.
		convertView = inflater.inflate(resource, null);

		TextView tvGlz01 = (TextView) convertView.findViewById(R.id.glz01_item);
		TextView tvGlz02 = (TextView) convertView.findViewById(R.id.glz02_item);
		TextView tvGlz03 = (TextView) convertView.findViewById(R.id.glz03_item);
		TextView tvGlz04 = (TextView) convertView.findViewById(R.id.glz04_item);
		TextView tvGlz05 = (TextView) convertView.findViewById(R.id.glz05_item);
		TextView tvGlz06 = (TextView) convertView.findViewById(R.id.glz06_item);
		TextView tvGlz07 = (TextView) convertView.findViewById(R.id.glz07_item);
		TextView tvGlz08 = (TextView) convertView.findViewById(R.id.glz08_item);
		TextView tv0_item = (TextView) convertView.findViewById(R.id.tv0_item);

		ViewCache cache = new ViewCache();
		cache.tvGlz01 = tvGlz01;
		cache.tvGlz02 = tvGlz02;
		cache.tvGlz03 = tvGlz03;
		cache.tvGlz04 = tvGlz04;
		cache.tvGlz05 = tvGlz05;
		cache.tvGlz06 = tvGlz06;
		cache.tvGlz07 = tvGlz07;
		cache.tvGlz08 = tvGlz08;
		cache.tv0_item = tv0_item;

		convertView.setTag(cache);

		TechStatePojo bean = mTechStateList.get(position);
		tv0_item.setText(String.valueOf(bean.getId()));
		tvGlz01.setText(bean.getGlz01c() + "-" + bean.getGlz02c());

		// A glz04c holding several comma-separated codes, such as "a,b", is shown bracketed as
		// "[a,b]". A single code is shown with its type name from GenParamList. An empty string
		// splits into one part, so it takes the single-code path.
		if (bean.getGlz04c().split(",").length > 1) {
			tvGlz02.setText("["+bean.getGlz04c()+"]");
		} else {
			tvGlz02.setText(bean.getGlz04c() + "-"
					+ GenParamList.getTechTypeName(bean.getGlz04c()));
		}
		// Only the value 1 gives the first label; every other value gives the second.
		tvGlz03.setText(bean.getGlz03i() == 1 ? "男" : "女");
		// Shows glz06i over glz05i; for example, 2 and 5 give "2/5".
		tvGlz04.setText(bean.getGlz06i() + "/" + bean.getGlz05i());

		// Order matters here. A glz17i of 0 wins over any glz07i value. Otherwise glz07i is
		// matched against the Staff state constants, and a value that matches none leaves the
		// label empty.
		String strState = "";
		/**** 判断工牌 *****/
		if (bean.getGlz17i() == 0) {
			strState = "不在班";
		} else if (bean.getGlz07i() == Staff.STATE_NOWORK) {
			strState = "不在班";
		} else if (bean.getGlz07i() == Staff.STATE_APPOINT) {
			strState = "点钟";
		} else if (bean.getGlz07i() == Staff.STATE_TURN) {
			strState = "轮钟";
		} else if (bean.getGlz07i() == Staff.STATE_PLAN) {
			strState = "预排钟";
		} else if (bean.getGlz07i() == Staff.STATE_FREED) {
			strState = "空闲";
		} else if (bean.getGlz07i() == Staff.STATE_TURN_OVER) {
			strState = "加班轮";
		} else if (bean.getGlz07i() == Staff.STATE_LEAVE) {
			strState = "请假";
		} else if (bean.getGlz07i() == Staff.STATE_STOP) {
			strState = "停牌";
		}

		// This runs after the chain, so when the SysParamList switch is on, a free staff member
		// with glz19i 0 gets this label in place of the free one.
		if (SysParamList.IsKaoQin() && bean.getGlz19i() == 0
				&& bean.getGlz07i() == Staff.STATE_FREED) {
			strState = "迟到";
		}

		// A stay flag appends a slash and a suffix to whatever label was chosen, even an empty
		// one, giving text that starts with "/".
		if (bean.getGlz18i() == Staff.STAY_OVER) {
			strState = strState + "/加班留";
		}
		if (bean.getGlz18i() == Staff.STAY_NORMAL) {
			strState = strState + "/正常留";
		}

		tvGlz05.setText(strState);

		// glz06 is filled and turned red only when glz10c is non-empty; otherwise it keeps the
		// layout's own text and color. glz09c is converted by AndroidUtil.convertData4 and shown
		// in parentheses.
		if (!bean.getGlz10c().isEmpty()) {
			tvGlz06.setText(bean.getGlz10c() + "("
					+ AndroidUtil.convertData4(bean.getGlz09c()) + ")");
			tvGlz06.setTextColor(Color.RED);
		}
		tvGlz07.setText(bean.getGlz11i() == 1 ? "是" : "否");

		// A negative glz14i shows fixed text in place of the number, while zero and above are
		// shown as digits.
		if (bean.getGlz14i() < 0) {
			tvGlz08.setText("不确定");
		} else {
			tvGlz08.setText(String.valueOf(bean.getGlz14i()));
		}
		return convertView;
	}

	/**
	 * Holds the row's nine text views and is set as the row's tag.
	 */
	private final class ViewCache {
		public TextView tvGlz01;
		public TextView tvGlz02;
		public TextView tvGlz03;
		public TextView tvGlz04;
		public TextView tvGlz05;
		public TextView tvGlz06;
		public TextView tvGlz07;
		public TextView tvGlz08;

		public TextView tv0_item;
	}
}
