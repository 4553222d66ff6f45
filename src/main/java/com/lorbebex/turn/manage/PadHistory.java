/*
 * Shows operation-history records downloaded through BasicInfoUtil and filtered on the device by
 * login user, the date part of the operation time, and text contained in the content. onCreate
 * wires the views and calls obtain(), which downloads and filters on a worker thread, replaces the
 * static mList and calls showData(). showData() builds a new adapter and posts setAdapter and the
 * footer text to the main thread through handler. The search and refresh buttons both rerun
 * obtain(), and rows have no tap action.
 */
package com.lorbebex.turn.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbebex.adapter.PadHistoryAdapter;
import com.lorbebex.basicinfo.BasicInfoUtil;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.PadHistoryPojo;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PadHistory extends Activity
{

	private Button btnSearchBtn;
	private ImageButton btnRefresh,btnKeyboard;
	private Button btnBack;
	private EditText edtLoginUser,edtEvent,edtOperatime;
	
	private ListView listView;
	/**
	 * Static and replaced, not cleared, on each load, by a list the load has filled. The last result
	 * stays visible until a new download succeeds.
	 */
	private static List<PadHistoryPojo> mList = new ArrayList<PadHistoryPojo>();
	private PadHistoryAdapter rsAdapter;
	private View footer;
	private TextView footerTV;
	/**
	 * Created on the main thread with the activity, so work posted from the worker thread in
	 * obtain() runs where views may be changed.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_query_pad_history);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		btnSearchBtn = (Button) findViewById(R.id.search_button);
		edtLoginUser = (EditText) findViewById(R.id.loginUser);
		edtOperatime = (EditText) findViewById(R.id.operatime);
		edtEvent = (EditText) findViewById(R.id.event);
		AndroidUtil.onClickDateListener(edtOperatime,this);
		
		btnBack = (Button) findViewById(R.id.turn_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		btnRefresh = (ImageButton) findViewById(R.id.turn_btnRefresh);
		btnRefresh.setOnClickListener(new SearchOnClickListener());
		
		btnKeyboard = (ImageButton) findViewById(R.id.turn_btnKeyboard);
		btnKeyboard.setOnClickListener(mOnKeyboardButtonClick);
		
		listView = (ListView) findViewById(R.id.listView);
		footer = getLayoutInflater().inflate(R.layout.footer_init_2, null);
        listView.addFooterView(footer);
        footerTV = (TextView) findViewById(R.id.footerTV_1);
        
		// rsAdapter is still null here; showData() sets the adapter once the first download
		// finishes.
		listView.setAdapter(rsAdapter);
		btnSearchBtn.setOnClickListener(new SearchOnClickListener());
		// With all filter fields empty, the first load keeps every downloaded record.
		obtain();
	}
	
	private void showData()
	{
		// Called from the worker thread; only the adapter is built here, and every view change is
		// posted.
		rsAdapter = new PadHistoryAdapter(this,mList,R.layout.layout_pad_history_item);
		handler.post(new Runnable(){
			public void run() {
				listView.setAdapter(rsAdapter);
				if(mList.size()==0){
					footerTV.setText("没有查到数据！如需继续查询，请更换查询条件，点击查询");
				}else{
					footerTV.setText("已到最后一条记录！");
				}
			}
		});
	}
	
	/**
	 * Downloads and filters on a new thread on every search. Exceptions, including a short
	 * opertime in the substring, leave the list unchanged and are shown to the user.
	 */
	public void obtain(){
    	new Thread(new Runnable() {
            public void run() {
        		try {
        			JSONArray arr = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_QUERY_PADHISTORY, "PadHistoryList", "padhistorybuffer.json",false);
        			// A null array leaves mList and the footer as they were, without calling
        			// showData().
        			if(arr != null){
        				List<PadHistoryPojo> list = new ArrayList<PadHistoryPojo>();
        				JSONObject jsonItem = new JSONObject();
        				for (int i = 0; i < arr.length(); i++) {
        					jsonItem = arr.getJSONObject(i);
        					PadHistoryPojo item = new PadHistoryPojo();
        					// Ids number records by their place in the download before filtering,
        					// so filtered rows can skip ids.
        					item.setId(i + 1);
        					item.setLoginuser(jsonItem.getString("loginUser"));
        					item.setOpertime(jsonItem.getString("opertime"));
        					item.setHeader(jsonItem.getString("header"));
        					item.setOpcontent(jsonItem.getString("content"));
        					item.setDevtype(jsonItem.getString("type"));
        					item.setPadevent(jsonItem.getString("event"));
        					// These values are not trimmed, so a trailing space typed into a field
        					// becomes part of what must match.
        					String strLoginUser = edtLoginUser.getText().toString();
        					String strOperatime = edtOperatime.getText().toString();
        					String strEvent = edtEvent.getText().toString();
        					// Each flag starts true, so an empty field filters nothing and a
        					// record must pass every filled field.
        					boolean f1=true,f2=true,f3=true;
        					if(!strLoginUser.isEmpty()) f1 =  item.getLoginuser().equals(strLoginUser);
        					// compare only the date part of the operation time
        					if(!strOperatime.isEmpty()) f2 =  strOperatime.equals(String.valueOf(item.getOpertime().substring(0, 10)));
        					// The event field is matched as a substring of the content value, so
        					// any record whose content contains the typed text passes.
        					if(!strEvent.isEmpty()) f3 =  item.getOpcontent().contains(strEvent);
        					if(f1 && f2 && f3){
        						list.add(item);
        					}
				}
        			// The filled list replaces mList in one step, so an adapter built earlier
        			// keeps the list it was given.
        			mList = list;
        			showData();
        			}
        		} catch (final Exception e) {
        			e.printStackTrace();
        			handler.post(new Runnable(){
        				public void run() {
        					Popup.showMessage(PadHistory.this, e.toString(), Popup.ICON_ERROR);
        				}
        			});
        		}
			}
        }).start();
	}

	class SearchOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			obtain();
		}
	}

	private View.OnClickListener mOnKeyboardButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Shows the soft keyboard if it is hidden and hides it if it is shown.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

}
