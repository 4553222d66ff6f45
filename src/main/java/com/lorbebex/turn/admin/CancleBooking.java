/*
 * Lists the bookings downloaded through BasicInfoUtil, filtered by a start date, room text and
 * tech text, and opens BookingDetail for a tapped row. obtainGlm20 downloads and filters on a
 * worker thread, replaces the static mBookingList and calls showData. showData builds a new
 * BookingAdapter and posts the adapter switch to the main thread. A reload runs on create, on the
 * search and refresh buttons, on the action.refreshCanleBooking broadcast that BookingDetail sends
 * after a delete, and after each JSON reply handled by mHandler.
 */
package com.lorbebex.turn.admin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbebex.adapter.BookingAdapter;
import com.lorbebex.basicinfo.BasicInfoUtil;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：取消预约
 */
public class CancleBooking extends Activity {
	/**
	 * Static, so the list outlives the activity. obtainGlm20 fills a list of its own on its worker
	 * thread and only then replaces this one, while showData's adapter keeps whatever list it was
	 * given; loads that overlap never add into the same list.
	 */
	private static List<com.lorbebex.model.Booking> mBookingList = new ArrayList<com.lorbebex.model.Booking>();
	private ListView listView; 
	private Button btnBack;
	private ImageButton btnRefresh;
	/**
	 * what == 1 means Result holds JSON with Message and Ret; any other value means Result is
	 * plain error text. Ret == 1 is shown with the info icon; every other code with the error icon.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			boolean ret = msg.what == 1;
			String text = data.getString("Result");
			if (ret)
			{	// Json String
				if (text == null || text.isEmpty()) 
				{
					Popup.showMessage(CancleBooking.this, "返回错误", Popup.ICON_ERROR);
				}
				else
				{
					try
					{
						JSONObject jsonItem = new JSONObject(text);
						String message = jsonItem.getString("Message");
						int resultCode = jsonItem.getInt("Ret");
						// obtainGlm20 only starts a background reload, so the showData call below
						// rebuilds from the list as it stands now; the reload calls showData again
						// when it finishes.
						obtainGlm20();
						Popup.showMessage(CancleBooking.this, message, resultCode == CommUtil.PADRET_TRUE ? Popup.ICON_INFOMATION : Popup.ICON_ERROR);
						showData();
					}
					catch (JSONException e)
					{
						Popup.showMessage(CancleBooking.this, e.toString(), Popup.ICON_ERROR);
					}
				}
			}
			else
			{
				Popup.showMessage(CancleBooking.this, text, Popup.ICON_ERROR);
			}
			super.handleMessage(msg);
		}
	};
	private ImageButton btnKeyboard;
	private Button btnSearchBtn;
	
	private EditText edtDataFrom;
	private EditText edtRoomNo;
	private EditText edtTechNo;
	private PopupWindow mPopupWin;
	/**
	 * toggleSoftInput shows the soft keyboard when it is hidden and hides it when it is shown.
	 */
	private View.OnClickListener mOnKeyboardButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	/**
	 * Created during activity construction on the main thread, so runnables posted from
	 * obtainGlm20's worker run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cancle_booking);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshCanleBooking");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 隐藏默认键盘
		
		this.btnSearchBtn = (Button)findViewById(R.id.search_button);
		this.edtDataFrom = (EditText)findViewById(R.id.dataFrom);
		this.edtRoomNo = (EditText) findViewById(R.id.roomNo);
		this.edtTechNo = (EditText) findViewById(R.id.techNo);

		btnBack = (Button) findViewById(R.id.turn_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnRefresh = (ImageButton) findViewById(R.id.turn_btnRefresh);
		// The refresh and search buttons share the same listener, and both reload from the server.
		btnRefresh.setOnClickListener(new SearchOnClickListener());

		// 绑定键盘对话框
		btnKeyboard = (ImageButton) findViewById(R.id.turn_btnKeyboard);
		btnKeyboard.setOnClickListener(mOnKeyboardButtonClick);
		
		AndroidUtil.onClickDateListener(this.edtDataFrom, this);
		
		this.listView=(ListView)findViewById(R.id.listView);
		// The footer is added before the first setAdapter call; showData later sets footerTV to
		// report whether the last load found rows.
		footer = getLayoutInflater().inflate(R.layout.footer_init_2, null);
		listView.addFooterView(footer);
		footerTV = (TextView) findViewById(R.id.footerTV_1);
		listView.setAdapter(bookAdapter);
		
		this.btnSearchBtn.setOnClickListener(new SearchOnClickListener());
		
		// The first load starts as soon as the screen is built.
		obtainGlm20();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fired by BookingDetail after an accepted delete.
			if (intent.getAction().equals("action.refreshCanleBooking"))
			{
				obtainGlm20();
			}
		}
	};
	
	class SearchOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			obtainGlm20();
		}
	}
	
	private View footer;
	private TextView footerTV;
	private BookingAdapter bookAdapter;
	/**
	 * The adapter is built on the calling thread over the current mBookingList. Only setAdapter
	 * and the footer text run through handler on the UI thread. An empty list gets the no-results
	 * footer and no item listener; a list with rows also gets ItemClickListener.
	 */
	private void showData(){
		this.bookAdapter = new BookingAdapter(this, mBookingList,R.layout.layout_cancle_booking_item);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(mBookingList.size() == 0) {
					listView.setAdapter(bookAdapter);
					footerTV.setText("没有查到数据！如需继续查询，请更换查询条件，点击查询");
				} else {
					listView.setAdapter(bookAdapter);
					listView.setOnItemClickListener(new ItemClickListener());
					footerTV.setText("已到最后一条记录！");
				}
			}
		});
	}
	
	private void setPoPWidthAndHeight(final View contentView,final Configuration config){
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			LinearLayout mLinearLayout = ((LinearLayout)contentView.findViewById(R.id.cancle_booking_main_linlay));
		}
	}
	
	/**
	 * 获取预约单
	 */
	public void obtainGlm20(){
		// Each call starts its own thread. Overlapping calls each replace mBookingList when they
		// finish, so the list shown is from whichever load finished last.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null result changes nothing: the old list and adapter stay as they are.
					JSONArray mJAry = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_BOOKING, "BookingList", "glm20buffer.json",false);
					if(mJAry != null){
						List<com.lorbebex.model.Booking> bookingList = new ArrayList<com.lorbebex.model.Booking>();
						JSONObject jsonItem = new JSONObject();
						for (int i = 0; i < mJAry.length(); i++) {
							jsonItem = mJAry.getJSONObject(i);
							com.lorbebex.model.Booking mBookingBean = new com.lorbebex.model.Booking();
							// Rows are numbered from 1 in download order, before filtering. If
							// rows 1 and 3 pass the filter, their ids are 1 and 3.
							mBookingBean.setId(i + 1);
							mBookingBean.setGlu01i(jsonItem.getInt("glu01i"));
							mBookingBean.setGlu02d(jsonItem.getString("glu02d"));
							mBookingBean.setGlu03c(jsonItem.getString("glu03c"));
							mBookingBean.setGlu04c(jsonItem.getString("glu04c"));
							mBookingBean.setGlu05c(jsonItem.getString("glu05c"));
							mBookingBean.setGlu06c(jsonItem.getString("glu06c"));
							mBookingBean.setGlu10c(jsonItem.getString("glu10c"));
							mBookingBean.setGlu11i(jsonItem.getInt("glu11i"));
							mBookingBean.setGlu12i(jsonItem.getInt("glu12i"));
							mBookingBean.setGlu13i(jsonItem.getInt("glu13i"));
							mBookingBean.setGlu26c(jsonItem.getString("glu26c"));
							mBookingBean.setGlu27c(jsonItem.getString("glu27c"));
							mBookingBean.setGlu30c(jsonItem.getString("glu30c"));
							
							// An empty date field falls back to AndroidUtil.getCurrDate().
							// Otherwise the dashes are removed and the remaining digits are parsed
							// as a long.
							String strDateFrom = edtDataFrom.getText().toString();
							long dateFrom = strDateFrom.isEmpty() ? AndroidUtil.getCurrDate() : Long.valueOf(strDateFrom.replace("-", ""));
							
							// The first eight characters of getGlu03c, read as a long, must be at
							// least dateFrom. The room and tech texts match as substrings, so an
							// empty field matches every row. Any exception here, such as a date
							// text that is not numeric, ends the load.
							if (Long.valueOf(mBookingBean.getGlu03c().substring(0, 8)) >= dateFrom &&
									mBookingBean.getGlu04c().indexOf(edtRoomNo.getText().toString()) > -1 && 
										mBookingBean.getGlu10c().indexOf(edtTechNo.getText().toString()) > -1)
							{	// 按起始日期、房号、技师筛选
								bookingList.add(mBookingBean);
							}
						}
						// The list is built in full on this thread before it replaces the shared
						// one.
						mBookingList = bookingList;
						showData();
					}
				} catch (Exception e) {
					// A failed download or parse is only logged, and the previous list stays on
					// screen.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private final class  ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			final int flag = getResources().getConfiguration().orientation;
			ListView mListView = (ListView)parent;
			// A tap on the footer gives null here, because addFooterView registers it without
			// data; the check below skips it.
			final com.lorbebex.model.Booking bean = (com.lorbebex.model.Booking) mListView.getItemAtPosition(position);
			if(bean != null){
				Intent toBookDetaIntent = new Intent(CancleBooking.this, BookingDetail.class);
				Bundle bd = new Bundle();
				// BookingDetail.onCreate reads the bean back from the extras under this same key.
				bd.putSerializable("bean", bean);
				toBookDetaIntent.putExtras(bd);
				startActivity(toBookDetaIntent);
			}
		}
	}
}
