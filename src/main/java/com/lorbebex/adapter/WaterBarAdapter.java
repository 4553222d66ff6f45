/*
 * Lists Glm26 records, and a mode flag fixed at construction decides whether each row offers two
 * action buttons or shows a log time. In mode 0, each button gets its own ButtonClickListener
 * carrying the record's iSeq and a product text. The listener asks for confirmation in an
 * AlertDialog and, only on confirm, calls Turn.waterbar with the stored context, the shared
 * Handler and an action code. Any other mode hides the button layout and shows logtime instead.
 * Count, item and id read the list passed in, and position serves as the id.
 */
package com.lorbebex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbebex.basicinfo.GoodsList;
import com.lorbebex.model.Glm26;
import com.lorbebex.turn.Turn;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.R;

import java.util.List;

public class WaterBarAdapter extends BaseAdapter {
	/**
	 * Kept both for inflation setup and for building the confirmation dialogs and the
	 * Turn.waterbar call.
	 */
	private Context context;
	private List<Glm26> mList;
	private LayoutInflater inflater;
	/**
	 * A value of 0 selects button mode; any other value selects the read-only mode with the time
	 * column.
	 */
	private int checked;
	/**
	 * Passed unchanged to Turn.waterbar on every confirmed action.
	 */
	private Handler mHandler;
	private String loginUser;
	private int resource;

	public WaterBarAdapter(Context context, List<Glm26> list, int flag,
			String user, Handler mhandler, int resource) {
		this.context = context;
		this.mList = list;
		this.checked = flag;
		this.loginUser = user;
		mHandler = mhandler;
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
		// A fresh row is inflated on every call, with no parent, so convertView is not reused.
		convertView = inflater.inflate(resource, null);
		TextView tv0_item = (TextView) convertView.findViewById(R.id.tv0_item);
		TextView tv1_item = (TextView) convertView.findViewById(R.id.tv1_item);
		TextView tv2_item = (TextView) convertView.findViewById(R.id.tv2_item);
		TextView tv3_item = (TextView) convertView.findViewById(R.id.tv3_item);
		TextView tv4_item = (TextView) convertView.findViewById(R.id.tv4_item);
		TextView tv5_item = (TextView) convertView.findViewById(R.id.tv5_item);
		Button btn6_item = (Button) convertView.findViewById(R.id.btn6_item);
		Button btn7_item = (Button) convertView.findViewById(R.id.btn7_item);
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.linearlayout1);

		ViewCache cache = new ViewCache();
		cache.tv0_item = tv0_item;
		cache.tv1_item = tv1_item;
		cache.tv2_item = tv2_item;
		cache.tv3_item = tv3_item;
		cache.tv4_item = tv4_item;
		cache.tv5_item = tv5_item;
		cache.btn6_item = btn6_item;
		cache.btn7_item = btn7_item;

		convertView.setTag(cache);

		Glm26 bean = mList.get(position);
		tv0_item.setText(String.valueOf(bean.getId()));
		tv1_item.setText(bean.getStrRoomNo());
		tv2_item.setText(bean.getStrStaffNo());
		tv3_item.setText(AndroidUtil.convertDate14(bean.getStrTime()));

		// The product text is the goods name from GoodsList followed by " x" and the count.
		// getGoodsById must find the goods, because its result is dereferenced directly. The same
		// text is shown in the row and reused in the dialogs.
		String sendPro = GoodsList.getGoodsById(bean.getStrItemNo()).getName()
				+ " x" + bean.getfItemCnt();
		tv4_item.setText(sendPro);
		// Both buttons share one listener class, but each gets its own instance bound to this
		// row's iSeq and text. The click handler tells the two apart by view id.
		if (checked == 0) {
			tv5_item.setVisibility(View.GONE);
			btn6_item.setOnClickListener(new ButtonClickListener(bean
					.getiSeq(), sendPro));
			btn7_item.setOnClickListener(new ButtonClickListener(bean
					.getiSeq(), sendPro));
		} else {
			// In read-only mode the whole button layout is hidden, and the time column is shown
			// instead.
			layout.setVisibility(View.GONE);
			tv5_item.setText(bean.getLogtime());
		}
		return convertView;
	}

	/**
	 * 送出&取消 监听
	 */
	class ButtonClickListener implements View.OnClickListener {

		/**
		 * sendId is the record's iSeq and goes to Turn.waterbar; sendPro only feeds the dialog
		 * message.
		 */
		private int sendId;
		private String sendPro;

		public ButtonClickListener(int id, String sendPro) {

			sendId = id;
			this.sendPro = sendPro;
		}

		/**
		 * The click is dispatched by view id. btn6 confirms with action code 1, while btn7
		 * confirms with code 0 and an extra message line; any other id does nothing. Choosing the
		 * negative button only closes the dialog.
		 */
		public void onClick(View v) {
			if (v.getId() == R.id.btn6_item) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("您将送出   " + sendPro);
				builder.setTitle("警告");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The dialog is dismissed before Turn.waterbar runs, so it closes
								// even if that call throws.
								dialog.dismiss();
								Turn.waterbar(context, mHandler, sendId, 1);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else if (v.getId() == R.id.btn7_item) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("您将取消   " + sendPro + "\n取消后,该商品消费单将被删除");
				builder.setTitle("警告");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Turn.waterbar(context, mHandler, sendId, 0);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}

		}
	}

	/**
	 * Holds one row's text views and buttons and is attached as the row's tag.
	 */
	private final class ViewCache {
		public TextView tv0_item;
		public TextView tv1_item;
		public TextView tv2_item;
		public TextView tv3_item;
		public TextView tv4_item;
		public TextView tv5_item;
		public Button btn6_item;
		public Button btn7_item;
	}
}
