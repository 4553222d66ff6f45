/*
 * Lists orders and keeps them current. obtain runs on a new thread that downloads a JSON array
 * through BasicInfoUtil and maps each entry to a Glm26. It keeps the entries that match the
 * selected radio button and the goods and room fields, then stores them in the static mList.
 * showData then builds a WaterBarAdapter and posts to the UI thread to attach it. obtain runs on
 * start, on search, refresh and radio taps, after afterPost, and every 15 seconds from the
 * autoRefresh loop, which onDestroy stops.
 */
package com.lorbebex.turn.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorbebex.adapter.WaterBarAdapter;
import com.lorbebex.basicinfo.BasicInfoUtil;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.Glm26;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//水吧订单查询
public class WaterBar extends TurnActivity{
	private static List<Glm26> mList = new ArrayList<Glm26>();;
	
	/**
	 * Delay in milliseconds between timed reloads: 15000 ms is 15 seconds.
	 */
	private static final int interval = 15000;

	public static final int UNSEND = 0;//未送达订单
	public static final int SENDED = 1;//送达订单
	public static final int CANCELED = 2;//退单

	private Button btnSearchBtn;

	private TextView footerTV;
	private Button btnBack;
	private RadioGroup rdoSend;
	private RadioButton rbUnSend;
	private RadioButton rbSended;
	private RadioButton raCanceled;
	private EditText edtGoods;
	private EditText edtRoom;
	private TextView tv5_item;
	
	private ImageButton btnRefresh;
	private ImageButton btnKeyboard;
	private Handler handler = new Handler();

	private ListView listView;
	
	private View footer;
	private WaterBarAdapter rsAdapter;
	
