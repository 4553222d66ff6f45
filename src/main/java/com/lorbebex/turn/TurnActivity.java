package com.lorbebex.turn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lorbebex.basicinfo.ALLStaffList;
import com.lorbebex.basicinfo.GenParamList;
import com.lorbebex.basicinfo.ItemList;
import com.lorbebex.basicinfo.LoadBasicInfo;
import com.lorbebex.basicinfo.StaffList;
import com.lorbebex.basicinfo.SysParamList;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.hurry.HurryManager;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupContent;
import com.lorbebex.lookup.LookupGoods;
import com.lorbebex.lookup.LookupItem;
import com.lorbebex.lookup.LookupKey;
import com.lorbebex.lookup.LookupNumber;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.lookup.LookupRoomType;
import com.lorbebex.lookup.LookupSchedul;
import com.lorbebex.lookup.LookupSelect;
import com.lorbebex.lookup.LookupService;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.lookup.LookupTechType;
import com.lorbebex.lookup.LookupZiKe;
import com.lorbebex.lookup.OnLookupClickListener;
import com.lorbebex.model.GenParam;
import com.lorbebex.model.Item;
import com.lorbebex.model.Staff;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.admin.ChangeTech;
import com.lorbebex.turn.admin.ExitClock;
import com.lorbebex.turn.tech.AddClock;
import com.lorbebex.turn.tech.BuyGoods;
import com.lorbebex.turn.tech.OffClock;
import com.lorbebex.turn.tech.OnClock;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.NumPopup;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NFC card reads arrive through setCardNo, which this class overrides to select a tech. Every
 * field, nav button, page and lookup is keyed by one of the INPUT_ID values below.
 */
public class TurnActivity extends NFCFunActivity {
	/**
	 * Clock-type tags passed to loadTechClockInfo(String, String) and kept in m_clockType; the
	 * clock-info handler refreshes keys only for the add-clock and change-room types and leaves
	 * the zike field untouched for the buy-goods type.
	 */
	public static final String ADDCLOCK = "ADDCLOCK";
	public static final String BUYGOODS = "BUYGOODS";
	public static final String CHANGEROOM = "CHANGEROOM";
	public static final String EXITEXCHANGEGOODS = "EXITEXCHANGEGOODS";
	/**
	 * Each id ties together an EditContext, a nav button tag and view id, a pager page tag and a
	 * Lookup's lookup id. Zero is kept free: setLookupObject treats 0 as every lookup, and
	 * getEditId returns 0 for an unregistered field.
	 */
	public static final int INPUT_ID_ROOM = 1; // 房号
	public static final int INPUT_ID_ITEM = 2; // 钟数
	public static final int INPUT_ID_TECH = 3; // 技师编号
	public static final int INPUT_ID_TECH_TYPE = 4; // 技师分类
	public static final int INPUT_ID_SERVICE = 5; // 服务
	public static final int INPUT_ID_GOODS = 6; // 商品
	public static final int INPUT_ID_TURN_ALL = 7; // 翻牌
	public static final int INPUT_ID_TURN_MAN = 8; // 翻牌--男技师
	public static final int INPUT_ID_TURN_WOMAN = 9; // 翻牌---女技师
	public static final int INPUT_ID_APPOINT = 10;//指定
	public static final int INPUT_ID_ADD_COUNT = 11; // 加钟数量
	public static final int INPUT_ID_OLD_ROOM = 12; // 原房号
	public static final int INPUT_ID_CARD_NO = 13; // 扫描卡号
	public static final int INPUT_ID_CARD_PASSWORD = 14; // 扫描密码
	public static final int INPUT_ID_OLD_TECH = 15; // 老的技师编号
	public static final int INPUT_ID_NEW_TECH = 16; // 新的技师编号
	public static final int BOTTON_ID_RELEASE_ROOM = 17; // 解锁房号
	public static final int INPUT_ID_OLD_PASS = 18; // 旧密码
	public static final int INPUT_ID_NEW_PASS = 19; // 新密码
	public static final int INPUT_ID_BOOK_TIME = 20; // 预约时间
	public static final int INPUT_ID_FROM_TIME = 21; // 预约时间
	public static final int INPUT_ID_CUSTOMER_NAME = 22; // 客户名称
	public static final int INPUT_ID_CUSTOMER_PHONE = 23; // 客户电话
	public static final int INPUT_ID_TURN_SELECT = 24; // 回钟翻牌自定义排钟
	public static final int INPUT_ID_KEY_NO = 25; // 房卡
	public static final int BOTTON_ID_NOTICE = 26; // 钟钟
	public static final int INPUT_ID_SELECT = 27; // 自定义排钟
	public static final int INPUT_ID_ZIKE=28;//梓客
	public static final int INPUT_ID_LOW_LEVEL=29;//1-6
	public static final int INPUT_ID_LOW_LEVEL_WOMAN=30;//1-6
	public static final int INPUT_ID_LOW_LEVEL_MAN=31;//1-6
	public static final int INPUT_ID_MIDDLE_LEVEL=32;//7-8
	public static final int INPUT_ID_MIDDLE_LEVEL_WOMAN=33;//7-8
	public static final int INPUT_ID_MIDDLE_LEVEL_MAN=34;//7-8
	public static final int INPUT_ID_HIGH_LEVEL=35;//>8
	public static final int INPUT_ID_HIGH_LEVEL_WOMAN=36;//>8
	public static final int INPUT_ID_HIGH_LEVEL_MAN=37;//>8
	public static final int INPUT_ID_EXCHANGE_GOODS=38;//换单
	public static final int INPUT_ID_CONTENT = 39; // 服务内容
	public static final int INPUT_ID_ROOM_TYPE=40;//房间分类
	/**
	 * Initialized when the class loads, so MainActivity.Instance must already exist by then;
	 * otherwise the static initializer throws. isLockRoom and getSharePrefrence read this same
	 * object.
	 */
	private static SharedPreferences mConfig = MainActivity.Instance.getSharedPreferences("Config",
			Context.MODE_PRIVATE);
	/**
	 * Target of the number-pad popup; imageOnclick sets it and numKeyHandler edits it, so a key
	 * message arriving before any imageOnclick would find it null.
	 */
	private EditText mEditText;
	private Button btnBack = null; // 返回按钮
	private Button btnBack_right = null; // 右旁边的返回按钮
	private ImageButton btnKeyboard = null; // 键盘按钮
	private Button btnOk = null; // 确定按钮

	private ImageButton btnRefresh = null;

	private String mModuleName = "排钟";
	/**
	 * Filled together with mLookups by every init*Paint method, one view and one lookup per call,
	 * so pager position i matches mLookups index i; refreshLookup and refreshLookItem depend on
	 * that match.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	/**
	 * One entry per registered EditText; the three-field level row adds three. getEdit, getEditId
	 * and getEditContext search it linearly.
	 */
	private ArrayList<EditContext> mEdits = new ArrayList<EditContext>();
	private ArrayList<Lookup> mLookups = new ArrayList<Lookup>();
	/**
	 * Index i of mNavBtnImages holds the resting icon (undone or finished) of mNavButtons index i;
	 * setNavPostion restores it when button i stops being the current one.
	 */
	private ArrayList<ImageButton> mNavButtons = new ArrayList<ImageButton>();
	private ArrayList<View> mNavsViews = new ArrayList<View>();
	/**
	 * Row views whose view id is the input id, used by hideEditText and disPlayEditText. A level
	 * row carries only its level id, so the man and woman ids do not match it.
	 */
	private ArrayList<View> mEditViews = new ArrayList<View>();
	private ArrayList<Integer> mNavBtnImages = new ArrayList<Integer>(); // 保存按钮状态

	private LinearLayout mInputView = null;
	private LinearLayout layoutNavPanel = null;
	private ImageButton btnCurrNav = null;
	private ImageButton btnLoadTechInfo = null; // 加载技师信息

	private RelativeLayout layoutTurnLeft = null;
	private RelativeLayout navLayout = null;

	private EditText edtRoomNo = null;
	private EditText edtItemNo = null;
	private EditText edtTechType = null;
	private EditText edtTechNo = null;
	private EditText edtKeyNo = null;
	private EditText edtZikeNo = null;
	private EditText edtRoomType = null;
	private EditText edtContent = null; // 服务内容
	protected Button btnReleaseRoom = null; // 解锁房号
	protected Button btnSaveBookDetail = null; // 保存明细
	/**
	 * Set when a field gains focus and reset to null when it loses focus, so the keyboard button
	 * changes the input type only while some field is focused.
	 */
	private EditText edtCurrInput = null; // 当前正在输入的文本框

