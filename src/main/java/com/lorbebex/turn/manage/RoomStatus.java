/*
 * Shows a room-status list from the server, filtered by room number, used/free state and a minimum
 * of free beds. obtain runs on a worker thread. It downloads a JSON array, maps each element to a
 * RoomStatusPojo and keeps those that pass all filters. It then replaces the static list and calls
 * showData, which posts the adapter change to the main thread through handler. The search and
 * refresh buttons both call obtain, and onCreate calls it once.
 */
package com.lorbebex.turn.manage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbebex.adapter.RoomStatusAdapter;
import com.lorbebex.basicinfo.BasicInfoUtil;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.RoomStatusPojo;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomStatus extends Activity {

	private Button btnSearchBtn;
	private EditText edtRoomNo;
	private EditText edtRoomStatus;
	private EditText edtLeftBeds;
	private Button btnBack;
	private ImageButton btnRefresh;
	private ImageButton btnKeyboard;
	private ListView listView;
	private RoomStatusAdapter rsAdapter;
	private View footer;
	private TextView footerTV;
	/**
	 * Static, so it outlives a single activity instance. Each obtain replaces it with a new list
	 * rather than changing it in place.
	 */
	private static List<RoomStatusPojo> mRoomStatusList = new ArrayList<RoomStatusPojo>();
	/**
	 * Created during activity construction on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_query_room_status);
		// The layout resizes for the soft keyboard, which starts hidden.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		btnSearchBtn = (Button) findViewById(R.id.search_button);
		edtRoomNo = (EditText) findViewById(R.id.roomNo);
		edtRoomStatus = (EditText) findViewById(R.id.roomStatus);
		edtLeftBeds = (EditText) findViewById(R.id.leftBeds);
		btnBack = (Button) findViewById(R.id.turn_btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RoomStatus.this.finish();
			}
		});
		btnRefresh = (ImageButton) findViewById(R.id.turn_btnRefresh);
		btnRefresh.setOnClickListener(new SearchOnClickListener());
		btnKeyboard = (ImageButton) findViewById(R.id.turn_btnKeyboard);
		btnKeyboard.setOnClickListener(mOnKeyboardButtonClick);

		listView = (ListView) this.findViewById(R.id.listView);

		// footerTV is looked up after the footer joins the list, so the activity-level
		// findViewById can reach it inside the list.
		footer = getLayoutInflater().inflate(R.layout.footer_init_2, null);
		listView.addFooterView(footer);
		footerTV = (TextView) this.findViewById(R.id.footerTV_1);
				
		listView.setAdapter(rsAdapter);

		btnSearchBtn.setOnClickListener(new SearchOnClickListener());
		this.obtain();
	}

	class SearchOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			obtain();
		}
	}

	private OnClickListener mOnKeyboardButtonClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Shows the keyboard if hidden, or hides it if shown.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

	private void showData() {
		// The adapter is built on the worker thread, but it is attached and the footer is updated
		// on the UI thread. The footer text depends on whether the filtered list is empty.
		rsAdapter = new RoomStatusAdapter(this, mRoomStatusList,R.layout.layout_room_status_item);

		handler.post(new Runnable() {
			@Override
			public void run() {
				listView.setAdapter(rsAdapter);
				if (0 == mRoomStatusList.size()) {
					footerTV.setText("没有查到数据！如需继续查询，请更换查询条件，点击查询");
				} else {
					footerTV.setText("已到最后一条记录！");
				}
			}
		});
	}

	public void obtain() {
		// The download and parsing stay off the UI thread. A null array leaves the shown list as
		// it was. So does any exception, such as a missing JSON key or non-numeric bed input,
		// which is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray arr = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_QUERY_ROOMSTATUS,
							"RoomStatusList", "roomstatusbuffer.json", false);
					if (arr != null) {
						List<RoomStatusPojo> roomStatusList = new ArrayList<RoomStatusPojo>();
						JSONObject jsonObject = new JSONObject();
						for (int i = 0; i < arr.length(); i++) {
							jsonObject = arr.getJSONObject(i);
							RoomStatusPojo rp = new RoomStatusPojo();
							rp.setGicb01v(jsonObject.getString("gicb01v"));
							rp.setGicb02v(jsonObject.getString("gicb02v"));
							rp.setGicb03i(jsonObject.getInt("gicb03i"));
							rp.setGsb02c(jsonObject.getString("gsb02c"));
							rp.setGsb03c(jsonObject.getString("gsb03c"));
							rp.setUsebed(jsonObject.getInt("usebed"));
							rp.setGln13c(jsonObject.getString("gln13c"));
							
							String strRoom = edtRoomNo.getText().toString();
							String strStat = edtRoomStatus.getText()
									.toString();
							String strLeft = edtLeftBeds.getText()
									.toString();
							boolean b1 = true, b2 = true, b3 = true;
							// The room filter is an exact match on gicb02v.
							if (!strRoom.isEmpty()) {
								b1 = rp.getGicb02v().equals(
										strRoom);
							}
							// "1" keeps rooms with usebed above 0, and "0" keeps rooms with usebed
							// of 0 or less. Any other text excludes every row.
							if (!strStat.isEmpty()) {
								if ("1".equals(strStat)) {//已用
									if (rp.getUsebed() > 0) {
										b2 = true;
									} else {
										b2 = false;
									}
								} else if ("0".equals(strStat)) //空闲
								  {
									if (rp.getUsebed() > 0) {
										b2 = false;
									} else {
										b2 = true;
									}
								} else {
									b2 = false;
								}
							}
							// Free beds are gicb03i minus usebed. For example, 4 beds with 1 used
							// gives 3, so the room is kept when the entered minimum is 3 or less.
							// Non-numeric input throws here and ends the whole run in the catch.
							if (!strLeft.isEmpty()) {
								int left = rp.getGicb03i()- rp.getUsebed();
								int edtleft = Integer.valueOf(strLeft);
								if (left >= edtleft) {
									b3 = true;
								} else {
									b3 = false;
								}
							}									
							// The filters are combined with AND, and an empty filter field always
							// passes.
							if (b1 && b2 && b3) {
								roomStatusList.add(rp);
							}
						}
						mRoomStatusList = roomStatusList;
						showData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
