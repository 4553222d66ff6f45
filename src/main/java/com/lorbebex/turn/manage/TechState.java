/*
 * Shows a filterable list of TechStatePojo records. onCreate wires the search and refresh buttons
 * to obtain, and obtain runs on a new thread. That thread downloads a JSON array through
 * BasicInfoUtil and turns each entry into a TechStatePojo. It keeps only the records that pass
 * every filter typed into the six EditText fields and stores the result in the static
 * mTechStateList. showData then builds a TechStateAdapter over that list and posts to the UI
 * thread to attach it and set the footer text.
 */
package com.lorbebex.turn.manage;

import android.app.Activity;
import android.content.Context;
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

import com.lorbebex.adapter.TechStateAdapter;
import com.lorbebex.basicinfo.BasicInfoUtil;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.TechStatePojo;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TechState extends Activity{
	private Button btnSearchBtn;
	private EditText edtTechNo;
	private EditText edtSex;
	private EditText edtTechType;
	private EditText edtState;
	private EditText edtMinOff;
	private EditText edtIsBooked;
	private TextView footerTV;
	
	private Button 	btnBack;
	private ImageButton btnRefresh;
	private ImageButton btnKeyboard;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread; showData relies on this to touch views from the loader thread.
	 */
	private Handler handler = new Handler();
	private ListView listView;

	private View footer;
	private TechStateAdapter rsAdapter;
	/**
	 * Static, so the latest filtered result is shared by every TechState instance; obtain replaces
	 * it as a whole rather than adding to it.
	 */
	private static List<TechStatePojo> mTechStateList = new ArrayList<TechStatePojo>();
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_query_tech_state);
		//界面初始化：程序一启动软件盘不显示，除非点开软件盘按钮
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.	SOFT_INPUT_STATE_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
		btnSearchBtn=(Button)findViewById(R.id.search_button);
		edtTechNo = (EditText)findViewById(R.id.techNo);
		edtSex = (EditText)findViewById(R.id.sex);
		edtTechType = (EditText)findViewById(R.id.techType);
		edtState = (EditText)findViewById(R.id.state);
		edtMinOff = (EditText)findViewById(R.id.minOff);
		edtIsBooked = (EditText)findViewById(R.id.isBooked);
		
		
        btnBack=(Button)TechState.this.findViewById(R.id.turn_btnBack);
        btnBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
        });
        btnRefresh=(ImageButton)TechState.this.findViewById(R.id.turn_btnRefresh);
        btnRefresh.setOnClickListener(new SearchOnClickListener());
        btnKeyboard=(ImageButton)findViewById(R.id.turn_btnKeyboard);
        btnKeyboard.setOnClickListener(mOnKeyboardButtonClick);
		listView = (ListView) this.findViewById(R.id.listView);
			
        footer = this.getLayoutInflater().inflate(R.layout.footer_init_2, null);
        // The footer is added before any setAdapter call, since on older Android versions
        // addFooterView after setAdapter throws.
        listView.addFooterView(footer);
        footerTV = (TextView)findViewById(R.id.footerTV_1);
		
		listView.setAdapter(rsAdapter);
		
	    btnSearchBtn.setOnClickListener(new TechState.SearchOnClickListener());
	    
	    // Loads once on start, so the list is filled before the user searches.
	    obtain();
	}

	class SearchOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			obtain();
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
	
	private void showData(){
		// The adapter is built on the loader thread over the list obtain has just stored; only
		// setAdapter and the footer text run on the UI thread.
		rsAdapter = new TechStateAdapter(this, mTechStateList, R.layout.layout_tech_state_item);
		handler.post(new Runnable(){
			public void run() {
				listView.setAdapter(rsAdapter);
				// An empty result shows the no-data hint; otherwise the footer marks the end of
				// the list.
				if(mTechStateList.size() == 0){
					footerTV.setText("没有查到数据！如需继续查询，请更换查询条件，点击查询");
				}else{
					footerTV.setText("已到最后一条记录！");
				}
			}
		});
	}

	public void obtain() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Fetches the records as a JSON array; on a null result nothing after this
					// runs, so the list on screen stays as it was.
					JSONArray array = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_QUERY_TECHSTATE,"TechStateList",
							"techstatebuffer.json",
							false);

					String strTechno;
					String strSex;
					String strTt;
					String strState;
					String strMin;
					String strIsBook;
					
					if (array != null) {
						List<TechStatePojo> techStateList=new ArrayList<TechStatePojo>();	
						
						JSONObject json = new JSONObject();
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);

							TechStatePojo pojo = new TechStatePojo();
							// Ids count from 1 by position in the downloaded array, before
							// filtering, so the kept records can have gaps, for example 1, 4, 7.
							pojo.setId(i + 1);
							pojo.setGlz01c(json.getString("glz01c"));
							pojo.setGlz02c(json.getString("glz02c"));
							pojo.setGlz03i(json.getInt("glz03i"));
							pojo.setGlz04c(json.getString("glz04c"));
							pojo.setGlz05i(json.getInt("glz05i"));
							pojo.setGlz06i(json.getInt("glz06i"));
							pojo.setGlz07i(json.getInt("glz07i"));;
							pojo.setGlz08c(json.getString("glz08c"));
							pojo.setGlz09c(json.getString("glz09c"));
							pojo.setGlz10c(json.getString("glz10c"));
							pojo.setGlz11i(json.getInt("glz11i"));
							pojo.setGlz12c(json.getString("glz12c"));
							pojo.setGlz13i(json.getInt("glz13i"));
							pojo.setGlz14i(json.getInt("glz14i"));
							pojo.setGlz15i(json.getInt("glz15i"));
							pojo.setGlz16i(json.getInt("glz16i"));
							pojo.setGlz17i(json.getInt("glz17i"));
							pojo.setGlz18i(json.getInt("glz18i"));
							pojo.setGlz19i(json.getInt("glz19i"));
							
							//读取查询的EditText框内容
							strTechno=edtTechNo.getText().toString();
							strSex=edtSex.getText().toString();
							strTt=edtTechType.getText().toString();
							strState=edtState.getText().toString();
							strMin=edtMinOff.getText().toString();
							strIsBook=edtIsBooked.getText().toString();
							
							// Each flag starts true, so a blank field places no restriction; a
							// record is kept only when all six hold.
							Boolean bln1 = true;
							Boolean bln2 = true;
							Boolean bln3 = true;
							Boolean bln4 = true;
							Boolean bln5 = true;
							Boolean bln6 = true;
							
							//如果技师编号的EditText框非空
							if (!strTechno.isEmpty()) {
								bln1 = pojo.getGlz01c().equals(strTechno);
							}
												
							//如果性别的EditText框非空
							if (!strSex.isEmpty()) {
								bln2 = strSex.equals(String.valueOf(pojo.getGlz03i()));
							}
							
							//如果技师类型的EditText框非空
							if (!strTt.isEmpty()) {
								// Type matches by substring, unlike the number, sex and booked
								// fields, which need an exact match: typing A keeps glz04c values
								// AB and CA.
								bln3 = pojo.getGlz04c().contains(strTt);
							}
							
							//如果状态的EditText框非空
							if (!strState.isEmpty()) {
								// Only the texts 1 and 0 are tested; any other state text leaves
								// bln4 true and so does not filter.
								if(strState.equals("1")){
									if(pojo.getGlz07i()==1||pojo.getGlz07i()==2||pojo.getGlz07i()==3||pojo.getGlz07i()==5){
										bln4 = true;
									}
									else{
										bln4 = false;
									}
								}
								else if(strState.equals("0")){
									if(pojo.getGlz07i()==4 && pojo.getGlz17i()==1&&pojo.getGlz19i()!=0){
										bln4 = true;
									}
									else{
										bln4 = false;
									}
								}
											
							}
							
							//如果排班时间的EditText框非空
							if (!strMin.isEmpty()) {
								// A record with an empty glz10c passes. Otherwise both strings are
								// parsed: with 30 typed, glz10c 25 passes and 40 fails.
								// Non-numeric text in either throws NumberFormatException, and the
								// outer catch then ends the whole load without updating the list.
								if(pojo.getGlz10c().isEmpty()){
									bln5 = true;
								}
								else{
									bln5 = Integer.valueOf(pojo.getGlz10c())<=Integer.valueOf(strMin);
								}
							}
							
							//如果预约未点的EditText框非空
							if (!strIsBook.isEmpty()) {
								bln6 = strIsBook.equals(String.valueOf(pojo.getGlz11i()));
							}
							
							//如果打开的清单中的记录符合查询条件,则加入到List中.
							if (bln1 && bln2 && bln3 && bln4 && bln5 && bln6) {
								techStateList.add(pojo);
							}

						}
						// The shared list is replaced only after the loop finishes, so showData
						// sees one complete filtered result.
						mTechStateList=techStateList;
						showData();
					}
				} catch (Exception e) {
					// Any exception thrown while loading, mapping or filtering is printed, and the
					// load ends without touching the list or footer.
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

}