	/**
	 * Mirrors the tapped radio button and is handed to the adapter in showData; it starts at
	 * UNSEND. The filter in obtain reads the radio group directly instead of this field.
	 */
	private int checked = UNSEND;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_query_waterbar);
		//界面初始化：程序一启动软件盘不显示，除非点开软件盘按钮
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.	SOFT_INPUT_STATE_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		btnSearchBtn=(Button)findViewById(R.id.search_button);
		rdoSend=(RadioGroup)findViewById(R.id.radioGroup1);
		edtGoods=(EditText)findViewById(R.id.goods);
		edtRoom=(EditText)findViewById(R.id.room);
		rbUnSend=(RadioButton)findViewById(R.id.radio_unsend);
		rbSended=(RadioButton)findViewById(R.id.radio_sended);
		raCanceled=(RadioButton)findViewById(R.id.radio_canceled);
		tv5_item=(TextView)findViewById(R.id.tv5_item);
        btnBack=(Button)WaterBar.this.findViewById(R.id.turn_btnBack);
        btnBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
        });
         btnRefresh=(ImageButton)WaterBar.this.findViewById(R.id.turn_btnRefresh);
        btnRefresh.setOnClickListener(new SearchOnClickListener());
        btnKeyboard=(ImageButton)findViewById(R.id.turn_btnKeyboard);
        btnKeyboard.setOnClickListener(mOnKeyboardButtonClick);
        
		listView = (ListView) this.findViewById(R.id.listView);

		footer = this.getLayoutInflater().inflate(R.layout.footer_init_2, null);
		listView.addFooterView(footer);
		footerTV = (TextView)findViewById(R.id.footerTV_1);
		listView.setAdapter(rsAdapter);
		
	    btnSearchBtn.setOnClickListener(new WaterBar.SearchOnClickListener());
	    rbUnSend.setOnClickListener(new WaterBar.RadioOnClickListener());
	    rbSended.setOnClickListener(new WaterBar.RadioOnClickListener());
	    raCanceled.setOnClickListener(new WaterBar.RadioOnClickListener());
	    
	    super.notifyDataSetChanged();
	    
	    obtain();
	    
		// 设定定时刷新，用户不必自己去刷新
		Runnable runnable = new Runnable() {
			public void run() {
				obtain();
				autoRefresh.postDelayed(this, interval);
			}
		};		
		// The runnable calls obtain and then posts itself again, so reloads repeat every interval;
		// the first timed reload comes 15 s after the load above.
		autoRefresh.postDelayed(runnable, interval);
	}

	class SearchOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			obtain();
		}
	}

	class RadioOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each radio tap changes the tv5_item heading text, records the matching constant in
			// checked and reloads.
			if(v.getId() == R.id.radio_unsend){
				tv5_item.setText("是否派送");
				checked = UNSEND;
				obtain();
			}else if(v.getId() == R.id.radio_sended){
				tv5_item.setText("操作时间");
				checked = SENDED;
				obtain();
			}else if(v.getId() == R.id.radio_canceled){
				tv5_item.setText("操作时间");
				checked = CANCELED;
				obtain();
			}
		}
	}
	
	private OnClickListener mOnKeyboardButtonClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			//切换软键盘的显示状态
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	};

	private void showData() {
		// Besides the list, the adapter gets the radio state, the logged-in user and the inherited
		// mHandler; it is built off the UI thread and attached in the posted runnable.
		rsAdapter = new WaterBarAdapter(this, mList, checked,getLoginUser(),mHandler, R.layout.layout_waterbar_item);

		handler.post(new Runnable() {
			public void run() {
				listView.setAdapter(rsAdapter);
				if(mList.size() == 0){
					footerTV.setText("没有查到数据！如需继续查询，请更换查询条件，点击查询");
				}else{
					footerTV.setText("已到最后一条记录！");
					// The item listener is attached only once a non-empty result has been shown.
					listView.setOnItemClickListener(new ItemClickListener());
				}
			}
		});
	}

	public void obtain() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null array ends the load with the list and footer unchanged.
					JSONArray array = BasicInfoUtil.downLoadBasicInfo(
							CommUtil.PADCMD_DOWNLOAD_QUERY_WATERBAR,
							"WaterBarList",
							"waterbarbuffer.json", false);

					if (array != null) {
						// A new list is filled and only then assigned, so the adapter currently
						// shown keeps its old list until showData swaps adapters, and loads that
						// overlap never add into the same list.
						List<Glm26> list = new ArrayList<Glm26>();
						JSONObject json = new JSONObject();
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);

							Glm26 pojo = new Glm26();
							pojo.setId(i + 1);
							pojo.setiSeq(json.getInt("glz01i"));
							pojo.setStrTime(json.getString("glz02d"));
							pojo.setStrRoomNo(json.getString("glz04c"));
							pojo.setStrItemNo(json.getString("glz06c"));
							pojo.setfItemCnt(json.getInt("glz07f"));
							pojo.setStrKeyNo(json.getString("glz08c"));
							pojo.setStrStaffNo(json.getString("glz24c"));
							pojo.setbRearConfirm(json.getBoolean("glz26i"));
							pojo.setLogtime(json.getString("logtime"));
							pojo.setStatus(json.getInt("glz03i"));
							
							// This local shadows the checked field and reads the radio group
							// itself. If no button is checked, none of the branches below matches
							// and bln1 stays true, so every status passes.
							int checked = rdoSend.getCheckedRadioButtonId();
							// Goods and room text is trimmed, so leading or trailing spaces still
							// allow an exact match.
							String strGoods = edtGoods.getText().toString().trim();
							String strRoom = edtRoom.getText().toString().trim();
							
							Boolean bln1 = true;
							Boolean bln2 = true;
							Boolean bln3 = true;
							
							if(checked == R.id.radio_unsend){
								// The three views overlap: a record with bRearConfirm true and
								// status 2 is kept under both sent and canceled, while unsent
								// excludes both.
								bln1 = (!pojo.getbRearConfirm() && pojo.getStatus() != 2);
							}else if(checked == R.id.radio_sended){
								bln1 = pojo.getbRearConfirm();
							}else if(checked == R.id.radio_canceled){
								bln1 = (pojo.getStatus() == 2);
							}
							
							if (!strGoods.isEmpty()) {
								bln2 = pojo.getStrItemNo().equals(strGoods);
							}
							
							if (!strRoom.isEmpty()) {
								bln3 = String.valueOf(pojo.getStrRoomNo()).equals(strRoom);
							}
							
							if(bln1 && bln2 && bln3){
								list.add(pojo);
							}
						}
						mList = list;
						showData();
					}
				} catch (Exception e) {
					// Any exception while loading or mapping, such as a missing key, is printed
					// and leaves the shown list as it was.
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

    @Override
	public void afterPost(boolean outResult, String updatesql,String errMsg, String strRoomNo) {	
    	super.afterPost(outResult, updatesql, errMsg, strRoomNo);
		// Reloads after the inherited post handling so the list reflects what was just changed.
		obtain();
    }
	
	private final class ItemClickListener implements	AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v,	int position, long id) {
			ListView listView = (ListView) adapterView;
			Glm26 pojo = (Glm26) listView.getItemAtPosition(position);

		}
	}

	// 定时刷新用
	private Handler autoRefresh = new Handler();

	/**
	 * Clearing autoRefresh first removes the self-reposting runnable; without it obtain would keep
	 * running every 15 s after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		// 停止定时刷新
		autoRefresh.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
