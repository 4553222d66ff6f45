/*
 * Lists rent-room records downloaded through BasicInfoUtil, filters them on the device by room,
 * operation date and gln11i, and lets the user delete one record after confirming. onCreate wires
 * the views and calls obtain(), which downloads and filters on a worker thread, stores the result
 * in the static mList and calls showData(). showData() builds a new adapter and posts the list and
 * footer update to the main thread through handler. The search and refresh buttons both rerun
 * obtain(). Tapping a row with a positive gln01i opens a confirmation dialog that passes that id
 * and its room to Turn.cancelRentRoom together with the inherited mHandler.
 */
package com.lorbebex.turn.manage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbebex.adapter.CancelRentRoomAdapter;
import com.lorbebex.basicinfo.BasicInfoUtil;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.CancelRentRoomPojo;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.util.AndroidUtil;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelRentRoom extends TurnActivity
{

	private Button btnSearchBtn;
	private ImageButton btnRefresh,btnKeyboard;
	private Button btnBack;
	private EditText edtRoom,edtSex,edtOperatime;
	
	private ListView listView;
	/**
	 * Static, so the last result list survives a new instance of this screen. obtain() swaps in a
	 * fresh list, filled before the swap, rather than clearing it, so an adapter built earlier keeps
	 * the list it was given.
	 */
	private static List<CancelRentRoomPojo> mList = new ArrayList<CancelRentRoomPojo>();
	private CancelRentRoomAdapter rsAdapter;
	private View footer;
	private TextView footerTV;
	/**
	 * Built while the activity is constructed on the main thread, so Runnables posted from the
	 * worker thread in obtain() run on the main thread, where views may be changed.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_query_rent_room);
		// The keyboard stays hidden when the screen opens, and the layout shrinks rather than
		// being covered when the keyboard does appear.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		btnSearchBtn = (Button) findViewById(R.id.search_button);
		edtRoom = (EditText) findViewById(R.id.room);
		edtOperatime = (EditText) findViewById(R.id.operatime);
		edtSex = (EditText) findViewById(R.id.sex);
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
        
		// rsAdapter has not been built yet at this point; the real adapter is set by showData()
		// once obtain() finishes.
		listView.setAdapter(rsAdapter);
		btnSearchBtn.setOnClickListener(new SearchOnClickListener());
		super.notifyDataSetChanged();
		// All three filter fields are empty on first load, so every downloaded record passes the
		// filter.
		obtain();
	}
	
	private void showData()
	{
		// Runs on the worker thread, so only the adapter is built here; setAdapter and the footer
		// text are posted to the main thread. Each call wraps whatever list mList holds at that
		// moment.
		rsAdapter = new CancelRentRoomAdapter(this,mList,R.layout.layout_cancel_rentroom_item);
		handler.post(new Runnable(){
			public void run() {
				listView.setAdapter(rsAdapter);
				if(mList.size()==0){
					footerTV.setText("没有查到数据！如需继续查询，请更换查询条件，点击查询");
				}else{
					footerTV.setText("已到最后一条记录！");
					// The row click listener is attached only when rows exist. Once a search has
					// set it, it stays set even if a later search finds nothing.
					listView.setOnItemClickListener(new ItemClickListener());
				}
			}
		});
	}
	
	/**
	 * Runs the download and filter on a new thread on every search. Two quick clicks start two
	 * threads; each fills its own list and then replaces mList. A parse failure leaves the list and
	 * footer as they were and shows the error. A null array also skips showData().
	 */
	public void obtain(){
    	new Thread(new Runnable() {
            public void run() {
        		try {
        			// A null array skips both the list replacement and showData(), so the previous
        			// rows and footer stay on screen.
        			JSONArray arr = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_QUERY_RENTROOM, "RentRoomList", "rentroombuffer.json",false);
        			if(arr != null){
        				List<CancelRentRoomPojo> list = new ArrayList<CancelRentRoomPojo>();
        				JSONObject jsonItem = new JSONObject();
        				for (int i = 0; i < arr.length(); i++) {
        					jsonItem = arr.getJSONObject(i);
        					CancelRentRoomPojo item = new CancelRentRoomPojo();
        					// Ids follow the position in the downloaded array before filtering, so
        					// a filtered list can have gaps, e.g. keeping the 2nd and 5th records
        					// gives ids 2 and 5.
        					item.setId(i + 1);
        					item.setGln01i(jsonItem.getInt("gln01i"));
        					item.setGln02d(jsonItem.getString("gln02d"));
        					item.setGln04c(jsonItem.getString("gln04c"));
        					item.setGln11i(jsonItem.getInt("gln11i"));
        					item.setGln14c(jsonItem.getString("gln14c"));
        					item.setGln19c(jsonItem.getString("gln19c"));
        					// The filter fields are read again for each record, and the values are
        					// trimmed before comparing.
        					String strRoom = edtRoom.getText().toString().trim();
        					String strOperatime = edtOperatime.getText().toString().trim();
        					String strSex = edtSex.getText().toString().trim();
        					// Each flag starts true, so an empty filter field accepts every record
        					// and only the filled fields must all match.
        					boolean f1=true,f2=true,f3=true;
        					if(!strRoom.isEmpty()) f1 =  item.getGln04c().equals(strRoom);
        					// gln02d is yyyyMMdd, the date field shows yyyy-MM-dd
        					if(!strOperatime.isEmpty()) f2 =  strOperatime.equals(String.valueOf(item.getGln02d().substring(0, 4))+"-"+item.getGln02d().substring(4, 6)+"-"+item.getGln02d().substring(6, 8));
        					// gln11i is compared as its decimal text, so the input "1" matches the
        					// value 1, but "01" does not.
        					if(!strSex.isEmpty()) f3 =  String.valueOf(item.getGln11i()).equals(strSex);
        					if(f1 && f2 && f3){
        						list.add(item);
        					}
				}
        			// The filtered list replaces mList in one assignment, so the earlier list is
        			// never emptied while an adapter is still showing it.
        			mList = list;
        			showData();
        			}
        		} catch (final Exception e) {
        			e.printStackTrace();
        			handler.post(new Runnable(){
        				public void run() {
        					Popup.showMessage(CancelRentRoom.this, e.toString(), Popup.ICON_ERROR);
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

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView mListView = (ListView)parent;
            // The footer added in onCreate carries no data, so tapping it returns null here, and
            // the null check then skips the dialog.
            CancelRentRoomPojo bean = (CancelRentRoomPojo) mListView.getItemAtPosition(position);
            if(bean != null){
            	final int recordid = bean.getGln01i();
            	final String room = bean.getGln04c();
        		// Records whose gln01i is zero or negative open no dialog.
        		if(recordid>0){
        			AlertDialog.Builder builder = new AlertDialog.Builder(CancelRentRoom.this);
        			builder.setMessage("是否删除这条记录 ?");
        			builder.setTitle("警告!");
        			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {

        					dialog.dismiss();
        					// The dialog closes before the call. The outcome is handled by
        					// mHandler, and this listener does not reload the list.
        					Turn.cancelRentRoom(CancelRentRoom.this,mHandler, recordid, room, getLoginUser());
        				}
        			});

        			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss();
        				}
        			});
        			builder.create().show();
        		}
            }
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
