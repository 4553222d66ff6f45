/*
 * Main screen of the pad app, built in two stages. onCreate only shows a welcome layout and hands
 * control to LoginManager; initialization() later loads the main layout, builds the tab pager and
 * wires the feature buttons. The pages in the pager depend on two values in the "Config"
 * preferences: the "LockRoom" flag drops the admin page and the "PadAuthroi" value drops the
 * manage page for tech pads. The radio tabs and pager positions are then kept in step by two
 * mirrored switch blocks, which must match the page order built in initMainTabPage. Every button
 * goes through one shared click listener into InterButtonClick, which opens a feature activity or
 * edits a local setting.
 */
package com.lorbebex.zypadturn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbebex.basicinfo.SysParamList;
import com.lorbebex.comm.CommUtil;
import com.lorbebex.hurry.HurryManager;
import com.lorbebex.hurry.WaterBarNoticeThread;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.admin.Arrange;
import com.lorbebex.turn.admin.Booking;
import com.lorbebex.turn.admin.CancleBooking;
import com.lorbebex.turn.admin.ChangeTech;
import com.lorbebex.turn.admin.CleanRoom;
import com.lorbebex.turn.admin.ExitClock;
import com.lorbebex.turn.admin.Notice;
import com.lorbebex.turn.admin.OpenRoom;
import com.lorbebex.turn.manage.CancelRentRoom;
import com.lorbebex.turn.manage.Merger;
import com.lorbebex.turn.manage.PadHistory;
import com.lorbebex.turn.manage.RentRoom;
import com.lorbebex.turn.manage.Reward;
import com.lorbebex.turn.manage.RoomStatus;
import com.lorbebex.turn.manage.Schedul;
import com.lorbebex.turn.manage.TechState;
import com.lorbebex.turn.manage.WaterBar;
import com.lorbebex.turn.query.QueryConsume;
import com.lorbebex.turn.query.QueryKey;
import com.lorbebex.turn.query.QueryMember;
import com.lorbebex.turn.query.QueryRoom;
import com.lorbebex.turn.query.QueryTechState;
import com.lorbebex.turn.query.QueryTurn;
import com.lorbebex.turn.query.StopStart;
import com.lorbebex.turn.system.ChangeRoomPass;
import com.lorbebex.turn.tech.AddClock;
import com.lorbebex.turn.tech.BuyGoods;
import com.lorbebex.turn.tech.CallService;
import com.lorbebex.turn.tech.ChangeItem;
import com.lorbebex.turn.tech.ChangeRoom;
import com.lorbebex.turn.tech.ExitExchangeGoods;
import com.lorbebex.turn.tech.InterPhone;
import com.lorbebex.turn.tech.OffClock;
import com.lorbebex.turn.tech.OnClock;
import com.lorbebex.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Button scale factor, written only by initPADparams: 1.0 when either screen dimension is over
	 * 950 pixels, otherwise 0.8. It is public and static, and nothing in this class reads it.
	 */
	public static float		mPadRatio	= 1.0F;					//根据PAD屏幕尺寸调整按钮大小比例
	/**
	 * Set in onCreate before anything else runs; initMainTabPage reads preferences through it, and
	 * the static exit() dereferences it, so exit() must not be called before onCreate.
	 */
	public static MainActivity	Instance	= null;					//本Activity实例
	/**
	 * Authority level that checkAuthori compares against; refreshed from the "PadAuthroi"
	 * preference each time initPADAuthori runs, with tech as the default.
	 */
	private int					mAuthori	= LoginManager.AUTHORI_TECH;					//PAD权限
	/**
	 * Holds the page views built by initMainTabPage; it is fetched again by findViewById on every
	 * rebuild, and adjustMenuIcon reads its size.
	 */
	private ViewPager		mTabPager	= null;					//主页面滑动面板
	private RadioGroup	mRadioGroup	= null;				//Tab页标签选择组
	/**
	 * The admin and manage page views are always inflated, even when they are not added to the
	 * pager, because the layout, button-wiring and authority methods look up their children
	 * without checking.
	 */
	private View				mAdminView	= null;					//管理tab页
	private View				mTechView	= null;					//技师tab页
	private View				mQueryView	= null;					//查询tab页
	private View				mSystemView	= null;					//系统tab页
	private View				mManageView	= null;					//管理tab页
	private Button  		btnLogout = null;
	private Button  		btnExit = null;
	private Button  		btnChangeRoomPas = null;
	private Button			btnArrange = null;			//主页面编排按钮
	private Button			btnBooking = null;			//主页面预定按钮
	private Button			btnAdminCallService = null;
	private Button			btnOpenRoom = null;			//主页面开房按钮
	private Button			btnCleanRoom = null;
	private Button			btnChangeTech = null;
	private Button			btnCancleBooking = null;			//主页面取消业务按钮
	private Button			btnExitClock = null;			//主页面离钟按钮
	private Button			btnNotice = null;			//主页面水牌通知按钮
	private RadioButton radioMainRbAdmin = null;
	private RadioButton radioMainRbTech = null;
	private RadioButton radioMainRbManage = null;
	private Button			btnOnClock = null;			//主页面上钟按钮
	private Button			btnOffClock = null;			//主页面下钟按钮
	private Button			btnAddClock = null;			//主页面加钟按钮
	private Button			btnChangeRoom = null;
	private Button			btnChangeItem = null;
	private Button			btnBuyGoods = null;			//主页面买品按钮
	private Button			btnTechCallService = null;			//主页面召唤按钮
	private Button			btnExitExchangeGoods = null;			//主页面兑点按钮
	private Button			btnInterPhone = null;			//主页面内线按钮
	private Button			btnQueryTechState = null;			//主页面技师状态按钮
	private Button			btnQueryMember = null;			//主页面查询会员记录按钮
	private Button			btnQueryTurn = null;			//主页面查询钟表按钮
	private Button			btnQueryConsume = null;
	private Button			btnQueryKey = null;			//主页面查询钥匙牌按钮
	private Button			btnQueryRoom = null;			//主页面查询房态按钮
	private Button			btnStopStart = null;
	private Button			btnMerger = null;			//主页面合桌按钮
	private Button			btnRoomStatus = null;			//主页面房态按钮
	private Button			btnReward = null;			//主页面赏钟按钮
	private Button			btnSchedul = null;			//主页面排表按钮
	private Button			btnTechState = null;			//主页面技师状态按钮
	private Button			btnWaterBar = null;			//主页面水牌显示按钮
	private Button			btnRentRoom = null;			//主页面租房间按钮
	private Button			btnPadHistory = null;			//主页面Pad操作记录按钮
	private Button		btnCancelRentRoom = null;			//主页面取消租房间按钮
	private RelativeLayout layBooking = null;			
	private RelativeLayout layArrange = null;			
	private RelativeLayout layCallService = null;			
	private RelativeLayout layOpenRoom = null;			
	private RelativeLayout layCleanRoom = null;			
	private RelativeLayout layChangeTech = null;			
	private RelativeLayout layCanleBooking = null;			
	private RelativeLayout layExitClock = null;			
	private RelativeLayout layNotice = null;			

	private RelativeLayout layOnClock = null;			
	private RelativeLayout layOffClock = null;			
	private RelativeLayout layAddClock = null;			
	private RelativeLayout layChangeRoom = null;			
	private RelativeLayout layChangeItem = null;			
	private RelativeLayout layBuyGoods = null;			
	private RelativeLayout layTechCallService = null;			
	private RelativeLayout layExitExchangeGoods = null;			
	private RelativeLayout layInterPhone = null;			

	private RelativeLayout layQueryTech = null;			
	private RelativeLayout layQueryTurn = null;			
	private RelativeLayout layQueryMember = null;			
	private RelativeLayout layQueryConsume = null;			
	private RelativeLayout layQueryKey = null;			
	private RelativeLayout layQueryRoom = null;			

	private RelativeLayout layManageMerger = null;			
	private RelativeLayout layManageRoomStatus = null;			
	private RelativeLayout layManageReward = null;			
	private RelativeLayout layManageScheduling = null;			
	private RelativeLayout layManageTechState = null;			
	private RelativeLayout layManageWaterBar = null;			
	private RelativeLayout layManageRentRoom = null;			
	private RelativeLayout layManagePadHistory = null;			
	private RelativeLayout layStopStart = null;			
	private RelativeLayout layManageCancelRentRoom = null;
	private RelativeLayout lay_tech_type = null;			
	
	/**
	 * Set by initMainTabPage, which runs first in initInterface; the tab listeners and
	 * initPADAuthori read it later, so they fail if initMainTabPage has not run.
	 */
	private SharedPreferences		mConfig				= null;	//配置文件类对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This main layout is replaced right away by the welcome layout in login(); the tabs and
		// buttons are built only when initialization() loads the main layout again.
		setContentView(R.layout.activity_main);
		
		// Keeps the soft keyboard hidden when the window opens; the edit buttons on the system
		// page have to toggle it open by hand.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	//保持输入法的隐藏状态
		// Published before login() and before any view is built, because initMainTabPage and
		// exit() reach the activity through this static field.
		Instance = this;
		Util.init(this);
		
		login();		
	}
    /**
     * This and the following lifecycle overrides only log the event after calling the superclass;
     * no state is saved or restored.
     */
    @Override 
    protected void onStart(){
        super.onStart();
        Log.i("MainAcitivyEvent", "OnStart");
    }
    @Override 
    protected void onResume(){
        super.onResume();
        Log.i("MainAcitivyEvent", "onResume");
    }
    @Override 
    protected void onPause(){
        super.onPause();
        Log.i("MainAcitivyEvent", "onPause");
    }
    @Override 
    protected void onStop(){
        super.onStop();
        Log.i("MainAcitivyEvent", "onStop");
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        Log.i("MainAcitivyEvent", "onRestart");
    }
    @Override 
    protected void onDestroy(){
        super.onDestroy();
        Log.i("MainAcitivyEvent", "onDestroy");
    }	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
        Log.i("MainAcitivyEvent", "onCreateOptionsMenu");
		// Returning false tells Android not to show the options menu, so the menu inflated above
		// never appears.
		return false;
	}
	
	/**
	 * 根据屏幕尺寸和方向初始化界面
	 */	
    public void initialization(){  
    	// Clearing the login manager switches behaviour elsewhere in this class: onKeyDown stops
    	// forwarding keys to it, and onConfigurationChanged starts rebuilding the main interface
    	// on rotation.
    	LoginManager.Instance = null;
		setContentView(R.layout.activity_main);
		initPADparams();			//设置PAD参数
		initInterface();			//初始化主界面
    	HurryManager.init();
    }
    
	/**
	 * 根据屏幕尺寸初始化界面参数,长和宽中比较大的一个值小与950则界面相应缩小
	 */	
	public void initPADparams() {
		// Reads the current display size in pixels. Because of the OR test, only the larger side
		// matters: 1280x800 gives 1280 > 950 and ratio 1.0, while 800x600 gives ratio 0.8.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (dm.widthPixels > 950 ||
        	dm.heightPixels > 950){
        	mPadRatio = 1.0F;
        }
        else{
        	mPadRatio  = 0.8F;
        }
	}	
    
	/**
	 * 初始化主屏幕布局
	 */	
	public void initInterface(){
		// The order matters: initMainTabPage sets mConfig and inflates the five page views that
		// the page builders search; initPADAuthori needs the layout containers those builders
		// assign; and the tech-type hiding needs lay_tech_type from initSystemPage.
		initMainTabPage();			//初始化Tab标签页
		initAdminPage();			//初始化管理Tab页
		initTechPage();				//初始化技师Tab页
		initQueryPage();			//初始化查询Tab页
		initSystemPage();			//初始化系统Tab页
		initManagePage();			//初始化管理Tab页
		initMenuButtons();			//初始化各功能按钮为其添加响应事件
		initPADAuthori();
		initIsDisplayDefaulTechType();
		
        // Button sizes are derived from measured widths and heights, which stay zero until a
        // layout pass has run; the 500 ms delay on the main thread gives that pass time to happen
        // before adjustMenuIcon reads them.
        Handler mHandler = new Handler(); 
        mHandler.postDelayed(new Runnable(){    
            public void run() {    
            	adjustMenuIcon();
            }    
        }, 500);  
	}	
    

	//对应的ViewPage改变的监听器
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Maps a pager position back to its radio button. There are four page lists: unlocked tech
		 * has Admin, Tech, Query, System; unlocked non-tech has Admin, Tech, Query, Manage,
		 * System; locked non-tech has Tech, Query, Manage, System; locked tech has Tech, Query,
		 * System. For example, a locked manager pad at position 2 selects the manage tab.
		 */
		public void onPageSelected(int position) {
			int id = 0;
			// Missing preferences default to locked and tech, which gives the three-page layout
			// handled by the final else branch.
			if(mConfig.getBoolean("LockRoom", true) == false &&
					mConfig.getInt("PadAuthroi", LoginManager.AUTHORI_TECH) == LoginManager.AUTHORI_TECH){
				switch (position) {
				case 0:
					id = R.id.main_rbAdmin;
					break;
				case 1:
					id = R.id.main_rbTech;
					break;
				case 2:
					id = R.id.main_rbQuery;
					break;
				case 3:
					id = R.id.main_rbSystem;
					break;
				default:
					break;
				}
			}else if(mConfig.getBoolean("LockRoom", true) == false &&
					mConfig.getInt("PadAuthroi", LoginManager.AUTHORI_TECH) != LoginManager.AUTHORI_TECH){
				switch (position) {
				case 0:
					id = R.id.main_rbAdmin;
					break;
				case 1:
					id = R.id.main_rbTech;
					break;
				case 2:
					id = R.id.main_rbQuery;
					break;
				case 3:
					id = R.id.main_rbManage;
					break;
				case 4:
					id = R.id.main_rbSystem;
					break;
				default:
					break;
				}
			}else if(mConfig.getBoolean("LockRoom", true) == true &&
					mConfig.getInt("PadAuthroi", LoginManager.AUTHORI_TECH) != LoginManager.AUTHORI_TECH){
				switch (position) {
				case 0:
					id = R.id.main_rbTech;
					break;
				case 1:
					id = R.id.main_rbQuery;
					break;
				case 2:
					id = R.id.main_rbManage;
					break;
				case 3:
					id = R.id.main_rbSystem;
					break;
				default:
					break;
				}
			}else{
				switch (position) {
				case 0:
					id = R.id.main_rbTech;
					break;
				case 1:
					id = R.id.main_rbQuery;
					break;
				case 2:
					id = R.id.main_rbSystem;
					break;
				default:
					break;
				}
			}
			// A position outside the current page list leaves id at 0, so nothing changes.
			// Skipping an id that is already checked avoids a redundant onCheckedChanged call that
			// would only set the same page again.
			if (id != 0 && id != mRadioGroup.getCheckedRadioButtonId()) {
				mRadioGroup.check(id);
			}
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}	
	

	/**
	 * 初始化主屏幕Tab标签页
	 */	
	private void initMainTabPage(){
		// Reads the same private "Config" store that the tab listeners and initPADAuthori query
		// later; Instance is this activity, since onCreate set it.
		mConfig = Instance.getSharedPreferences("Config", Context.MODE_PRIVATE);

		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		// Inverse of onPageSelected: turns the checked radio id into a pager index using the same
		// four page lists. Any change to the page order must be made in both places and in the
		// views list below.
		mRadioGroup
			.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(mConfig.getBoolean("LockRoom", true) == false &&
							mConfig.getInt("PadAuthroi", LoginManager.AUTHORI_TECH) == LoginManager.AUTHORI_TECH){
						switch (checkedId) {
						case R.id.main_rbAdmin:
							mTabPager.setCurrentItem(0);
							break;
						case R.id.main_rbTech:
							mTabPager.setCurrentItem(1);
							break;
						case R.id.main_rbQuery:
							mTabPager.setCurrentItem(2);
							break;
						case R.id.main_rbSystem:
							mTabPager.setCurrentItem(3);
							break;
						default:
						break;
						}
					}else if(mConfig.getBoolean("LockRoom", true) == false &&
							mConfig.getInt("PadAuthroi", LoginManager.AUTHORI_TECH) != LoginManager.AUTHORI_TECH){
						switch (checkedId) {
						case R.id.main_rbAdmin:
							mTabPager.setCurrentItem(0);
							break;
						case R.id.main_rbTech:
							mTabPager.setCurrentItem(1);
							break;
						case R.id.main_rbQuery:
							mTabPager.setCurrentItem(2);
							break;
						case R.id.main_rbManage:
							mTabPager.setCurrentItem(3);
							break;
						case R.id.main_rbSystem:
							mTabPager.setCurrentItem(4);
							break;
						default:
						break;
						}
					}else if(mConfig.getBoolean("LockRoom", true) == true &&
							mConfig.getInt("PadAuthroi", LoginManager.AUTHORI_TECH) != LoginManager.AUTHORI_TECH){
						switch (checkedId) {
						case R.id.main_rbTech:
							mTabPager.setCurrentItem(0);
							break;
						case R.id.main_rbQuery:
							mTabPager.setCurrentItem(1);
							break;
						case R.id.main_rbManage:
							mTabPager.setCurrentItem(2);
							break;
						case R.id.main_rbSystem:
							mTabPager.setCurrentItem(3);
							break;
						default:
						break;
						}
					}else{
						switch (checkedId) {
						case R.id.main_rbTech:
							mTabPager.setCurrentItem(0);
							break;
						case R.id.main_rbQuery:
							mTabPager.setCurrentItem(1);
							break;
						case R.id.main_rbSystem:
							mTabPager.setCurrentItem(2);
							break;
						default:
						break;
						}
					}
				}
			});

		// Checks the group's first child straight away. When the admin or manage tab is hidden
		// below, the tech button is checked explicitly, so the selection ends up on a tab that is
		// actually shown.
		RadioButton rb = (RadioButton) mRadioGroup.getChildAt(0);
		rb.toggle();
		
		LayoutInflater mLi = LayoutInflater.from(this);
		final ArrayList<View> views = new ArrayList<View>();
		// The admin view is always inflated so its button containers exist, but it becomes a pager
		// page only when the pad is not room-locked.
		mAdminView = mLi.inflate(R.layout.main_tab_admin, null);
		// The default is true, so a pad with no saved "LockRoom" value is treated as locked and
		// gets no admin page.
		if(mConfig.getBoolean("LockRoom", true) == true){
			mAdminView.setVisibility(View.GONE);
			radioMainRbAdmin = (RadioButton)findViewById(R.id.main_rbAdmin);
			radioMainRbTech = (RadioButton)findViewById(R.id.main_rbTech);
			radioMainRbAdmin.setVisibility(View.GONE);
			radioMainRbAdmin.setChecked(false);
			radioMainRbTech.setChecked(true);
		}else{
	        views.add(mAdminView);
		}

        mTechView = mLi.inflate(R.layout.main_tab_tech, null);
        mQueryView = mLi.inflate(R.layout.main_tab_query, null);
        mSystemView = mLi.inflate(R.layout.main_tab_system, null);
        mManageView = mLi.inflate(R.layout.main_tab_manage, null);
        views.add(mTechView);
        views.add(mQueryView);
        // Tech pads get no manage page and no manage tab; every other authority value includes the
        // manage page just before the system page.
        if(mConfig.getInt("PadAuthroi", LoginManager.AUTHORI_TECH) == LoginManager.AUTHORI_TECH){
        	mManageView.setVisibility(View.GONE);
			radioMainRbManage = (RadioButton)findViewById(R.id.main_rbManage);
			radioMainRbTech = (RadioButton)findViewById(R.id.main_rbTech);
			radioMainRbManage.setVisibility(View.GONE);
			radioMainRbManage.setChecked(false);
			radioMainRbTech.setChecked(true);
        }else{
        	views.add(mManageView);
        }
        // System is always added last, which is why it has the highest index in every branch of
        // both mapping switches.
        views.add(mSystemView);
        
        // The adapter returns the prebuilt view itself from instantiateItem, so isViewFromObject
        // can compare by identity, and destroyItem just detaches the view at that position so it
        // can be added again later.
        PagerAdapter pagerAdapter = new PagerAdapter(){
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
            @Override
            public int getCount() {
                return views.size();
            }
            @Override
            public void destroyItem(View container, int position, Object object){
                ((ViewPager) container).removeView(views.get(position));
            }
            @Override
            public Object instantiateItem(View container, int position){
            	View v =views.get(position);
                ((ViewPager) container).addView(v); 
                return views.get(position);
            }
        };

        // A new adapter is set on every rebuild; onConfigurationChanged restores the previous
        // index afterwards, because the new adapter starts back at the first page.
        mTabPager.setAdapter(pagerAdapter);  
        TextView tvTitle = (TextView) findViewById(R.id.main_tvTitle);
        tvTitle.setText(getString(R.string.app_name) +" V" + Util.getVersionName());

	}
	
	/**
	 * Rearranges the admin buttons to suit the orientation: landscape gives two rows (five, then
	 * four) and portrait gives three rows of three.
	 */
	private void initAdminPage() {
		LinearLayout lay1 = (LinearLayout) mAdminView.findViewById(R.id.main_tab_admin_layout1);
		LinearLayout lay2 = (LinearLayout) mAdminView.findViewById(R.id.main_tab_admin_layout2);
		LinearLayout lay3 = (LinearLayout) mAdminView.findViewById(R.id.main_tab_admin_layout3);
		layBooking = (RelativeLayout)mAdminView.findViewById(R.id.main_layBooking);			
		layArrange = (RelativeLayout)mAdminView.findViewById(R.id.main_layArrange);			
		layCallService = (RelativeLayout)mAdminView.findViewById(R.id.main_layCallService);
		layOpenRoom = (RelativeLayout)mAdminView.findViewById(R.id.main_layOpenRoom);			
		layCleanRoom = (RelativeLayout)mAdminView.findViewById(R.id.main_layCleanRoom);			
		layChangeTech = (RelativeLayout)mAdminView.findViewById(R.id.main_layChangeTech);			
		layCanleBooking = (RelativeLayout)mAdminView.findViewById(R.id.main_layCancleBooking);			
		layExitClock = (RelativeLayout)mAdminView.findViewById(R.id.main_layExitClock);			
		layNotice = (RelativeLayout)mAdminView.findViewById(R.id.main_layNotice);			

		Configuration cf = this.getResources().getConfiguration();
		int ori = cf.orientation;
		
		// Every row and the root are emptied before anything is added again, because Android
		// refuses to add a view that still has a parent. The containers are looked up first
		// because, once the root is cleared, findViewById on the page can no longer reach them. An
		// orientation that is neither landscape nor portrait leaves the page empty.
		lay1.removeAllViews();
		lay2.removeAllViews();
		lay3.removeAllViews();
		((ViewGroup)mAdminView).removeAllViews();
		
		lay1.addView(layArrange);
		lay1.addView(layBooking);
		lay1.addView(layNotice);
		if (ori == Configuration.ORIENTATION_LANDSCAPE){
			lay1.addView(layCallService);
			lay1.addView(layExitClock);
			lay2.addView(layOpenRoom);
			lay2.addView(layCleanRoom);
			lay2.addView(layChangeTech);
			lay2.addView(layCanleBooking);
			((ViewGroup)mAdminView).addView(lay1);
			((ViewGroup)mAdminView).addView(lay2);
		}else if (ori == Configuration.ORIENTATION_PORTRAIT){
			lay2.addView(layCallService);
			lay2.addView(layOpenRoom);
			lay2.addView(layCanleBooking);
			lay3.addView(layCleanRoom);
			lay3.addView(layChangeTech);
			lay3.addView(layExitClock);
			((ViewGroup)mAdminView).addView(lay1);
			((ViewGroup)mAdminView).addView(lay2);
			((ViewGroup)mAdminView).addView(lay3);
		}
	}

	/**
	 * Same rebuild as the admin page, for the tech buttons. In landscape the first row is padded
	 * with two empty layouts of weight 1.2 so its four buttons sit centred above the five in the
	 * second row; portrait uses three rows of three.
	 */
	private void initTechPage() {
		LinearLayout lay1 = (LinearLayout) mTechView.findViewById(R.id.main_tab_tech_layout1);
		LinearLayout lay2 = (LinearLayout) mTechView.findViewById(R.id.main_tab_tech_layout2);
		LinearLayout lay3 = (LinearLayout) mTechView.findViewById(R.id.main_tab_tech_layout3);
		layOnClock = (RelativeLayout)mTechView.findViewById(R.id.main_layOnClock);		
		layOffClock = (RelativeLayout)mTechView.findViewById(R.id.main_layOffClock);			
		layAddClock = (RelativeLayout)mTechView.findViewById(R.id.main_layAddClock);			
		layChangeRoom = (RelativeLayout)mTechView.findViewById(R.id.main_layChangeRoom);			
		layChangeItem = (RelativeLayout)mTechView.findViewById(R.id.main_layChangeItem);			
		layBuyGoods = (RelativeLayout)mTechView.findViewById(R.id.main_layBuyGoods);			
		layTechCallService = (RelativeLayout)mTechView.findViewById(R.id.main_layCallService);			
		layExitExchangeGoods = (RelativeLayout)mTechView.findViewById(R.id.main_layExitExchangeGoods);			
		layInterPhone = (RelativeLayout)mTechView.findViewById(R.id.main_layInterPhone);			

		Configuration cf = this.getResources().getConfiguration();
		int ori = cf.orientation;
		
		lay1.removeAllViews();
		lay2.removeAllViews();
		lay3.removeAllViews();
		((ViewGroup)mTechView).removeAllViews();

		if (ori == Configuration.ORIENTATION_LANDSCAPE){
	        // Both spacer layouts share this one LayoutParams object, so a change made to it
	        // affects both spacers.
	        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.2F);		
			RelativeLayout layTmp = new RelativeLayout(this);
			layTmp.setLayoutParams(param);
			lay1.addView(layTmp);
			lay1.addView(layOnClock);
			lay1.addView(layOffClock);
			lay1.addView(layAddClock);
			lay1.addView(layExitExchangeGoods);
			RelativeLayout layTmp1 = new RelativeLayout(this);
			layTmp1.setLayoutParams(param);
			lay1.addView(layTmp1);
			lay2.addView(layTechCallService);
			lay2.addView(layBuyGoods);
			lay2.addView(layChangeItem);
			lay2.addView(layChangeRoom);
			lay2.addView(layInterPhone);
			((ViewGroup)mTechView).addView(lay1);
			((ViewGroup)mTechView).addView(lay2);
		}else if (ori == Configuration.ORIENTATION_PORTRAIT){
			lay1.addView(layOnClock);
			lay1.addView(layOffClock);
			lay1.addView(layInterPhone);
			lay2.addView(layAddClock);
			lay2.addView(layTechCallService);
			lay2.addView(layBuyGoods);
			lay3.addView(layChangeItem);
			lay3.addView(layChangeRoom);
			lay3.addView(layExitExchangeGoods);
			((ViewGroup)mTechView).addView(lay1);
			((ViewGroup)mTechView).addView(lay2);
			((ViewGroup)mTechView).addView(lay3);
		}
	}

	/**
	 * Unlike the other pages, the query page does not depend on orientation and its root is not
	 * cleared; only the two rows are refilled, with three query containers each.
	 */
	private void initQueryPage() {
		LinearLayout lay1 = (LinearLayout) mQueryView.findViewById(R.id.main_tab_query_layout1);
		LinearLayout lay2 = (LinearLayout) mQueryView.findViewById(R.id.main_tab_query_layout2);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
    			(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.3F);		
		RelativeLayout layTmp = new RelativeLayout(this);
		layTmp.setLayoutParams(param);
		layQueryTech = (RelativeLayout)mQueryView.findViewById(R.id.main_layQueryTechState);		
		layQueryTurn = (RelativeLayout)mQueryView.findViewById(R.id.main_layQueryTurn);			
		layQueryMember = (RelativeLayout)mQueryView.findViewById(R.id.main_layQueryMember);			
		layQueryConsume = (RelativeLayout)mQueryView.findViewById(R.id.main_layQueryConsume);			
		layQueryKey = (RelativeLayout)mQueryView.findViewById(R.id.main_layQueryKey);			
		layQueryRoom = (RelativeLayout)mQueryView.findViewById(R.id.main_layQueryRoom);			

		lay1.removeAllViews();
		lay2.removeAllViews();
		lay1.addView(layQueryTech);
		lay1.addView(layQueryTurn);
		lay1.addView(layQueryRoom);
		lay2.addView(layQueryMember);
		lay2.addView(layQueryConsume);
		lay2.addView(layQueryKey);
	}

	/**
	 * Copies the current local settings from Util into the system page's fields, and sends the
	 * edit buttons and both checkboxes through the shared click listener. The edit fields are
	 * switched on only after a modify press.
	 */
	private void initSystemPage() {
		lay_tech_type = (RelativeLayout) mSystemView.findViewById(R.id.system_relative_default_tech_type);
		
		EditText edtDefaulRoomNo = (EditText) mSystemView.findViewById(R.id.main_edtDefaultRoomNo);
		edtDefaulRoomNo.setText(Util.getDefaultRoomNo());
		Button btnModifyRoomNo =(Button) mSystemView.findViewById(R.id.main_btnModifyDefaultRoomNo);
		// mMenuButtonClick is an instance field set when the object is created, so it is already
		// non-null here even though it is declared further down.
		btnModifyRoomNo.setOnClickListener(mMenuButtonClick);
		
		EditText edtDefaulTechType = (EditText) mSystemView.findViewById(R.id.main_edtDefaultTechType);
		edtDefaulTechType.setText(Util.getDefaultTechType());
		Button btnModifyTechType =(Button) mSystemView.findViewById(R.id.main_btnModifyDefaultTechType);
		btnModifyTechType.setOnClickListener(mMenuButtonClick);
		
		CheckBox chkOnOffHurry = (CheckBox)mSystemView.findViewById(R.id.main_chkOnOffHurry);
		chkOnOffHurry.setChecked(Util.isNeedHurry());
		chkOnOffHurry.setOnClickListener(mMenuButtonClick);
		
		CheckBox chkWaterBar = (CheckBox)mSystemView.findViewById(R.id.main_chkWaterBar);
		chkWaterBar.setChecked(Util.isWaterBar());
		chkWaterBar.setOnClickListener(mMenuButtonClick);

		ImageButton btnCreateShortCut = (ImageButton) mSystemView.findViewById(R.id.main_btnCreateShortCut);
		btnCreateShortCut.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				Util.createShortCut(MainActivity.this);
			}
		});
	}
	
	/**
	 * Rearranges the manage buttons: landscape gives rows of four and six; portrait gives rows of
	 * three, three and four.
	 */
	private void initManagePage() {
		LinearLayout lay1 = (LinearLayout) mManageView.findViewById(R.id.main_tab_manage_layout1);
		LinearLayout lay2 = (LinearLayout) mManageView.findViewById(R.id.main_tab_manage_layout2);
		LinearLayout lay3 = (LinearLayout) mManageView.findViewById(R.id.main_tab_manage_layout3);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
    			(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.3F);		
		RelativeLayout layTmp = new RelativeLayout(this);
		layTmp.setLayoutParams(param);
		layManageMerger = (RelativeLayout)mManageView.findViewById(R.id.manage_layMerger);		
		layManageRoomStatus = (RelativeLayout)mManageView.findViewById(R.id.manage_layRoomStatus);			
		layManageReward = (RelativeLayout)mManageView.findViewById(R.id.manage_layReward);			
		layManageScheduling = (RelativeLayout)mManageView.findViewById(R.id.manage_layScheduling);			
		layManageTechState = (RelativeLayout)mManageView.findViewById(R.id.manage_layTechState);			
		layManageWaterBar = (RelativeLayout)mManageView.findViewById(R.id.manage_layWaterBar);			
		layManageRentRoom = (RelativeLayout)mManageView.findViewById(R.id.manage_layRentRoom);			
		layManageCancelRentRoom = (RelativeLayout)mManageView.findViewById(R.id.manage_layCancelRentRoom);			
		layManagePadHistory = (RelativeLayout)mManageView.findViewById(R.id.manage_layPadHistory);			
		layStopStart = (RelativeLayout)mManageView.findViewById(R.id.main_layStopStart);			

		Configuration cf = this.getResources().getConfiguration();
		int ori = cf.orientation;
		
		lay1.removeAllViews();
		lay2.removeAllViews();
		lay3.removeAllViews();
		((ViewGroup)mManageView).removeAllViews();
		// As on the admin page, the containers were found before clearing, and any orientation
		// other than landscape or portrait leaves the manage page empty.
		if (ori == Configuration.ORIENTATION_LANDSCAPE){
			lay1.addView(layManageMerger);
			lay1.addView(layManageReward);
			lay1.addView(layManageRentRoom);
			lay1.addView(layManageCancelRentRoom);
			lay2.addView(layStopStart);
			lay2.addView(layManageRoomStatus);
			lay2.addView(layManageScheduling);
			lay2.addView(layManageTechState);
			lay2.addView(layManageWaterBar);
			lay2.addView(layManagePadHistory);
			((ViewGroup)mManageView).addView(lay1);
			((ViewGroup)mManageView).addView(lay2);
		}else if (ori == Configuration.ORIENTATION_PORTRAIT){
			lay1.addView(layManageMerger);
			lay1.addView(layManageReward);
			lay1.addView(layManageRentRoom);
			lay2.addView(layManageCancelRentRoom);
			lay2.addView(layStopStart);
			lay2.addView(layManageRoomStatus);
			lay3.addView(layManageScheduling);
			lay3.addView(layManageTechState);
			lay3.addView(layManageWaterBar);
			lay3.addView(layManagePadHistory);
			((ViewGroup)mManageView).addView(lay1);
			((ViewGroup)mManageView).addView(lay2);
			((ViewGroup)mManageView).addView(lay3);
		}
	}
	/**
	 * Each button is found inside its own page view rather than through the activity, because
	 * pages are inflated separately and are attached only when the pager creates them. Every
	 * button shares the single dispatch listener.
	 */
	private void initMenuButtons(){
        btnLogout = (Button)mSystemView.findViewById(R.id.main_btnLogout);
        btnLogout.setOnClickListener(mMenuButtonClick);
        btnExit = (Button)mSystemView.findViewById(R.id.main_btnExit);
        btnExit.setOnClickListener(mMenuButtonClick);
        btnChangeRoomPas = (Button)mSystemView.findViewById(R.id.main_btnChangeRoomPas);
        btnChangeRoomPas.setOnClickListener(mMenuButtonClick);
        
		btnArrange = (Button)mAdminView.findViewById(R.id.main_btnArrange);		
		btnArrange.setOnClickListener(mMenuButtonClick);	
		btnBooking = (Button)mAdminView.findViewById(R.id.main_btnBooking);		
		btnBooking.setOnClickListener(mMenuButtonClick);	
		btnAdminCallService = (Button)mAdminView.findViewById(R.id.main_btnCallService);		
		btnAdminCallService.setOnClickListener(mMenuButtonClick);	
		btnOpenRoom = (Button)mAdminView.findViewById(R.id.main_btnOpenRoom);		
		btnOpenRoom.setOnClickListener(mMenuButtonClick);	
		btnCleanRoom = (Button)mAdminView.findViewById(R.id.main_btnCleanRoom);		
		btnCleanRoom.setOnClickListener(mMenuButtonClick);	
		btnChangeTech = (Button)mAdminView.findViewById(R.id.main_btnChangeTech);		
		btnChangeTech.setOnClickListener(mMenuButtonClick);	
		btnCancleBooking = (Button)mAdminView.findViewById(R.id.main_btnCancleBooking);		
		btnCancleBooking.setOnClickListener(mMenuButtonClick);	
		btnExitClock = (Button)mAdminView.findViewById(R.id.main_btnExitClock);		
		btnExitClock.setOnClickListener(mMenuButtonClick);	
		btnNotice = (Button)mAdminView.findViewById(R.id.main_btnNotice);		
		btnNotice.setOnClickListener(mMenuButtonClick);	

		
		btnOnClock = (Button)mTechView.findViewById(R.id.main_btnOnClock);		
		btnOnClock.setOnClickListener(mMenuButtonClick);	
		btnOffClock = (Button)mTechView.findViewById(R.id.main_btnOffClock);		
		btnOffClock.setOnClickListener(mMenuButtonClick);	
		btnAddClock = (Button)mTechView.findViewById(R.id.main_btnAddClock);		
		btnAddClock.setOnClickListener(mMenuButtonClick);	
		btnChangeRoom = (Button)mTechView.findViewById(R.id.main_btnChangeRoom);		
		btnChangeRoom.setOnClickListener(mMenuButtonClick);	
		btnChangeItem = (Button)mTechView.findViewById(R.id.main_btnChangeItem);		
		btnChangeItem.setOnClickListener(mMenuButtonClick);	
		btnBuyGoods = (Button)mTechView.findViewById(R.id.main_btnBuyGoods);		
		btnBuyGoods.setOnClickListener(mMenuButtonClick);	
		btnTechCallService = (Button)mTechView.findViewById(R.id.main_btnCallService);		
		btnTechCallService.setOnClickListener(mMenuButtonClick);	
		btnExitExchangeGoods = (Button)mTechView.findViewById(R.id.main_btnExitExchangeGoods);		
		btnExitExchangeGoods.setOnClickListener(mMenuButtonClick);	
		btnInterPhone = (Button)mTechView.findViewById(R.id.main_btnInterPhone);		
		btnInterPhone.setOnClickListener(mMenuButtonClick);	

		btnQueryTechState = (Button)mQueryView.findViewById(R.id.main_btnQueryTechState);		
		btnQueryTechState.setOnClickListener(mMenuButtonClick);	
		btnQueryMember = (Button)mQueryView.findViewById(R.id.main_btnQueryMember);		
		btnQueryMember.setOnClickListener(mMenuButtonClick);	
		btnQueryTurn = (Button)mQueryView.findViewById(R.id.main_btnQueryTurn);		
		btnQueryTurn.setOnClickListener(mMenuButtonClick);	
		btnQueryConsume = (Button)mQueryView.findViewById(R.id.main_btnQueryConsume);		
		btnQueryConsume.setOnClickListener(mMenuButtonClick);	
		btnQueryKey = (Button)mQueryView.findViewById(R.id.main_btnQueryKey);		
		btnQueryKey.setOnClickListener(mMenuButtonClick);	
		btnQueryRoom = (Button)mQueryView.findViewById(R.id.main_btnQueryRoom);		
		btnQueryRoom.setOnClickListener(mMenuButtonClick);	

		btnMerger = (Button)mManageView.findViewById(R.id.main_btnMerger);		
		btnMerger.setOnClickListener(mMenuButtonClick);	
		btnRoomStatus = (Button)mManageView.findViewById(R.id.main_btnRoomStatus);		
		btnRoomStatus.setOnClickListener(mMenuButtonClick);	
		btnReward = (Button)mManageView.findViewById(R.id.main_btnReward);		
		btnReward.setOnClickListener(mMenuButtonClick);	
		btnSchedul = (Button)mManageView.findViewById(R.id.main_btnScheduling);		
		btnSchedul.setOnClickListener(mMenuButtonClick);	
		btnTechState = (Button)mManageView.findViewById(R.id.main_btnTechState);		
		btnTechState.setOnClickListener(mMenuButtonClick);	
		btnWaterBar = (Button)mManageView.findViewById(R.id.main_btnWaterBar);		
		btnWaterBar.setOnClickListener(mMenuButtonClick);	
		btnRentRoom = (Button)mManageView.findViewById(R.id.main_btnRentRoom);		
		btnRentRoom.setOnClickListener(mMenuButtonClick);	
		btnPadHistory = (Button)mManageView.findViewById(R.id.main_btnPadHistory);		
		btnPadHistory.setOnClickListener(mMenuButtonClick);	
		btnStopStart = (Button)mManageView.findViewById(R.id.main_btnStopStart);		
		btnStopStart.setOnClickListener(mMenuButtonClick);	
		btnCancelRentRoom = (Button)mManageView.findViewById(R.id.main_btnCancelRentRoom);		
		btnCancelRentRoom.setOnClickListener(mMenuButtonClick);	
	}
	
	/**
	 * Changes the button's existing LayoutParams in place and sets them back so a new layout is
	 * requested. This relies on the button already having params from its inflated layout.
	 */
	private void setButtonWidth(Button btn,int w,int h){
		ViewGroup.LayoutParams param = btn.getLayoutParams();
		
		param.width = w;
		param.height = h;
		btn.setLayoutParams(param);
	}
	
	/**
	 * Turns every feature button into a square sized from the pager. In landscape the side is the
	 * pager height divided by 3.5 (700 px gives 200; 650 px gives 185 after truncation); in
	 * portrait it is the pager width divided by 4 (800 px gives 200).
	 */
	private void adjustMenuIcon() {
        Button btn = btnTechCallService;
        TextView tv = (TextView)mAdminView.findViewById(R.id.main_tvCallService);
        RelativeLayout lay = (RelativeLayout)mTechView.findViewById(R.id.main_layCallService);
		int w = View.MeasureSpec.makeMeasureSpec(0,
	    		  View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
	    		  View.MeasureSpec.UNSPECIFIED);
		// The tech call-service button is the sample for the current size. If authority has hidden
		// it, its width reads 0, so the check below never matches and the resize always runs.
		int cw = btn.getWidth();
		int ch = btn.getHeight();		
		int lh = lay.getHeight();		
		int th = tv.getMeasuredHeight();		
    	int parentWidth = mTabPager.getWidth();
    	int parentHeight = mTabPager.getHeight();
        Configuration cf = this.getResources().getConfiguration();
		int ori = cf.orientation;
		int newH,newW;
		
    	if (ori == Configuration.ORIENTATION_LANDSCAPE){
    		newH = (int)(parentHeight / 3.5);
    		newW = newH;
		}else{		
			newW = parentWidth / 4;
			newH = newW;
		}
    	// The resize is skipped when the sample button already has the target size, which happens
    	// on a rebuild where the pager size has not changed.
    	if (newW == cw && newH == ch){
    		return;
    	}
		setButtonWidth(btnArrange,newW,newH);
		setButtonWidth(btnBooking,newW,newH);
		setButtonWidth(btnAdminCallService,newW,newH);
		setButtonWidth(btnOpenRoom,newW,newH);
		setButtonWidth(btnCleanRoom,newW,newH);
		setButtonWidth(btnCancleBooking,newW,newH);
		setButtonWidth(btnChangeTech,newW,newH);
		setButtonWidth(btnExitClock,newW,newH);
		setButtonWidth(btnNotice,newW,newH);
		
		setButtonWidth(btnOnClock,newW,newH);
		setButtonWidth(btnOffClock,newW,newH);
		setButtonWidth(btnAddClock,newW,newH);
		setButtonWidth(btnChangeRoom,newW,newH);		
		setButtonWidth(btnChangeItem,newW,newH);
		setButtonWidth(btnBuyGoods,newW,newH);
		setButtonWidth(btnTechCallService,newW,newH);
		setButtonWidth(btnExitExchangeGoods,newW,newH);		
		setButtonWidth(btnInterPhone,newW,newH);
		
		setButtonWidth(btnQueryTechState,newW,newH);
		setButtonWidth(btnQueryMember,newW,newH);
		setButtonWidth(btnQueryTurn,newW,newH);
		setButtonWidth(btnQueryConsume,newW,newH);		
		setButtonWidth(btnQueryKey,newW,newH);
		setButtonWidth(btnQueryRoom,newW,newH);
		setButtonWidth(btnStopStart,newW,newH);
		
		setButtonWidth(btnMerger,newW,newH);
		setButtonWidth(btnRoomStatus,newW,newH);
		setButtonWidth(btnReward,newW,newH);
		setButtonWidth(btnSchedul,newW,newH);
		setButtonWidth(btnTechState,newW,newH);		
		setButtonWidth(btnWaterBar,newW,newH);	
		setButtonWidth(btnRentRoom,newW,newH);	
		setButtonWidth(btnPadHistory,newW,newH);
		setButtonWidth(btnCancelRentRoom,newW,newH);
	}	
    
    //登陆
    private void login(){
    	// Shows the welcome layout and delegates to a new LoginManager. Until initialization()
    	// clears LoginManager.Instance, onKeyDown sends every key to the login manager.
    	setContentView(R.layout.layout_welcome);
    	LoginManager.createInstance();
    	LoginManager.Instance.login();  	
    }

    
    //退出到登陆界面
    private void logout(){
    	// Returns to the login layout and creates a LoginManager again, so key handling and
    	// rotation go back to the login mode described in onKeyDown and onConfigurationChanged.
    	setContentView(R.layout.layout_login);
    	LoginManager.createInstance();
    	LoginManager.Instance.logout();
    }
    
    /**
     * Starts the given activity by class, using a new Intent that carries no extras.
     */
    private void callActivity(Class<?> cls,Intent intent){
    	Intent it = new Intent();
    	it.setClass(this, cls);
    	// Any exception from startActivity is caught and dropped, so a failed launch leaves the
    	// main screen unchanged and shows no message.
    	try{
    	startActivity(it);
    	}catch(Exception e){
    		
    	}
    }
    
    /**
     * Single dispatcher for every button and checkbox wired in this class, switching on the view
     * id. Most ids just open the matching feature activity through callActivity.
     */
    private void InterButtonClick(View v) {
    	
		int id = v.getId();
		switch(id){				
		case R.id.main_btnBooking:
			callActivity(Booking.class,null);	
			break;
		// The admin and tech pages both use this id for their call-service buttons, so either
		// button opens the same activity.
		case R.id.main_btnCallService:
			callActivity(CallService.class,null);	
			break;
		case R.id.main_btnArrange:
			callActivity(Arrange.class,null);	
			break;
		case R.id.main_btnOpenRoom:
			callActivity(OpenRoom.class,null);	
			break;
		case R.id.main_btnCleanRoom:
			callActivity(CleanRoom.class,null);	
			break;
		case R.id.main_btnChangeTech:
			callActivity(ChangeTech.class,null);	
			break;
		case R.id.main_btnCancleBooking:
			callActivity(CancleBooking.class,null);	
			break;
		case R.id.main_btnNotice:
			callActivity(Notice.class,null);	
			break;
		case R.id.main_btnExitClock:
			callActivity(ExitClock.class,null);	
			break;
			
		case R.id.main_btnMerger:
			callActivity(Merger.class,null);	
			break;
		case R.id.main_btnReward:
			callActivity(Reward.class,null);	
			break;
		case R.id.main_btnRentRoom:
			callActivity(RentRoom.class,null);	
			break;
		case R.id.main_btnCancelRentRoom:
			callActivity(CancelRentRoom.class,null);	
			break;
		case R.id.main_btnStopStart:
			callActivity(StopStart.class,null);	
			break;
		case R.id.main_btnRoomStatus:
			callActivity(RoomStatus.class,null);	
			break;
		case R.id.main_btnScheduling:
			callActivity(Schedul.class,null);	
			break;
		case R.id.main_btnTechState:
			callActivity(TechState.class,null);	
			break;
		case R.id.main_btnWaterBar:
			callActivity(WaterBar.class,null);	
			break;
		case R.id.main_btnPadHistory:
			callActivity(PadHistory.class,null);	
			break;

		case R.id.main_btnQueryTechState:
			callActivity(QueryTechState.class,null);	
			break;
		case R.id.main_btnQueryTurn:
			callActivity(QueryTurn.class,null);	
			break;
		case R.id.main_btnQueryRoom:
			callActivity(QueryRoom.class,null);	
			break;
		case R.id.main_btnQueryMember:
			callActivity(QueryMember.class,null);	
			break;
		case R.id.main_btnQueryConsume:
			callActivity(QueryConsume.class,null);	
			break;
		case R.id.main_btnQueryKey:
			callActivity(QueryKey.class,null);	
			break;
			
		case R.id.main_btnLogout:
			logout();
			break;
			
			// The room-number button works as a toggle, checked by comparing its label with the
			// modify string: the first press unlocks the field and relabels the button, and the
			// second press saves the value.
			case R.id.main_btnModifyDefaultRoomNo:
				TextView tv = (TextView)v;
				final EditText edt = (EditText)mSystemView.findViewById(R.id.main_edtDefaultRoomNo);
				if (tv.getText().toString().equals(getString(R.string.action_modify))){
					SharedPreferences config = Instance.getSharedPreferences("Config", Context.MODE_PRIVATE);
					final String defaultRoomNo = Util.getDefaultRoomNo();
					// On a locked pad that already has a default room, the field can be unlocked
					// only after the room password is confirmed; mCheckRoomPassHandler then does
					// the unlocking. An empty default room number skips the password prompt.
					if(config.getBoolean("LockRoom", true) == true && 
							defaultRoomNo.isEmpty() == false){
						final EditText edtRoomPass = new EditText(this);
						AlertDialog ad = new AlertDialog.Builder(this).setTitle("请输入房间密码")
								.setIcon(android.R.drawable.ic_dialog_info).setView(edtRoomPass)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										String strRoomPass = edtRoomPass.getText().toString();
										checkRoomPass(defaultRoomNo, strRoomPass);
									}
								}).setNegativeButton("取消", null).show();
					}else{
						// Unlocks the field and puts the cursor at the end of the existing text,
						// so the user can append to it or erase it.
						edt.setEnabled(true);
						edt.requestFocus();
						edt.setSelection(edt.getText().toString().length());
						tv.setText("确定");
						// Opens the keyboard by hand, because onCreate set the window to keep it
						// hidden.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
					}
				}else{
					// Saves whatever text is in the field, including an empty string, and then
					// refreshes HurryManager so it picks up the new room number.
					Util.setDefaultRoomNo(edt.getText().toString());
					HurryManager.refresh();
					tv.setText(getString(R.string.action_modify));
					edt.setEnabled(false);
					Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();					
				}
				break;
				
			// Same two-press toggle as the room number, but never asks for a password; the value
			// is saved through Util.setDefaultTechType.
			case R.id.main_btnModifyDefaultTechType:
				TextView tv1 = (TextView)v;
				final EditText edt1 = (EditText)mSystemView.findViewById(R.id.main_edtDefaultTechType);
				if (tv1.getText().toString().equals(getString(R.string.action_modify))){
					edt1.setEnabled(true);
					edt1.requestFocus();
					edt1.setSelection(edt1.getText().toString().length());
					tv1.setText("确定");
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
				}else{
					Util.setDefaultTechType(edt1.getText().toString());
					tv1.setText(getString(R.string.action_modify));
					edt1.setEnabled(false);
					Toast.makeText(MainActivity.this, "修改成功", Toast.LENGTH_SHORT).show();					
				}
				break;
			case R.id.main_chkOnOffHurry:
				CheckBox chk = (CheckBox)mSystemView.findViewById(R.id.main_chkOnOffHurry);
				Util.setNeedHurry(chk.isChecked());
				HurryManager.refresh();
			// Saves the water-bar checkbox state and passes the same value to WaterBarNoticeThread
			// before refreshing HurryManager.
			case R.id.main_chkWaterBar:
				CheckBox chk1 = (CheckBox)mSystemView.findViewById(R.id.main_chkWaterBar);
				Util.setWaterBar(chk1.isChecked());
				WaterBarNoticeThread.setBPlay(chk1.isChecked());
				HurryManager.refresh();
				break;
			case R.id.main_btnChangeRoomPas:
				callActivity(ChangeRoomPass.class, null);
				break;
			// Leaves the app through the static exit(), which also ends the process.
			case R.id.main_btnExit:
				exit();
				break;
			case R.id.main_btnAddClock:	
				callActivity(AddClock.class, null);
				break;
			case R.id.main_btnOffClock:	
				callActivity(OffClock.class, null);
				break;
			case R.id.main_btnOnClock:	
				callActivity(OnClock.class, null);
				break;
			case R.id.main_btnExitExchangeGoods:	
				callActivity(ExitExchangeGoods.class, null);
				break;
			case R.id.main_btnChangeItem:	
				callActivity(ChangeItem.class, null);
				break;	
			case R.id.main_btnBuyGoods:	
				callActivity(BuyGoods.class, null);
				break;	
			case R.id.main_btnChangeRoom:	
				callActivity(ChangeRoom.class, null);
				break;	
			case R.id.main_btnInterPhone:	
				callActivity(InterPhone.class, null);
				break;	
		}	
    }    
	/**
	 * Only forwards to the superclass; callActivity starts activities without asking for a result.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data); 	   
	} 
	
	/**
	 * Key events are split by mode. While the login manager exists, every key goes to it and is
	 * reported as handled.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean rt = true;
		if (LoginManager.Instance != null){
			LoginManager.Instance.keyDown(keyCode, event);
		}else{ 
			// On the main screen, Back or Home first brings the home screen to the front and then
			// passes the key to default handling, whose return value this method returns.
			if (keyCode == KeyEvent.KEYCODE_BACK  
	                || keyCode == KeyEvent.KEYCODE_HOME) {  
	                Intent i = new Intent(Intent.ACTION_MAIN);  
	                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
	                i.addCategory(Intent.CATEGORY_HOME);  
	                startActivity(i);  
	            }  
			rt = super.onKeyDown(keyCode, event);  
		}
		return rt; 
	}
	/**
	 * Static shutdown. It releases HurryManager, finishes the activity held in Instance, and then
	 * System.exit(0) ends the whole process.
	 */
	public static void exit(){
		HurryManager.free();
		Instance.finish();
		System.exit(0);
	}
    /**
     * Shared listener for every menu control. It only forwards the clicked view to
     * InterButtonClick, which picks the action by view id.
     */
    private View.OnClickListener mMenuButtonClick = new View.OnClickListener(){
		public void onClick(View v) {
			InterButtonClick(v);
		}
	};	

    
    /**
     * Rebuilds the main screen only while the login manager is absent; during login the
     * configuration change just reaches the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	if (LoginManager.Instance == null){
			// The page index is saved before the rebuild and restored after it. Because the page
			// list depends only on the preferences, the same index points to the same tab again.
			int idx = mTabPager.getCurrentItem();		
        	initInterface();
        	mTabPager.setCurrentItem(idx);
    	}
        super.onConfigurationChanged(newConfig);
     }
    
	/**
	 * 检查房间密码
	 * 
	 * @param strRoomNo 房间号
	 * @param strRoomPass 密码
	 */
    public boolean checkRoomPass(String strRoomNo,String strRoomPass){
    	// Sends the room number and password to Turn.changeRoomPass with the "CHECKROOMPASS" tag,
    	// and the result is delivered to mCheckRoomPassHandler. The caller in the room-number
    	// dialog ignores the boolean this returns.
    	return Turn.changeRoomPass(this,mCheckRoomPassHandler,strRoomNo,strRoomPass,"CHECKROOMPASS");
    }
    //检查房间密码后的回调
	protected Handler mCheckRoomPassHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			boolean ret = false;
			Bundle data = msg.getData();	
			if(msg.what == 1){
				ret = true;
			}
			String text = data.getString("Result");
			// On failure a missing result becomes an empty string, so an empty error popup is
			// shown instead of passing null.
			if(!ret && text == null){
				text = "";
			}
			if(ret){
				// A successful call that brings no body counts as an error, because there is
				// nothing to parse.
				if (text == null || text.isEmpty()){
					Popup.showMessage(MainActivity.this, "返回错误", Popup.ICON_ERROR);				
					return;
				}
				try {				
					JSONObject result = new JSONObject(text);
					String str = result.getString("Message");
					int rets = result.getInt("Ret");					
					// Only this Ret value unlocks the room-number field. Any other value shows the
					// server's Message, and a body without "Message" or "Ret" ends in the
					// JSONException popup.
					if(rets == CommUtil.PADRET_TRUE){
						Popup.dismiss();
						Button btnModify =(Button) mSystemView.findViewById(R.id.main_btnModifyDefaultRoomNo);
						EditText edt = (EditText)mSystemView.findViewById(R.id.main_edtDefaultRoomNo);
						InputMethodManager imm = (InputMethodManager)
								getSystemService(Context.INPUT_METHOD_SERVICE); 
						// Opens the keyboard on the field and sets the same state as the unlocked
						// path in InterButtonClick, including the confirm label, so the next press
						// of the button saves the number.
						imm.showSoftInput(edt,0);
						edt.setEnabled(true);
						edt.requestFocus();
						edt.setSelection(edt.getText().toString().length());
						btnModify.setText("确定");
					}else{
						Popup.showMessage(MainActivity.this, str, Popup.ICON_ERROR);
					}
				}catch (JSONException e) {
					Popup.showMessage(MainActivity.this, e.toString(), Popup.ICON_ERROR);
				}
			}else{
				Popup.showMessage(MainActivity.this, text, Popup.ICON_ERROR);
			}	
			super.handleMessage(msg);
		}	
	};
	
	/**
	 * 初始化PAD权限
	 */
	public void initPADAuthori(){
		// Reloads the authority level, then shows or hides each feature container according to its
		// checkAuthori pair. Only visibility changes here; the buttons stay wired. Notice,
		// InterPhone, StopStart and the manage-page containers are not handled here.
		mAuthori = mConfig.getInt("PadAuthroi", LoginManager.AUTHORI_TECH);
		if(checkAuthori("SP201f","SP201")){
			layArrange.setVisibility(View.VISIBLE);
		}else{
			layArrange.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP202f","SP202")){
			layBooking.setVisibility(View.VISIBLE);
		}else{
			layBooking.setVisibility(View.GONE);
		}
		
		// One pair controls both call-service containers, the one on the admin page and the one on
		// the tech page.
		if(checkAuthori("SP203f","SP203")){
			layCallService.setVisibility(View.VISIBLE);
			layTechCallService.setVisibility(View.VISIBLE);
		}else{
			layCallService.setVisibility(View.GONE);
			layTechCallService.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP205f","SP205")){
			layOpenRoom.setVisibility(View.VISIBLE);
		}else{
			layOpenRoom.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP206f","SP206")){
			layCleanRoom.setVisibility(View.VISIBLE);
		}else{
			layCleanRoom.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP207f","SP207")){
			layChangeTech.setVisibility(View.VISIBLE);
		}else{
			layChangeTech.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP208f","SP208")){
			layCanleBooking.setVisibility(View.VISIBLE);
		}else{
			layCanleBooking.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP204f","SP204")){
			layExitClock.setVisibility(View.VISIBLE);
		}else{
			layExitClock.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP209f","SP209")){
			layOnClock.setVisibility(View.VISIBLE);
		}else{
			layOnClock.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP210f","SP210")){
			layOffClock.setVisibility(View.VISIBLE);
		}else{
			layOffClock.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP211f","SP211")){
			layAddClock.setVisibility(View.VISIBLE);
		}else{
			layAddClock.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP214f","SP214")){
			layChangeRoom.setVisibility(View.VISIBLE);
		}else{
			layChangeRoom.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP213f","SP213")){
			layChangeItem.setVisibility(View.VISIBLE);
		}else{
			layChangeItem.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP212f","SP212")){
			layBuyGoods.setVisibility(View.VISIBLE);
		}else{
			layBuyGoods.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP215f","SP215")){
			layQueryTech.setVisibility(View.VISIBLE);
		}else{
			layQueryTech.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP218f","SP218")){
			layQueryMember.setVisibility(View.VISIBLE);
		}else{
			layQueryMember.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP216f","SP216")){
			layQueryTurn.setVisibility(View.VISIBLE);
		}else{
			layQueryTurn.setVisibility(View.GONE);
		}
		if(checkAuthori("SP219f","SP219")){
			layQueryConsume.setVisibility(View.VISIBLE);
		}else{
			layQueryConsume.setVisibility(View.GONE);
		}
		if(checkAuthori("SP220f","SP220")){
			layQueryKey.setVisibility(View.VISIBLE);
		}else{
			layQueryKey.setVisibility(View.GONE);
		}
		if(checkAuthori("SP217f","SP217")){
			layQueryRoom.setVisibility(View.VISIBLE);
		}else{
			layQueryRoom.setVisibility(View.GONE);
		}
		
		if(checkAuthori("SP221f","SP221")){
			layExitExchangeGoods.setVisibility(View.VISIBLE);
		}else{
			layExitExchangeGoods.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Manager pads pass every check. A pad with authority AUTHORI_ZIKE passes only when the
	 * numeric parameter named by the first argument equals 1.0. A tech pad passes only when the
	 * string parameter named by the second argument equals "1"; for example, a tech pad whose
	 * "SP209" value is "0" gets no on-clock container. Any other authority value fails.
	 */
	public boolean checkAuthori(String pZike,String pJishi){
		return mAuthori == LoginManager.AUTHORI_MANAGER 
				|| (SysParamList.getSysParamD(pZike) == 1.0
					&& mAuthori == LoginManager.AUTHORI_ZIKE)
				||(SysParamList.getSysParamS(pJishi).equals("1") 
						&& mAuthori == LoginManager.AUTHORI_TECH);
	}
	
	/**
	 * 锁定房间的pad不显示默认技师代码
	 */
	private void initIsDisplayDefaulTechType(){
		// Uses the same default as the tabs, so a pad with no saved "LockRoom" value also hides
		// the default tech-type row.
		if(mConfig.getBoolean("LockRoom", true) == true){
			lay_tech_type.setVisibility(View.GONE);
		}
	}
}