	/**
	 * True from a successful send until a reply handler clears it; onKeyDown ignores Back while it
	 * is set.
	 */
	private boolean mInPosting = false;
	private boolean mMustCard = false;
	private boolean mOpenKey = false;
	private boolean mLevel=false;
	private boolean mOneKeyOnClock = false;
	private boolean bExtBtn = false;
	/**
	 * Read once when the activity object is built; later changes to LoginUser are not seen by
	 * getLoginUser.
	 */
	private String mLoginUser=mConfig.getString("LoginUser", "");
	private ViewPager mTabPager = null;
	private PagerAdapter pagerAdapter = null;
	/**
	 * Message text from the last mDataHandler reply; reset to empty at the start of each reply, so
	 * it stays empty after a failed request.
	 */
	private String serveRresult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turn);
		// Resize the layout for the soft keyboard and keep it hidden when the screen opens; fields
		// then take input from lookups until the keyboard button is used.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mMustCard = SysParamList.isMustCard();
		mOpenKey = SysParamList.isOpenKey();
		mLevel=SysParamList.isOpenLevel();
		mOneKeyOnClock = SysParamList.isOpenOneKeyOnClock();
		mAidTechs= SysParamList.getAidTech();
		btnBack = (Button) findViewById(R.id.turn_btnBack);
		btnBack_right = (Button) findViewById(R.id.turn_btnBack_right);
		btnKeyboard = (ImageButton) findViewById(R.id.turn_btnKeyboard);
		btnOk = (Button) findViewById(R.id.turn_btnOk);
		btnRefresh = (ImageButton) findViewById(R.id.turn_btnRefresh);
		btnLoadTechInfo = (ImageButton) findViewById(R.id.turn_btnLoadTechInfo);

		btnKeyboard.setOnClickListener(mOnKeyboardButtonClick);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btnBack_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		

		// The soft keyboard is forced shut first. mInPosting is set only when postData reports
		// that a request went out; here postData returns false, so the button does nothing more.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if (postData())
					mInPosting = true;
			}
		});

		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshLookup();
			}
		});
		btnLoadTechInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadTechClockInfo();
			}
		});
		// The edit column and nav panel are emptied so that only rows added later by addEdit*,
		// addNavButton and the level addEdit appear in them.
		mInputView = (LinearLayout) findViewById(R.id.turn_layEdits);
		mInputView.removeAllViews();
		navLayout = (RelativeLayout) findViewById(R.id.wizard_layNavPanel);
		final View view = LayoutInflater.from(this).inflate(R.layout.layout_navigation, null);
		navLayout.removeAllViews();
		navLayout.addView(view);
		layoutNavPanel = (LinearLayout) view.findViewById(R.id.layout_navigation_layPanel);
		layoutNavPanel.removeAllViews();
		layoutTurnLeft = (RelativeLayout) findViewById(R.id.lay_turn_left);
		mTabPager = (ViewPager) findViewById(R.id.wizard_pager);
		// Serves the views in mViews directly: instantiateItem attaches the stored view and
		// returns it as the key, destroyItem detaches it, and isViewFromObject compares identity.
		// getCount follows mViews, so pages added after setAdapter need notifyDataSetChanged.
		pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(mViews.get(position));
				return mViews.get(position);
			}
		};
		mTabPager.setAdapter(pagerAdapter);
		mTabPager.setOnPageChangeListener(mOnPageChangeListener);

		class getTimeAndLoadBasicInfoThread implements Runnable {
			public void run() {
				Turn.getServerTime(TurnActivity.this,mDataHandler);// 取服务器时间和工作时间
				if (!serveRresult.isEmpty() && serveRresult.substring(0, 2).equals(SysParamList.getWorkDateTime())) {
					LoadBasicInfo.loadByThread(TurnActivity.this, Timer, true);
				}
				Timer.postDelayed(this, 3540000);// 59分钟
			}
		}
	}

	private Handler Timer = new Handler();

	/**
	 * Must be called after pages are added to mViews, since the ViewPager expects to be told
	 * whenever the adapter's count changes.
	 */
	protected void notifyDataSetChanged() {
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.on_clock, menu);
		return true;
	}

	
    /**
     * Hides the left input panel and the nav panel, leaving the rest of the layout.
     */
    public void displayMainBody() {
    	layoutTurnLeft.setVisibility(View.GONE);
    	navLayout.setVisibility(View.GONE);
    }

	/**
	 * Refreshes only the lookup at the pager's current position; index i of mLookups is the page
	 * at position i. Tech, select and schedule pages reload StaffList first and the zike page
	 * reloads ALLStaffList, so they redraw from fresh data. Other lookup types, such as service or
	 * tech type, are left as they are.
	 */
	public void refreshLookup() {
		int index = mTabPager.getCurrentItem();
		if (index < mLookups.size()) {
			Lookup view = mLookups.get(index);
			if (view instanceof LookupRoom) { // 房号
				((LookupRoom) view).refreshState();
			} else if (view instanceof LookupTech) { // 技师
				StaffList.Load(false);
				((LookupTech) view).refreshState();
			} else if (view instanceof LookupKey) {
				((LookupKey) view).refreshState();
			} else if (view instanceof LookupSelect) { // 加载全部技师
				StaffList.Load(false);
				((LookupSelect) view).refreshState();
			} else if (view instanceof LookupGoods) {
				((LookupGoods) view).refreshState();
			} else if (view instanceof LookupItem) { // 钟数
				((LookupItem) view).refreshState();
			} else if (view instanceof LookupSchedul) {
				StaffList.Load(false);
				((LookupSchedul) view).refreshState();
			}else if(view instanceof LookupZiKe){//梓客
				ALLStaffList.Load(false);
				((LookupZiKe)view).refreshState();
			}
		}
	}

	/**
	 * No-op hook run by the load-tech-info button; the two-argument overload further down does the
	 * actual request.
	 */
	public void loadTechClockInfo() { // 加载技师接钟信息
	};

	/**
	 * Hook for the OK button; returning true means a request was sent and makes the screen wait
	 * for its reply.
	 */
	public boolean postData() {
		return false;
	}

	/**
	 * Expects a JSON reply with "Message" and "Ret". When Ret equals CommUtil.PADRET_TRUE, it
	 * clears all fields except zike, clears every lookup's selection, puts the default room back
	 * and passes argjson to the notice thread. Any other Ret goes to arrangeDismiss with the
	 * message. A missing key raises JSONException, shown as an error, and an empty reply shows a
	 * fixed error.
	 */
	public void afterPost(boolean result, String jsonString, String errorText,String argjson) {
		if (result) {
			if (jsonString != null && !jsonString.isEmpty()) {
				try {
					JSONObject json = new JSONObject(jsonString);
					String str = json.getString("Message");
					int ret = json.getInt("Ret");
					// The info icon is used for success and the error icon for every failure.
					Popup.showMessage(this, str, ret == CommUtil.PADRET_TRUE ? Popup.ICON_INFOMATION : Popup.ICON_ERROR);
					if (ret == CommUtil.PADRET_TRUE) {
						clearEdits();
						// Id 0 matches every lookup, so each one loses its checked object.
						setLookupObject(0, "");
						if (edtRoomNo != null) {
							edtRoomNo.setText(Util.getDefaultRoomNo());
							setLookupObject(INPUT_ID_ROOM, Util.getDefaultRoomNo());
							// The room nav button counts as done only if a default room exists; an
							// empty default leaves it undone.
							setNavChecked(INPUT_ID_ROOM, Util.getDefaultRoomNo().isEmpty()?false:true);
						}
						// argjson is the request argument that mHandler took from msg.obj.
						HurryManager.getPlayNoticeThreadInstance().setJosnStr(argjson);
						
					}else{
						arrangeDismiss(str);	
					}
				} catch (JSONException e) {
					Popup.showMessage(this, e.toString(), Popup.ICON_ERROR);
				}
			} else {
				Popup.showMessage(this, "返回错误", Popup.ICON_ERROR);
			}
		} else {
			Popup.showMessage(this, errorText, Popup.ICON_ERROR);
		}
	}
  
	/**
	 * No-op hook given the server's message whenever Ret is not PADRET_TRUE.
	 */
	protected void arrangeDismiss(String str){
		
	};
	
	protected void handleDataHandle() {
		System.out.println("1");
	};

	public String getModuleName() {
		return mModuleName;
	}

	/**
	 * Also writes the new name into the title TextView, so the layout must have turn_tvTitle.
	 */
	public void setModuleName(String value) {
		mModuleName = value;
		((TextView) findViewById(R.id.turn_tvTitle)).setText(value);
	}

	public void setPostButtonName(String value) {
		btnOk.setText(value);
	}
	public String getLoginUser(){
		return mLoginUser;
	}
	/**
	 * Adds a captioned text row to the input column and registers it under editId. The row's view
	 * id is editId so hideEditText can find it. Each field gets its own watcher instance, which is
	 * how afterTextChanged finds the field's id via getEditContext.
	 */
	protected EditText addEdit(int editId, String caption) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_edit, null);
		EditText edt = (EditText) view.findViewById(R.id.edit_edtMain);
		edt.setSingleLine(false);
		edt.setHorizontallyScrolling(false);
		edt.setOnFocusChangeListener(mFocusChange);
		// Reports hardware Enter key events as handled; IME actions arrive with a null event and
		// are left to the default handling.
		edt.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER;
			}
		});
		EditTextWatcher textWatcher = new EditTextWatcher();
		edt.addTextChangedListener(textWatcher);
		TextView tvCaption = (TextView) view.findViewById(R.id.edit_tvCaption);
		tvCaption.setText(caption);
		view.setId(editId);
		mEditViews.add(view);
		mInputView.addView(view);
		EditContext editContext = new EditContext();
		editContext.setEdit(edt);
		editContext.setTextWatcher(textWatcher);
		editContext.setId(editId);
		mEdits.add(editContext);
		return edt;
	}

	/**
	 * Same registration as addEdit but from a layout with a keypad icon. The icon's tag holds
	 * editId, which imageOnclick reads to pick the field. No editor-action listener is attached
	 * here; initKeyEdit and initZikeEdit add one.
	 */
	protected EditText addEditKeyBoard(int editId, String caption) {//自定义键盘
		View view = LayoutInflater.from(this).inflate(R.layout.layout_edit_add_keyboard, null);
		EditText edt = (EditText) view.findViewById(R.id.edit_edtMain);
		ImageView iv = (ImageView) view.findViewById(R.id.imageView3);
		iv.setTag(editId);
		edt.setSingleLine(false);
		edt.setHorizontallyScrolling(false);
		edt.setOnFocusChangeListener(mFocusChange);
		EditTextWatcher textWatcher = new EditTextWatcher();
		edt.addTextChangedListener(textWatcher);
		TextView tvCaption = (TextView) view.findViewById(R.id.edit_tvCaption);
		tvCaption.setText(caption);
		view.setId(editId);
		mEditViews.add(view);
		mInputView.addView(view);
		EditContext editContext = new EditContext();
		editContext.setEdit(edt);
		editContext.setTextWatcher(textWatcher);
		editContext.setId(editId);
		mEdits.add(editContext);
		return edt;
	}
	/**
	 * Builds one row with three fields, a level and its man and woman splits, each with its own
	 * watcher and registered under its own id. The returned array is ordered level, man, woman.
	 * The row view carries only edtIdLevel as its id.
	 */
	protected EditText[] addEdit(int edtIdLevel,String caption,int iIdMan,int iIdWoman) {
		EditText [] arrET=new EditText[3];
		View view = LayoutInflater.from(this).inflate(R.layout.layout_level_quan_edit, null);
		EditText edtLevel = (EditText) view.findViewById(R.id.id_quan_edit_level);
		edtLevel.setSingleLine(false);
		edtLevel.setHorizontallyScrolling(false);
		edtLevel.setOnFocusChangeListener(mFocusChange);
		EditTextWatcher textWatcher = new EditTextWatcher();
		edtLevel.addTextChangedListener(textWatcher);
		EditContext editContext = new EditContext();
		editContext.setEdit(edtLevel);
		editContext.setTextWatcher(textWatcher);
		editContext.setId(edtIdLevel);
		mEdits.add(editContext);
		arrET[0]=edtLevel;
		
		EditText edtLevelMan = (EditText) view.findViewById(R.id.id_quan_edit_man);
		edtLevelMan.setSingleLine(false);
		edtLevelMan.setHorizontallyScrolling(false);
		edtLevelMan.setOnFocusChangeListener(mFocusChange);
		EditTextWatcher textWatcherMan = new EditTextWatcher();
		edtLevelMan.addTextChangedListener(textWatcherMan);
		EditContext editContextMan = new EditContext();
		editContextMan.setEdit(edtLevelMan);
		editContextMan.setTextWatcher(textWatcherMan);
		editContextMan.setId(iIdMan);
		mEdits.add(editContextMan);
		arrET[1]=edtLevelMan;
		
		EditText edtLevelWoMan = (EditText) view.findViewById(R.id.id_quan_edit_woman);
		edtLevelWoMan.setSingleLine(false);
		edtLevelWoMan.setHorizontallyScrolling(false);
		edtLevelWoMan.setOnFocusChangeListener(mFocusChange);
		EditTextWatcher textWatcherWoMan = new EditTextWatcher();
		edtLevelWoMan.addTextChangedListener(textWatcherWoMan);
		EditContext editContextWoMan = new EditContext();
		editContextWoMan.setEdit(edtLevelWoMan);
		editContextWoMan.setTextWatcher(textWatcherWoMan);
		editContextWoMan.setId(iIdWoman);
		mEdits.add(editContextWoMan);
		arrET[2]=edtLevelWoMan;
		
		TextView tvCaption = (TextView) view.findViewById(R.id.id_quan_edit_tvCaption);
		tvCaption.setText(caption);
		view.setId(edtIdLevel);
		mEditViews.add(view);
		mInputView.addView(view);
		return arrET;
	}

	/**
	 * Relabels the OK button with resource1 and shows the spare button labelled resource2, whose
	 * click goes through NoticeListener to handClickListener.
	 */
	protected void initBtnNotice(int resource1,int resource2) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.wizard_layOkButton);
        final Button btnOK = (Button) findViewById(R.id.turn_btnOk);
		btnReleaseRoom = (Button) findViewById(R.id.turn_btnBackup);
		btnOK.setText(getString(resource1));
		btnReleaseRoom.setText(getString(resource2));
		btnReleaseRoom.setVisibility(View.VISIBLE);
		btnReleaseRoom.setOnClickListener(new NoticeListener());
	}

	/**
	 * Returns the first field registered under id, or null when none is; with duplicate ids the
	 * earlier one wins.
	 */
	public EditText getEdit(int id) {
		for (int i = 0; i < mEdits.size(); i++) {
			EditContext context = mEdits.get(i);
			if (context.getId() == id)
				return context.getEdit();
		}
		return null;
	}

	/**
	 * Matches by identity; each field gets a fresh watcher, so at most one context matches.
	 */
	private EditContext getEditContext(EditTextWatcher textWatcher) {
		for (int i = 0; i < mEdits.size(); i++) {
			EditContext context = mEdits.get(i);
			if (context.getTextWatcher() == textWatcher)
				return context;
		}
		return null;
	}

	/**
	 * Returns 0 when the field was never registered, which matches no input id.
	 */
	public int getEditId(EditText edit) {
		for (int i = 0; i < mEdits.size(); i++) {
			EditContext context = mEdits.get(i);
			if (context.getEdit() == edit)
				return context.getId();
		}
		return 0;
	}

	/**
	 * Links one EditText to its watcher and input id so that lookups by any of the three work.
	 */
	private class EditContext {
		private EditText mEdit = null;
		private EditTextWatcher mTextWatcher = null;
		private int mId = 0;

		public EditText getEdit() {
			return mEdit;
		}

		public void setEdit(EditText value) {
			mEdit = value;
		}

		public void setTextWatcher(EditTextWatcher value) {
			mTextWatcher = value;
		}

		public EditTextWatcher getTextWatcher() {
			return mTextWatcher;
		}

		public int getId() {
			return mId;
		}

		public void setId(int value) {
			mId = value;
		}
	}

	/**
	 * After each change it finds its own context, sends the raw text to the lookups of the same id
	 * and marks the nav icon. In a numeric field "0" counts as empty: the lookup still gets "0",
	 * but the nav icon shows undone.
	 */
	private class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			EditContext editContext = getEditContext(this);
			if (editContext != null) {
				int id = editContext.getId();
				EditText edt = editContext.getEdit();
				if (edt != null){
					String str = edt.getText().toString();
					setLookupObject(id, str);
					if (edt.getInputType() == InputType.TYPE_CLASS_NUMBER) {// 数字框中的 0 视为未填
						if (str.equals("0"))      
							str = "";
					}
					setNavChecked(id, str.isEmpty()?false:true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// 图标按钮
	protected ImageButton addNavButton(int id, String caption) {
		// Adds an icon and caption to the nav panel. The view's id and the button's tag both hold
		// the input id, and the resting icon starts as undone. A tap turns the pager to the page
		// tagged with that id.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_nav_button, null);
		ImageButton btn = (ImageButton) view.findViewById(R.id.layout_nav_button_btnMain);
		TextView tv = (TextView) view.findViewById(R.id.layout_nav_button_tvMain);
		view.setId(id);
		btn.setTag(id);
		tv.setText(caption);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tag was stored as an Integer, so its string form parses back to the id.
				int id = Integer.parseInt(arg0.getTag().toString());
				setLookupPage(id);
			}
		});
		mNavsViews.add(view);
		layoutNavPanel.addView(view);
		mNavButtons.add(btn);
		mNavBtnImages.add(R.drawable.nav_undone);
		return btn;
	}

	/**
	 * Puts the previous current button back to its saved resting icon, then makes the button
	 * tagged id current. If no button has that id, btnCurrNav stays the previous button and is
	 * highlighted again.
	 */
	protected void setNavPostion(int id) {
		if (btnCurrNav != null) {
			int resource = R.drawable.nav_undone;
			int pos = mNavButtons.indexOf(btnCurrNav);
			if (pos > -1)
				resource = mNavBtnImages.get(pos);
			btnCurrNav.setImageResource(resource);
		}
		int n = mNavButtons.size();
		for (int i = 0; i < n; i++) {
			ImageButton btn = mNavButtons.get(i);
			if (Integer.parseInt(btn.getTag().toString()) == id)
				btnCurrNav = btn;
		}
		if (btnCurrNav != null)
			btnCurrNav.setImageResource(R.drawable.nav_curr);
	}

	/**
	 * Records the resting icon for the button with this id, but leaves the current button's
	 * highlight in place until focus moves away. remove followed by add at the same index replaces
	 * entry i and keeps the lists aligned.
	 */
	protected void setNavChecked(int id, boolean checked) {
		int n = mNavButtons.size();
		for (int i = 0; i < n; i++) {
			ImageButton btn = mNavButtons.get(i);
			if (Integer.parseInt(btn.getTag().toString()) == id) {
				int resource = checked ? R.drawable.nav_finish : R.drawable.nav_undone;
				if (btn != btnCurrNav)
					btn.setImageResource(resource);
				mNavBtnImages.remove(i);
				mNavBtnImages.add(i, resource);
			}
		}
	}

	/**
	 * Fills the room field with the default room. When the LockRoom setting is true or missing,
	 * the field is disabled so the room cannot be typed over.
	 */
	protected void initRoomEdit() {
		edtRoomNo = addEditKeyBoard(INPUT_ID_ROOM, getString(R.string.field_name_room_no));
		edtRoomNo.setText(Util.getDefaultRoomNo());
		if(MainActivity.Instance.getSharedPreferences("Config", Context.MODE_PRIVATE)
				.getBoolean("LockRoom", true)){ //为true，锁房
			edtRoomNo.setEnabled(false);
		}
		setLookupObject(INPUT_ID_ROOM, Util.getDefaultRoomNo());
		setNavChecked(INPUT_ID_ROOM, Util.getDefaultRoomNo().isEmpty()?false:true);
	}

	/**
	 * Only added when keys are enabled (see addKey). Numeric input makes "0" count as empty in the
	 * watcher, and Enter key events are consumed.
	 */
	protected void initKeyEdit() {
		edtKeyNo = addEditKeyBoard(INPUT_ID_KEY_NO, getString(R.string.field_name_key_no));
		edtKeyNo.setSingleLine(true);
		edtKeyNo.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER;
			 }
		});
		edtKeyNo.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	protected void initZikeEdit() {
		edtZikeNo = addEditKeyBoard(INPUT_ID_ZIKE, getString(R.string.field_name_zike));
		edtZikeNo.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER;
			 }
		});
	}

	/**
	 * Unlike initRoomEdit, the default room is not written into the field; it only preselects the
	 * room lookup and sets the nav icon.
	 */
	protected void initCurrentRoomEdit() {
		edtRoomNo = addEditKeyBoard(INPUT_ID_ROOM, getString(R.string.field_name_current_room_no));
		setLookupObject(INPUT_ID_ROOM, Util.getDefaultRoomNo());
		setNavChecked(INPUT_ID_ROOM, Util.getDefaultRoomNo().isEmpty()?false:true);
	}

	protected void initTechEdit() {
		edtTechNo = addEditKeyBoard(INPUT_ID_TECH, getString(R.string.field_name_tech_no));
	}

	protected void initContentEdit() {
		edtContent = addEdit(INPUT_ID_CONTENT, getString(R.string.field_name_content));
	}

	protected void initItemEdit() {
		edtItemNo = addEdit(INPUT_ID_ITEM, getString(R.string.field_name_item_no));

	}

	protected void initTechTypeEdit() {
		edtTechType = addEdit(INPUT_ID_TECH_TYPE, getString(R.string.field_name_tech_type_short));
		edtTechType.setText(Util.getDefaultTechType());
		setLookupObject(INPUT_ID_TECH_TYPE, Util.getDefaultTechType());
		setNavChecked(INPUT_ID_TECH_TYPE, Util.getDefaultTechType().isEmpty()?false:true);
	}
	protected void initRoomTypeEdit() {
		edtRoomType = addEdit(INPUT_ID_ROOM_TYPE, getString(R.string.field_name_tech_type_short));
	}

	/**
	 * Each check* method marks its field with an error, focuses it and returns false when the
	 * value is empty. The field must have been created by the matching init method, or the getter
	 * throws.
	 */
	protected boolean checkRoomNo() {
		if (getRoomNo().isEmpty()) {
			edtRoomNo.setError(getString(R.string.error_isempty_room_no));
			edtRoomNo.requestFocus();
			return false;
		}
		return true;
	}

	protected boolean checkItemNo() {
		if (getItemNo().isEmpty()) {
			edtItemNo.setError(getString(R.string.error_isempty_item_no));
			edtItemNo.requestFocus();
			return false;
		}
		return true;
	}

	protected boolean checkTechNo() {
		if (getTechNo().isEmpty()) {
			edtTechNo.setError(getString(R.string.error_isempty_tech_no));
			edtTechNo.requestFocus();
			return false;
		}
		return true;
	}

	protected boolean checkTechType() {
		if (getTechType().isEmpty()) {
			edtTechType.setError(getString(R.string.error_isempty_tech_type));
			edtTechType.requestFocus();
			return false;
		}
		return true;
	}

	protected boolean checkContent() {
		if (getContent().isEmpty())
		{
			edtContent.setError(getString(R.string.error_isempty_content));
			edtContent.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Passes when either the room type or the room number is filled; both fields must exist. The
	 * error is shown on the room-type field.
	 */
	protected boolean checkRoomAndType() { //不勾选服务，选择房类或房号
		if(getRoomType().isEmpty()&&getRoomNo().isEmpty()){
			edtRoomType.setError(getString(R.string.error_isempty_type_or_room_type));
			edtRoomType.requestFocus();
			return false; 
		}
		
		return true;
	}

	/**
	 * Required only when keys are enabled; with keys off this always passes.
	 */
	protected boolean checkKeyCard() {
		if (mOpenKey && getKeyCard().isEmpty()) {
			edtKeyNo.setError(getString(R.string.error_isempty_key_card_no));
			edtKeyNo.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Returns "" when keys are disabled or the key field was never created, so callers need no
	 * null check.
	 */
	public String getKeyCard() {
		String val = "";
		if (mOpenKey && (edtKeyNo != null))
			val = edtKeyNo.getText().toString().trim();
		return val;
	}

	/**
	 * Adds a room page tagged id and returns its lookup so the caller can set it up further.
	 * Clicks and long presses go to the shared listeners.
	 */
	protected LookupRoom initRoomPaint(int id) {
		final View view = LayoutInflater.from(this).inflate(R.layout.lookup_room, null);
		view.setTag(id);
		mViews.add(view);
		RelativeLayout root = (RelativeLayout) view.findViewById(R.id.lookup_room_layout);
		LookupRoom mRoomDraw = new LookupRoom(this, view);
		mRoomDraw.setLookupId(id);
		mRoomDraw.setOnClick(mLookupClick);
		mRoomDraw.setOnLongClick(mLookupLongClick);
		root.addView(mRoomDraw);
		mLookups.add(mRoomDraw);
		return mRoomDraw;
	}

	/**
	 * Key page whose lookup id matches its tag; multiSelect decides whether several keys can be
	 * checked at once.
	 */
	protected LookupKey initKeyPaint(int id, boolean multiSelect) {
		final View view = LayoutInflater.from(this).inflate(R.layout.lookup_key, null);
		view.setTag(id);
		mViews.add(view);
		RelativeLayout root = (RelativeLayout) view.findViewById(R.id.lookup_key_layout);
		LookupKey mKeyDraw = new LookupKey(this, view);
		mKeyDraw.setLookupId(id);
		mKeyDraw.setMultiSelect(multiSelect);
		mKeyDraw.setOnClick(mLookupClick);
		mKeyDraw.setOnLongClick(mLookupLongClick);
		root.addView(mKeyDraw);
		mLookups.add(mKeyDraw);
		return mKeyDraw;
	}
	/**
	 * Zike page with a click listener only, so a long press on it has no effect here.
	 */
	protected LookupZiKe initZiKePaint(int id, boolean multiSelect) {
		final View view = LayoutInflater.from(this).inflate(R.layout.lookup_saler, null);
		view.setTag(id);
		mViews.add(view);
		RelativeLayout root = (RelativeLayout) view.findViewById(R.id.lookup_saler_layout);
		LookupZiKe mZiKeDraw = new LookupZiKe(this, view);
		mZiKeDraw.setLookupId(id);
		mZiKeDraw.setMultiSelect(multiSelect);
		mZiKeDraw.setOnClick(mLookupClick);
		root.addView(mZiKeDraw);
		mLookups.add(mZiKeDraw);
		return mZiKeDraw;
	}

	protected void initSelectPaint(int id, boolean multiSelect) {
		final View view = LayoutInflater.from(this).inflate(R.layout.lookup_select, null);
		view.setTag(id);
		mViews.add(view);
		RelativeLayout root = (RelativeLayout) view.findViewById(R.id.lookup_select_layout);
		LookupSelect lookupSelect = new LookupSelect(MainActivity.Instance, view);
		lookupSelect.setLookupId(id);
		lookupSelect.setMultiSelect(multiSelect);
		lookupSelect.setOnClick(mLookupClick);
		lookupSelect.setOnLongClick(mLookupLongClick);
		root.addView(lookupSelect);
		mLookups.add(lookupSelect);
	}

	protected void initTechPaint(int id, boolean multiSelect) {
		final View view = LayoutInflater.from(this).inflate(R.layout.lookup_tech, null);
		view.setTag(id);
		mViews.add(view);
		RelativeLayout root = (RelativeLayout) view.findViewById(R.id.lookup_tech_layout);
		LookupTech lookupTech = new LookupTech(MainActivity.Instance, view);
		lookupTech.setLookupId(id);
		lookupTech.setMultiSelect(multiSelect);
		lookupTech.setOnClick(mLookupClick);
		lookupTech.setOnLongClick(mLookupLongClick);
		root.addView(lookupTech);
		mLookups.add(lookupTech);
	}

	/**
	 * Tech page that shows an extra checkbox. Ticking it stores the state in bExtBtn and swaps in
	 * a new LookupSchedul built with that flag, in the same container and list position.
	 */
	protected void initSchedulPaint(int id, boolean multiSelect) {
		final View view = LayoutInflater.from(this).inflate(R.layout.lookup_tech, null);
		view.setTag(id);
		mViews.add(view);
		final RelativeLayout root = (RelativeLayout) view.findViewById(R.id.lookup_tech_layout);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.lookup_tech_extrabtn); 
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bExtBtn=checkBox.isChecked();
				// The rebuilt schedule lookup takes the old one's place in mLookups, so the lookups
				// keep the order of the pages.
				int index = mLookups.indexOf(root.getChildAt(0));
				root.removeAllViews();
				mLookups.remove(index);
				LookupSchedul lookup = new LookupSchedul(MainActivity.Instance, view,bExtBtn);
				lookup.setLookupId(id);
				lookup.setMultiSelect(multiSelect);
				lookup.setOnClick(mLookupClick);
				lookup.setOnLongClick(mLookupLongClick);
				root.addView(lookup);
				mLookups.add(index, lookup);
			}
		});
		LookupSchedul lookupSchedul = new LookupSchedul(MainActivity.Instance, view,bExtBtn);
		lookupSchedul.setLookupId(id);
		lookupSchedul.setMultiSelect(multiSelect);
		lookupSchedul.setOnClick(mLookupClick);
		lookupSchedul.setOnLongClick(mLookupLongClick);
		root.addView(lookupSchedul);
		mLookups.add(lookupSchedul);
	}

	/**
	 * Same as initRoomPaint(int) but with a multiSelect choice and no return value; the lookup is
	 * built on MainActivity.Instance.
	 */
	protected void initRoomPaint(int id, boolean multiSelect) {
		final View view = LayoutInflater.from(this).inflate(R.layout.lookup_room, null);
		view.setTag(id);
		mViews.add(view);
		RelativeLayout root = (RelativeLayout) view.findViewById(R.id.lookup_room_layout);
		LookupRoom lookupRoom = new LookupRoom(MainActivity.Instance, view);
		lookupRoom.setLookupId(id);
		lookupRoom.setMultiSelect(multiSelect);
		lookupRoom.setOnClick(mLookupClick);
		lookupRoom.setOnLongClick(mLookupLongClick);
		root.addView(lookupRoom);
		mLookups.add(lookupRoom);
	}

	/**
	 * Empty in this class; no turn page is added here.
	 */
	protected void initTurnPaint() {
	}

	/**
	 * Item page without a long-click listener. refreshLookItem expects the item lookup to be the
	 * second page added.
	 */
	protected void initItemPaint(int id) {
		final View layout = LayoutInflater.from(this).inflate(R.layout.lookup_item, null);
		layout.setTag(id);
		mViews.add(layout);
		LookupItem draw = new LookupItem(this, layout);
		draw.setLookupId(id);
		draw.setOnClick(mLookupClick);
		RelativeLayout root = (RelativeLayout) layout.findViewById(R.id.lookup_item_layout);
		root.addView(draw);
		mLookups.add(draw);
	}
	protected void initContentPaint(int id) {
		final View layout = LayoutInflater.from(this).inflate(R.layout.lookup_content, null);
		layout.setTag(id);
		mViews.add(layout);
		// LookupContent is built from the context alone and added to the content container of the
		// page.
		LookupContent draw = new LookupContent(this);
		draw.setLookupId(id);
		draw.setOnClick(mLookupClick);
		RelativeLayout root = (RelativeLayout) layout.findViewById(R.id.lookup_content_type_layout);
		root.addView(draw);
		mLookups.add(draw);
	}

	protected LookupGoods initGoodsPaint(int id) {
		final View layout = LayoutInflater.from(this).inflate(R.layout.lookup_goods, null);
		layout.setTag(id);
		mViews.add(layout);
		LookupGoods draw = new LookupGoods(this, layout);
		draw.setLookupId(id);
		draw.setOnClick(mLookupClick);
		RelativeLayout root = (RelativeLayout) layout.findViewById(R.id.lookup_goods_layout);
		root.addView(draw);
		mLookups.add(draw);
		return draw;
	}

	/**
	 * Tech-type and room-type pages use fixed ids, so at most one of each fits the id scheme.
	 */
	protected void initTechTypePaint() {
		final View layout = LayoutInflater.from(this).inflate(R.layout.lookup_tech_type, null);
		layout.setTag(INPUT_ID_TECH_TYPE);
		mViews.add(layout);
		LookupTechType draw = new LookupTechType(this);
		draw.setOnClick(mLookupClick);
		draw.setLookupId(INPUT_ID_TECH_TYPE);
		RelativeLayout root = (RelativeLayout) layout.findViewById(R.id.lookup_tech_type_layout);
		root.addView(draw);
		mLookups.add(draw);
	}
	protected void initRoomTypePaint() {
		final View layout = LayoutInflater.from(this).inflate(R.layout.lookup_room_type, null);
		layout.setTag(INPUT_ID_ROOM_TYPE);
		mViews.add(layout);
		LookupRoomType draw = new LookupRoomType(this);
		draw.setOnClick(mLookupClick);
		draw.setLookupId(INPUT_ID_ROOM_TYPE);
		RelativeLayout root = (RelativeLayout) layout.findViewById(R.id.lookup_room_type_layout);
		root.addView(draw);
		mLookups.add(draw);
	}

	protected void initServicePaint() {
		final View layout = LayoutInflater.from(this).inflate(R.layout.lookup_service, null);
		layout.setTag(INPUT_ID_SERVICE);
		mViews.add(layout);
		RelativeLayout root = (RelativeLayout) layout.findViewById(R.id.lookup_service_layout);
		LookupService draw = new LookupService(MainActivity.Instance);
		draw.setLookupId(INPUT_ID_SERVICE);
		draw.setOnClick(mLookupClick);
		root.addView(draw);
		mLookups.add(draw);
	}

	/**
	 * Unlike the other pages, the LookupNumber receives the page layout in its constructor and is
	 * not added to a container here.
	 */
	protected void initNumberPaint(int id) {
		final View layout = LayoutInflater.from(this).inflate(R.layout.lookup_number, null);
		layout.setTag(id);
		mViews.add(layout);
		LookupNumber draw = new LookupNumber(MainActivity.Instance, layout);
		draw.setLookupId(id);
		draw.setOnClick(mLookupClick);
		mLookups.add(draw);
	}

	/**
	 * The field is filled first, which fires its watcher; the nav icon is then forced to finished.
	 * So a pick that leaves the field empty, such as a null tech type, still shows the button as
	 * done.
	 */
	protected OnLookupClickListener mLookupClick = new OnLookupClickListener() {
		public void OnClick(Lookup view) {
			onLookupClick(view);
			setNavChecked(view.getLookupId(), true);
		};
	};

	protected OnLookupClickListener mLookupLongClick = new OnLookupClickListener() {
		public void OnClick(Lookup view) {
			onLookupLongClick(view);
		};
	};

	/**
	 * Returns false so the touch is never consumed and normal handling continues.
	 */
	protected OnTouchListener mTouchClick = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	/**
	 * Picks the field by the lookup's id and fills it only when that field exists; each branch
	 * casts the lookup to the type used for that id. Every branch moves the caret to the end and
	 * clears any earlier error.
	 */
	protected void onLookupClick(Lookup view) {
		if ((view.getLookupId() == INPUT_ID_ROOM) && (edtRoomNo != null)) {
			String roomNo = ((LookupRoom) view).getCheckedRoomNo();
			edtRoomNo.setText(roomNo);
			edtRoomNo.requestFocus();
			edtRoomNo.setSelection(edtRoomNo.getText().toString().length());
			edtRoomNo.setError(null);
		} else if ((view.getLookupId() == INPUT_ID_ITEM) && (edtItemNo != null)) {
			String itemNo = "";
			Item item = ((LookupItem) view).getCheckedItem();
			if (item != null)
				itemNo = item.toString();
			edtItemNo.setText(itemNo);
			edtItemNo.requestFocus();
			edtItemNo.setSelection(edtItemNo.getText().toString().length());
			edtItemNo.setError(null);
			// A chosen item also sets the tech type from the "R2" parameter group using the item's
			// tech type, but only when the resolved text differs from the field, so an unchanged
			// type triggers no extra updates.
			if (edtTechType != null && !itemNo.isEmpty()) {
				GenParam type = GenParamList.getGenParamByIdValue("R2", item.getTechType());
				if (type != null && !type.toString().equals(edtTechType.getText().toString())) {
					String typeStr = type.toString();
					edtTechType.setText(typeStr);
					setLookupObject(INPUT_ID_TECH_TYPE, typeStr);
					setNavChecked(INPUT_ID_TECH_TYPE, typeStr.isEmpty() ? false : true);
				}
			}
		} else if ((view.getLookupId() == INPUT_ID_TECH) && (edtTechNo != null)) {
			edtTechNo.setText(((LookupTech) view).getCheckedTechs());
			edtTechNo.requestFocus();
			edtTechNo.setSelection(edtTechNo.getText().toString().length());
			edtTechNo.setError(null);
		} else if ((view.getLookupId() == INPUT_ID_CONTENT) && (edtContent != null)) {
			edtContent.setText(((LookupContent) view).getCheckedContent().getId());
			edtContent.requestFocus();
			edtContent.setSelection(edtContent.getText().toString().length());
			edtContent.setError(null);
		}else if ((view.getLookupId() == INPUT_ID_TECH_TYPE) && (edtTechType != null)) {
			String str = "";
			if (((LookupTechType) view).getCheckedTechType() != null)
				str = ((LookupTechType) view).getCheckedTechType().toString();
			edtTechType.setText(str);
			edtTechType.requestFocus();
			edtTechType.setSelection(edtTechType.getText().toString().length());
			edtTechType.setError(null);
		} else if ((view.getLookupId() == INPUT_ID_ROOM_TYPE) && (edtRoomType != null)) {
			String str = "";
			if (((LookupRoomType) view).getCheckedRoomType() != null)
				str = ((LookupRoomType) view).getCheckedRoomType().toString();
			// Choosing a room type empties the room number, so the two never both hold a value;
			// edtRoomNo must exist for this branch.
			if(!str.isEmpty())
				edtRoomNo.setText(null); //选择房间类型时 清空房号
			edtRoomType.setText(str);
			edtRoomType.requestFocus();
			edtRoomType.setSelection(edtRoomType.getText().toString().length());
			edtRoomType.setError(null);
		}else if ((view.getLookupId() == INPUT_ID_KEY_NO) && (edtKeyNo != null)) {
			edtKeyNo.setText(((LookupKey) view).getCheckedKeys());
			edtKeyNo.requestFocus();
			edtKeyNo.setSelection(edtKeyNo.getText().toString().length());
			edtKeyNo.setError(null);
		}
	}

	/**
	 * Long-pressing a tech, room, key or schedule entry queries its state from the server. The
	 * reply goes through mHandler to afterPost, and mInPosting takes the query's return value,
	 * true when the request went out.
	 */
	protected void onLookupLongClick(Lookup view) {
		if (view instanceof LookupTech) {
			mInPosting = Turn.queryTechState(this, mHandler, ((LookupTech) view).getLongPressedTechNo());
		} else if (view instanceof LookupRoom) {
			mInPosting = Turn.queryRoom(this, mHandler, ((LookupRoom) view).getLongPressedRoomNo());
		} else if (view instanceof LookupKey) {
			mInPosting = Turn.queryKey(this, mHandler, ((LookupKey) view).getLongPressedKeyNo());
		} else if (view instanceof LookupSchedul) {
			mInPosting = Turn.queryTechState(this, mHandler, ((LookupSchedul) view).getLongPressedTechNo());
		}
	}

	/**
	 * Turns the pager to the page whose tag equals pageId; no match leaves it unchanged. If
	 * several pages share the id, each is selected in turn and the last one wins.
	 */
	protected void setLookupPage(int pageId) {
		for (int i = 0; i < mViews.size(); i++) {
			if (Integer.parseInt(mViews.get(i).getTag().toString()) == pageId) {
				if(mTabPager.getCurrentItem() != i)
					mTabPager.setCurrentItem(i);
			}	
		}
	}

	/**
	 * pageId 0 sets the object on every lookup. A tech-type id also sends the text to every
	 * LookupTech as a filter, and a room id sends it to every LookupRoom. For those two ids the
	 * object is turned to a string, so it must not be null.
	 */
	protected void setLookupObject(int pageId, Object object) {
		for (int i = 0; i < mLookups.size(); i++) {
			if ((pageId == 0) || (mLookups.get(i).getLookupId() == pageId))
				mLookups.get(i).setCheckedObject(object);
			if ((pageId == INPUT_ID_TECH_TYPE) && (mLookups.get(i) instanceof LookupTech))
				((LookupTech) mLookups.get(i)).setCheckedTechType(object.toString());
			if ((pageId == INPUT_ID_ROOM) && (mLookups.get(i) instanceof LookupRoom))
				((LookupRoom) mLookups.get(i)).setCheckedRoomNo(object.toString());
		}
	}

	/**
	 * The zike field keeps its value. Each cleared field fires its watcher, which clears its
	 * lookup and marks its nav button undone.
	 */
	protected void clearEdits() {
		for (int i = 0; i < mEdits.size(); i++) {
			EditContext edt = mEdits.get(i);
			if ((edt.getEdit() != null) && edt.getId()!=INPUT_ID_ZIKE)
				edt.getEdit().setText("");
		}
	}

	/**
	 * On focus it turns the pager to the field's page and moves the nav highlight there. On blur,
	 * item and tech-type text is expanded to the full catalogue text, and appointed techs are
	 * checked against the staff list.
	 */
	protected OnFocusChangeListener mFocusChange = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText edt = (EditText) v;
			int id = getEditId(edt);
			if (hasFocus) {
				// TYPE_NULL stops the soft keyboard from opening on focus, so input comes from the
				// lookup pages. The keyboard button switches the field back to text input.
				// A password field keeps its type and its single line, which masks it.
				if ((edt.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
					edt.setInputType(InputType.TYPE_NULL);
					edt.setSingleLine(false);
				}
				edt.setHorizontallyScrolling(false);
				edtCurrInput = edt;
				setLookupPage(id);
				setNavPostion(id);
				edt.setSelection(edt.getText().toString().length());
			} else {
				if (id == INPUT_ID_ITEM) {
					// Example: typing an item id whose catalogue entry prints differently replaces
					// the text with that entry's full text and then fills the tech type as a
					// lookup pick would. Text with no catalogue match stays as typed.
					String str = edt.getText().toString().trim();
					Item item = ItemList.getItemByDevItemIdNameString(str);
					if ((item != null) && !(item.toString().equals(str))) {
						edt.setText(item.toString());
						if (edtTechType != null) { // 回填时的技师分类
							GenParam type = GenParamList.getGenParamByIdValue("R2", item.getTechType());
							if (type != null && !type.toString().equals(edtTechType.getText().toString())) {
								String typeStr = type.toString();
								edtTechType.setText(typeStr);
								setLookupObject(INPUT_ID_TECH_TYPE, typeStr);
								setNavChecked(INPUT_ID_TECH_TYPE, typeStr.isEmpty() ? false : true);
							}
						}
					}
				} else if (id == INPUT_ID_TECH_TYPE) { // 自定义排钟的技师分类
					String str = edt.getText().toString().trim();
					GenParam item = GenParamList.getGenParamByIdValue("R2", str);
					if ((item != null) && !(item.toString().equals(str))) {
						String typeStr = item.toString();
						edt.setText(typeStr);
						setLookupObject(INPUT_ID_TECH_TYPE, typeStr);
						setNavChecked(INPUT_ID_TECH_TYPE, typeStr.isEmpty() ? false : true);
					}
				} else if (id == INPUT_ID_APPOINT) {// 检查指定的技师
					String strApp = edt.getText().toString().trim();
					if (!strApp.isEmpty()) {
						// Example: "3,5" checks tech 3 and tech 5 separately; each unknown id or
						// non-free tech gets its own toast, and the text is left as typed.
						String[] ts = strApp.split(",");
						for (int i = 0; i < ts.length; i++) {
							Staff sf = StaffList.GetStaffById(ts[i]);
							if (sf == null)
								Toast.makeText(TurnActivity.this, ts[i] +"技师不存在 !", Toast.LENGTH_SHORT).show();
							if (sf != null && sf.getState() != Staff.STATE_FREED)
								Toast.makeText(TurnActivity.this, ts[i] + "技师不在空闲状态 !", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Cleared on every blur, so the keyboard button only toggles the keyboard when no
				// field has focus.
				edtCurrInput = null;
			}
		}
	};

	private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// When the new page has a field that is not focused, focusing it lets the focus listener
		// move the nav highlight, and the early return avoids doing it twice. Pages without a
		// field, or whose field is already focused, move the highlight here.
		public void onPageSelected(int arg0) 
		{
			int tag = Integer.parseInt(mViews.get(arg0).getTag().toString());
			
			for (int i = 0; i < mEdits.size(); i++) 
			{
				EditContext edt = mEdits.get(i);
				if (edt.getId() == tag && edt.getEdit() != null && !edt.getEdit().isFocused() ) 
				{
					edt.getEdit().requestFocus();
					return;
				}
			}
			
			setNavPostion(tag);
		}
	};

	/**
	 * Gives the focused field multi-line text input again, undoing the TYPE_NULL set on focus,
	 * then toggles the soft keyboard. With no field focused it only toggles.
	 */
	private OnClickListener mOnKeyboardButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (edtCurrInput != null) {
				// A password field keeps its type and its single line, which masks it.
				if ((edtCurrInput.getInputType() & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
					edtCurrInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					edtCurrInput.setSingleLine(false);
				}
				edtCurrInput.setHorizontallyScrolling(false);
			}
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 切换软键盘
		}
	};

	/**
	 * Each getter and setter needs its field to have been created by the matching init method, or
	 * it throws. Values are trimmed.
	 */
	public String getRoomNo() {
		return edtRoomNo.getText().toString().trim();
	}

	public void setRoomNo(String value) {
		edtRoomNo.setText(value.trim());
	}

	public String getTechNo() {
		return edtTechNo.getText().toString().trim();
	}

	public String getZikeNo() {
		return edtZikeNo.getText().toString().trim();
	}
	public void setZikeNo(String value) {
		edtZikeNo.setText(value.trim());
	}

	public String getContent(){
		return edtContent.getText().toString().trim();
	}
	
	public void setContent(String value){
		edtContent.setText(value.trim());
	}
	
	public void setTechNo(String value) {
		edtTechNo.setText(value.trim());
	}

	/**
	 * Keeps only the text before the first '-', so "12-abc" gives "12". A leading '-' (index 0)
	 * leaves the text whole, and so does text without one.
	 */
	public String getItemNo() {
		String str = edtItemNo.getText().toString().trim();
		int idx = str.indexOf("-");
		if (idx > 0)
			str = str.substring(0, idx);
		return str;
	}

	public void setItemNo(String value) {
		edtItemNo.setText(value.trim());
	}

	public String getTechType() {
		String str = edtTechType.getText().toString().trim();
		int idx = str.indexOf("-");
		if (idx > 0)
			str = str.substring(0, idx);
		return str;
	}

	public void setTechType(String value) {
		edtTechType.setText(value.trim());
	}
	
	public String getRoomType() {
		String str = edtRoomType.getText().toString().trim();
		int idx = str.indexOf("-");
		if (idx > 0)
			str = str.substring(0, idx);
		return str;
	}

	public void setRoomType(String value) {
		edtRoomType.setText(value.trim());
	}

	public LinearLayout getInputView() {
		return mInputView;
	}

	public void setInPosting(boolean value) {
		mInPosting = value;
	}

	public boolean isInPosting() {
		return mInPosting;
	}

	public boolean isMustCard() {
		return mMustCard;
	}
	
	public boolean isOpenKey() {
		return mOpenKey;
	}
	
	public boolean isOpenLevel() {
		return mLevel;
	}

	/**
	 * State of the schedule page's checkbox; false until it is ticked.
	 */
	public boolean getExtraBtn() {
		return bExtBtn;
	}
	
	public boolean isOpenOneKeyOnClock() {
		return mOneKeyOnClock;

	}
	
	/**
	 * The aid-tech list taken from SysParamList in onCreate; null before then.
	 */
	public List<String> getAidTechs() {
		return mAidTechs;
	}


	/**
	 * Sends the spare button's click set up by initBtnNotice to the handClickListener hook.
	 */
	class NoticeListener implements OnClickListener {
		public void onClick(View v) {
			handClickListener();
		}
	}

	/**
	 * Relabels OK as open room and turns the spare button into a release-room button handled by
	 * ReleaseRoomListener.
	 */
	public void initReleaseRoom() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.wizard_layOkButton);
		final Button btnOK = (Button) findViewById(R.id.turn_btnOk);
		btnReleaseRoom = (Button) findViewById(R.id.turn_btnBackup);
		btnOK.setText(getString(R.string.action_btn_open_room));
		btnReleaseRoom.setText(getString(R.string.action_btn_relaese_room));
		btnReleaseRoom.setVisibility(View.VISIBLE);
		btnReleaseRoom.setOnClickListener(new ReleaseRoomListener());
	}

	/**
	 * Shows the spare button labelled for saving booking details; no click listener is attached
	 * here.
	 */
	public void initSaveBookDetail() {
		btnSaveBookDetail = (Button) findViewById(R.id.turn_btnBackup);
		btnSaveBookDetail.setText(getString(R.string.action_btn_save_book_detail));
		btnSaveBookDetail.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs a room number, plus an admin card read when cards are required; an empty read stops
	 * without sending. The reply comes back through mHandler to afterPost. mInPosting is not set
	 * to true here.
	 */
	class ReleaseRoomListener implements OnClickListener { // 解除房号
		@Override
		public void onClick(View v) {
			if (!checkRoomNo()) {
				setInPosting(false);
				return;
			}
			String adminCard = "";
			if (isMustCard()) {
				adminCard = RFIDCard.readCardNo(TurnActivity.this);
				if (adminCard.isEmpty()) {
					setInPosting(false);
					return;
				}
			}
			Turn.releaseRoom(TurnActivity.this, mHandler, adminCard, getRoomNo());
		}
	}

	public void handClickListener() { 
		return;
	}

	private String m_clockType;
	private List<String> mAidTechs;

	/**
	 * Stores the clock type for mLoadClockInfoHandler and returns whether the request was sent.
	 */
	protected boolean loadTechClockInfo(String techNo, String clockType) {
		m_clockType = clockType;
		return Turn.loadTechClockInfo(this, mLoadClockInfoHandler, isMustCard(), techNo, clockType);
	}

	/**
	 * On Ret equal to PADRET_TRUE, Message is a comma list of key:value pairs: [0] old tech, then
	 * the key card if keys are enabled, then room, item, tech type and zike. With keys enabled
	 * i=2, so room is [2], item [3], type [4] and zike [5]; without keys everything moves down by
	 * one. Each value is the text after the first ':'.
	 */
	protected Handler mLoadClockInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String text = data.getString("Result");
			try {
				JSONObject json = new JSONObject(text);
					String str = json.getString("Message");
					int rets= json.getInt("Ret");
					if(rets==CommUtil.PADRET_TRUE){
						//刷新左边
						EditText techEditText = getEdit(INPUT_ID_TECH);
						EditText keyNoEditText = getEdit(INPUT_ID_KEY_NO);
						EditText roomEditText = getEdit(INPUT_ID_ROOM);
						EditText itemEditText = getEdit(INPUT_ID_ITEM);
						EditText techTypeEditText = getEdit(INPUT_ID_TECH_TYPE);
						EditText zikeEditText = getEdit(INPUT_ID_ZIKE);
						EditText oldTechEditText = getEdit(INPUT_ID_OLD_TECH);
						EditText oldRoomEditText = getEdit(INPUT_ID_OLD_ROOM);					
						Popup.dismiss();
						if (techEditText != null)
							techEditText.setText(edtTechNo.getText().toString());
						if (roomEditText != null)
							roomEditText.setText(Util.getDefaultRoomNo());
						if (itemEditText != null)
							itemEditText.setText(null);
						if (techTypeEditText != null)
							techTypeEditText.setText(null);
						if(oldTechEditText !=null)
							oldTechEditText.setText(oldTechEditText.getText().toString());
						if (keyNoEditText != null)
							keyNoEditText.setText(null);//左边房卡清空
							
						// An empty first field ends handling here, after the fields above have
						// been reset.
						String[] strArr = str.split(",");
						if (strArr[0].isEmpty())
							return;					
						int i = 1;
						// 先更新房卡
						if (mOpenKey) {
							++i;
							if (keyNoEditText != null){
								try{
									String keyNo = strArr[1].split(":")[1]; 
									// A key value of "000" is shown as an empty field.
									if (keyNo.equals("000"))
										keyNo = "";
									keyNoEditText.setText(keyNo);
								} catch (Exception e) {
									keyNoEditText.setText("");
								}
							}
						}
						try{
							String roomNo = strArr[i].split(":")[1];
							if (oldRoomEditText != null)
								oldRoomEditText.setText(roomNo);
							if (roomEditText != null) {
								// With RoomMustDev set to "2" and a default room, the field keeps
								// the default room instead of the returned one; the old-room field
								// still gets the returned room.
								if(SysParamList.getRoomMustDev().equals("2") && !Util.getDefaultRoomNo().isEmpty()){
									getEdit(INPUT_ID_ROOM).setText(Util.getDefaultRoomNo());
								} else{
									roomEditText.setText(roomNo);
								}
							}
							if (mOpenKey && keyNoEditText!=null) {
								if ((m_clockType == ADDCLOCK || m_clockType == CHANGEROOM) && isLockRoom()) // 刷新房卡
									refreshLookupKeyByRoomNo(roomNo);
							}
						} catch (Exception e) {
							Popup.showMessage(TurnActivity.this, e.toString(), Popup.ICON_ERROR);
						}
						if (oldTechEditText != null) {
							try{
								String oldTechNo = strArr[0].split(":")[1];
								oldTechEditText.setText(oldTechNo);
							} catch (Exception e) {
								oldTechEditText.setText("");
							}
						}
						// Any exception here, such as a missing position or a failed item lookup,
						// leaves the field blank instead of stopping the handler.
						if (itemEditText != null) {
							try{
								String itemNo = strArr[i + 1].split(":")[1];
								itemEditText.setText(ItemList.getItemById(itemNo).toString());
							} catch (Exception e) {
								itemEditText.setText("");
							}
						}
						if (techTypeEditText != null) {
							try{
								String techTypeId = strArr[i + 2].split(":")[1];
								techTypeEditText.setText(techTypeId);
							} catch (Exception e) {
								techTypeEditText.setText("");
							}
						}
						try{
							// Errors are ignored here, so a missing zike position leaves the field
							// as it was.
							if (zikeEditText != null && !m_clockType.equals(BUYGOODS)) { // 购买商品时不更新
								String zikeEditTextNo = strArr[i+3].split(":")[1];
								zikeEditText.setText(zikeEditTextNo);
							} 
						} catch (Exception e) {
						}
						
					}else{
						// On a non-success Ret, the server message is shown and all fields except
						// zike are cleared.
						Popup.showMessage(TurnActivity.this, str, Popup.ICON_ERROR);
						clearEdits();
					}
			} catch (JSONException e) {
				Popup.showMessage(TurnActivity.this, e.toString(), Popup.ICON_ERROR);
			}
			setInPosting(false);
			super.handleMessage(msg);
		}
	};
	/**
	 * what == 1 means success: "Result" then holds the reply, otherwise the error text. msg.obj
	 * carries the request's argument JSON. After afterPost the pending flag is cleared.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean ret = (msg.what == 1);
			Bundle data = msg.getData();
			String text = "", errorText = "";
			String argjson = (String) msg.obj; //记录所拿的数据
			if (ret) // 获取请求的结果数据
				text = data.getString("Result");
			else
				// 错误信息
				errorText = data.getString("Result");
			afterPost(ret, text, errorText,argjson);
			mInPosting = false;
			super.handleMessage(msg);
		}
	};
	
	/**
	 * While a request is pending, Back returns false without reaching the base class, so the
	 * screen stays open until the reply arrives.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isInPosting())
				return false;
			else
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getServeRresult() {
		return serveRresult;
	}

	/**
	 * On success it stores the reply's Message in serveRresult, closes the popup, empties the item
	 * field and runs handleDataHandle. A failed request only clears the pending flag.
	 */
	protected Handler mDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serveRresult = "";
			boolean ret = msg.what == 1;
			Bundle data = msg.getData();
			String text = "";
			if (ret) { // 获取请求的结果数据
				try {
					text = data.getString("Result");
					JSONObject json = new JSONObject(text);
					serveRresult = json.getString("Message");
					Popup.dismiss();
					getEdit(INPUT_ID_ITEM).setText("");//加载了basicinfo会调用这个回调函数去清空钟数
						// Runs only when parsing and clearing the item field both worked; a screen
						// without an item field throws at getEdit(...).setText, and the catch
						// shows the error and skips this hook.
						handleDataHandle();
				} catch (Exception e) {
					Popup.showMessage(TurnActivity.this, e.toString(), Popup.ICON_ERROR);
				}
			}
			mInPosting = false;
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads mLookups index 1 without checking the size, so at least two pages must exist. If the
	 * second page is not an item lookup, nothing happens.
	 */
	protected void refreshLookItem(String[] itemNo) {
		Lookup view = mLookups.get(1); // 钟数固定在第2个页面
		if (view instanceof LookupItem) { // 钟数
			((LookupItem) view).refreshLookItem(itemNo);
		}
	}

	/**
	 * With keys disabled, no button, page or field is added. The order keeps the new nav button,
	 * page and field under the same id.
	 */
	protected void addKey(boolean multiSelect) {
		if (mOpenKey) {
			addNavButton(INPUT_ID_KEY_NO, getString(R.string.nav_name_key_no));
			initKeyPaint(INPUT_ID_KEY_NO, multiSelect);
			initKeyEdit();
		}
	}
	/**
	 * Unlike addKey, this adds the zike button, page and field with no setting check.
	 */
	protected void addZike(boolean multiSelect) {
			addNavButton(INPUT_ID_ZIKE, getString(R.string.nav_name_zike));
			initZiKePaint(INPUT_ID_ZIKE, multiSelect);
			initZikeEdit();
	}
	
	/**
	 * Hides the nav button and edit row carrying this id; the pager page stays and can still be
	 * swiped to.
	 */
	protected void hideEditText(int id) {
		for (int i = 0; i < mNavsViews.size(); i++) {
			View view = mNavsViews.get(i);
			if (view.getId() == id)
				view.setVisibility(View.GONE);
		}
		for (int i = 0; i < mEditViews.size(); i++) {
			View view = mEditViews.get(i);
			if (view.getId() == id)
				view.setVisibility(View.GONE);
		}
	}

	/**
	 * Reverses hideEditText for the nav button and edit row with this id.
	 */
	protected void disPlayEditText(int id) {
		for (int i = 0; i < mNavsViews.size(); i++) {
			View view = mNavsViews.get(i);
			if (view.getId() == id)
				view.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mEditViews.size(); i++) {
			View view = mEditViews.get(i);
			if (view.getId() == id)
				view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * These refresh helpers apply to every lookup of the matching type, not only the current page.
	 */
	protected void refreshLookupKeyByRoomNo(String room) { // 根据房号刷新钥匙
		for (int k = 0; k < mLookups.size(); k++) {
			Lookup view = mLookups.get(k);
			if (view instanceof LookupKey) {
				((LookupKey) view).refreshLookupKey(room);
			}
		}
	}
	
	protected void refreshLookupKeyByFloor(String room) { // 根据楼层刷新钥匙
		for (int k = 0; k < mLookups.size(); k++) {
			Lookup view = mLookups.get(k);
			if (view instanceof LookupKey) {
				((LookupKey) view).refreshLookupKeyByFloor(room);
			}
		}
	}

	protected void refreshLookupRoomByTech(String tech) { // 根据技师刷新房号
		for (int k = 0; k < mLookups.size(); k++) {
			Lookup view = mLookups.get(k);
			if (view instanceof LookupRoom)
				((LookupRoom) view).refreshLookupRoomByTech(tech);
		}
	}

	protected void refreshLookupTechByRoom(String room) { // 根据房号刷新技师
		for (int k = 0; k < mLookups.size(); k++) {
			Lookup view = mLookups.get(k);
			if (view instanceof LookupTech)
				((LookupTech) view).refreshLookupTechByRoom(room);
		}
	}

	/**
	 * Returns the first tech-type lookup, or null when no such page was added.
	 */
	protected LookupTechType getLookupTechType() {
		for (int k = 0; k < mLookups.size(); k++) {
			Lookup view = mLookups.get(k);
			if (view instanceof LookupTechType)
				return (LookupTechType) view;
		}
		return null;
	}
	protected void setCurrEdit(EditText et) {
        mEditText = et;
    }
	
	protected void loadGernerGoods(String zikeNo){
		
	};
	
	public boolean isLockRoom() {
		// A missing LockRoom setting counts as locked, as everywhere else.
		return TurnActivity.mConfig.getBoolean("LockRoom", true);
	}
	
	/**
	 * Unlocked rooms always pass; locked ones pass only for the default room. Example: locked with
	 * default "8" gives true for "8" and false for "9".
	 */
	protected boolean isRoomAuthority(String room) {
		if (!isLockRoom() || (isLockRoom() && Util.getDefaultRoomNo().equals(room))) {
			return true;
		}
		return false;
	}
	
	/**
	 * The icon's tag holds an Integer input id, unboxed by the cast. Key, zike, tech, room and
	 * old-room fields open the pad in single-select mode and the rest in multi-select. The field
	 * is chosen before the popup opens so numKeyHandler edits the right one.
	 */
	public void imageOnclick(View v){ // 打开数字小键盘
		int tag = (int) v.getTag();
		boolean multiSelect=true; 
		if(tag==INPUT_ID_KEY_NO || tag == INPUT_ID_ZIKE || tag == INPUT_ID_TECH || tag == INPUT_ID_ROOM || tag== INPUT_ID_OLD_ROOM )
			multiSelect=false;
     	setCurrEdit(getEdit(tag));
        NumPopup.showMessage(this, tag, numKeyHandler,multiSelect);
    }
	
	/**
	 * what 1 appends the key text, so "12" plus "3" gives "123"; what 2 removes the last character
	 * and ignores an empty field. Any other value ends entry: one tech id such as "12" loads that
	 * tech's clock info, but "12,15" splits in two and loads nothing. The zike field goes to the
	 * goods hook.
	 */
	protected  Handler numKeyHandler = new Handler() { //小键盘输入
        @Override
        public void handleMessage(Message msg) {
        		String edtapp = mEditText.getText().toString();
        		if (msg.what == 1) {
	                String val = msg.getData().getString("key");
	                mEditText.setText(edtapp + val);
	            }else if(msg.what == 2){
	            	if(!edtapp.isEmpty())
	            		mEditText.setText(edtapp.substring(0,edtapp.length()-1));
	            }else {
	                if(!edtapp.isEmpty() && getEditId(TurnActivity.this.mEditText)==INPUT_ID_TECH && edtapp.split(",").length == 1)
	                	loadTechClockInfo(edtapp, "");
	                if(getEditId(TurnActivity.this.mEditText)==INPUT_ID_ZIKE)
	                	loadGernerGoods(edtapp);
	            }
        }
    };


	protected final SharedPreferences getSharePrefrence() {
		return TurnActivity.mConfig;
	}
	
	/**
	 * Each known button opens its operation screen and closes this one, so Back does not return
	 * here. Other view ids do nothing.
	 */
	public void speedOnclick(View vv){
		int id=vv.getId();
		Intent it=new Intent();
		switch(id){
			case R.id.turn_onclock_bottom:
				it.setClass(this, OnClock.class);
				startActivity(it);
				finish();
				break;
			case R.id.turn_addclock_bottom:
				it.setClass(this, AddClock.class);
				startActivity(it);
				finish();
				break;
			case R.id.turn_offclock_bottom:
				it.setClass(this, OffClock.class);
				startActivity(it);
				finish();
				break;
			case R.id.turn_buygoods_bottom:
				it.setClass(this, BuyGoods.class);
				startActivity(it);
				finish();
				break;
			case R.id.turn_exitclock_bottom:
				it.setClass(this, ExitClock.class);
				startActivity(it);
				finish();
				break;
			case R.id.turn_changetech_bottom:
				it.setClass(this, ChangeTech.class);
				startActivity(it);
				finish();
				break;		
		}
	}

	@Override
	public void setCardNo(String cardNo) {
		// The card number read over NFC is looked up among the staff's card numbers. A match selects
		// that staff's tech exactly as a tap in the tech lookup would.
		if (NFCFunActivity.OPEN_NFC) {
			if (edtTechNo != null) {
				Staff sta = null;
				// The loop does not stop at a match, so if two staff share a card number the later
				// one in the list is chosen.
				for (Staff sf : StaffList.GetStaffList())
					if (cardNo.equals(sf.getCardNo()))
						sta = sf;
				if (sta != null) {
					// Only the first lookup with the tech id gets the selection. If there is none,
					// nothing is selected and no message appears.
					for (int i = 0; i < mLookups.size(); i++) {
						if (mLookups.get(i).getLookupId() == INPUT_ID_TECH) {
							LookupTech lt = (LookupTech) mLookups.get(i);
							lt.setCheckedTechs(sta.getId());
							onLookupClick(lt);

							break;
						}
					}
				} else {
					Popup.showMessage(this, "该卡号不存在", Popup.ICON_ERROR);
				}
			}
		}
	}

	/**
	 * Returns the live list, so changes made by callers affect this screen's lookups.
	 */
	protected List<Lookup> getLookups() {
		return mLookups;
	}
	

	
}
