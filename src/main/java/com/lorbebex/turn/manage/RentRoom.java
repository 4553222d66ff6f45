/*
 * Builds the room-opening form on top of TurnActivity. It sets up nav buttons and lookup panels
 * for room, item, technician type, three head counts and a zike number, then sends the counts
 * through Turn.rentroom. onCreate builds the inputs. onLookupClick copies a lookup's pick into the
 * matching edit, imageOnclick opens the number popup, and postData checks the inputs and then
 * posts. The three count edits are kept as fields because both postData and onLookupClick read
 * them directly.
 */
package com.lorbebex.turn.manage;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbebex.basicinfo.RoomKeyList;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupNumber;
import com.lorbebex.lookup.LookupSelect;
import com.lorbebex.lookup.LookupTech;
import com.lorbebex.lookup.LookupZiKe;
import com.lorbebex.rfidcard.RFIDCard;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.turn.Turns;
import com.lorbebex.zypadturn.NumPopup;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

public class RentRoom extends TurnActivity {

	private EditText edtAppoint=null;
	private EditText edtAll=null;
	private EditText edtManAll=null;
	private EditText edtWomanAll=null;
	private EditText edtSelect=null;	
	@SuppressWarnings("unused")
	private EditText edt_low_level=null;
	@SuppressWarnings("unused")
	private EditText edt_low_level_woman=null;
	@SuppressWarnings("unused")
	private EditText edt_low_level_man=null;
	@SuppressWarnings("unused")
	private EditText edt_middle_level=null;
	@SuppressWarnings("unused")
	private EditText edt_middle_level_woman=null;
	@SuppressWarnings("unused")
	private EditText edt_middle_level_man=null;
	@SuppressWarnings("unused")
	private EditText edt_high_level=null;
	@SuppressWarnings("unused")
	private EditText edt_high_level_woman=null;
	@SuppressWarnings("unused")
	private EditText edt_high_level_man=null;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setModuleName(getString(R.string.title_activity_rentroom));
		setPostButtonName("开房间");
		addNavButton(INPUT_ID_ROOM,getString(R.string.nav_name_room));
		addNavButton(INPUT_ID_ITEM,getString(R.string.nav_name_item));
		addNavButton(INPUT_ID_TECH_TYPE,getString(R.string.nav_name_tech_type));
		addNavButton(INPUT_ID_TURN_ALL,getString(R.string.nav_name_turn_all));
		addNavButton(INPUT_ID_TURN_WOMAN,getString(R.string.nav_name_turn_woman));
		addNavButton(INPUT_ID_TURN_MAN,getString(R.string.nav_name_turn_man));
		addNavButton(INPUT_ID_ZIKE,getString(R.string.nav_name_zike));

		// Each init*Paint call sets up the lookup panel for one input id. INPUT_ID_APPOINT and
		// INPUT_ID_SELECT get panels here but no nav button.
		initRoomPaint(INPUT_ID_ROOM);
		initItemPaint(INPUT_ID_ITEM);
		initTechTypePaint();
		initTechPaint(INPUT_ID_APPOINT,true);
		initNumberPaint(INPUT_ID_TURN_ALL);
		initNumberPaint(INPUT_ID_TURN_WOMAN);
		initNumberPaint(INPUT_ID_TURN_MAN);
		initSelectPaint(INPUT_ID_SELECT,true);
		initNumberPaint(INPUT_ID_ZIKE);	
		initRoomEdit();
		initItemEdit();
		initTechTypeEdit();

		// addEdit returns the created EditText, which is kept so later code can read it without
		// going through getEdit.
		edtAll=addEdit(INPUT_ID_TURN_ALL,getString(R.string.field_name_turn_all));
		edtWomanAll=addEdit(INPUT_ID_TURN_WOMAN,getString(R.string.field_name_turn_woman));
		edtManAll=addEdit(INPUT_ID_TURN_MAN,getString(R.string.field_name_turn_man));
		this.addZike(false);

		// Digit-only input narrows the keyboard, but postData still catches a failed parse.
		edtAll.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtWomanAll.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtManAll.setInputType(InputType.TYPE_CLASS_NUMBER);
		addTextView();
		// Called only after every edit and the help text are added, so the superclass sees the
		// finished input set.
		super.notifyDataSetChanged();
		
		this.refreshLookup();
		RoomKeyList.load(false);
	}

	@Override
	public boolean postData() {
		int numAll,manAll,womanAll;
		// A request still in flight is rejected before any field is checked.
		if(isInPosting()){
			Popup.showMessage(this, "正在执行请求,请稍后", Popup.ICON_ERROR);
			return false;
		}			
		if(!checkRoomNo()) return false;
		if(!checkItemNo()) return false;
		if(!checkTechType()) return false;

		// An empty field counts as zero. Non-numeric text, or a value too large for int, makes
		// parseInt throw, and this is caught below with an error popup. For example, "", "2" and
		// "" give All=0, ManAll=2 and WomanAll=0.
		Turns turns=new Turns();
		try{
			numAll=0;
			String temp=edtAll.getText().toString();
			if(!temp.isEmpty()) numAll=Integer.parseInt(temp);
			turns.All=numAll;

			manAll=0;
			temp=edtManAll.getText().toString();
			if(!temp.isEmpty()) manAll=Integer.parseInt(temp);
			turns.ManAll=manAll;

			womanAll=0;
			temp=edtWomanAll.getText().toString();
			if(!temp.isEmpty()) womanAll=Integer.parseInt(temp);
			turns.WomanAll=womanAll;

		}catch(Exception ex){
			Popup.showMessage(this, "数字输入不正确", Popup.ICON_ERROR);
			return false;
		}
		String cardNo="";
		// When a card is required, an empty card number from the reader stops the post.
		if(isMustCard()){
			cardNo=RFIDCard.readCardNo(this);
			if(cardNo.isEmpty()) return false;
		}

		// The three counts must sum above zero. For example, 0+0+0 puts the error on the total
		// field and focuses it, while 0+2+0 goes on to the post.
		if(numAll+manAll+womanAll<=0){
			edtAll.setError(getString(R.string.error_isempty_quantity));
			edtAll.requestFocus();
			return false;
		}
		
		// postData's result is whatever Turn.rentroom returns.
		boolean okay=Turn.rentroom(this,mHandler,cardNo,getRoomNo(),getItemNo(),getTechType(),turns,getZikeNo(),getLoginUser());
		return okay;
	}	

	@Override
	protected void onLookupClick(Lookup view) {
		// The superclass runs first. Each branch then matches the lookup id and casts the view to
		// the lookup type built for that id in onCreate. The cursor is moved to the end of the new
		// text.
		super.onLookupClick(view);
		if(view.getLookupId()==INPUT_ID_TURN_ALL){
			edtAll.setText(String.valueOf(((LookupNumber)view).getCheckedNumber()));
			edtAll.setSelection(edtAll.getText().toString().length());				
		}
		if(view.getLookupId()==INPUT_ID_TURN_WOMAN){
			edtWomanAll.setText(String.valueOf(((LookupNumber)view).getCheckedNumber()));
			edtWomanAll.setSelection(edtWomanAll.getText().toString().length());				
		}
		if(view.getLookupId()==INPUT_ID_TURN_MAN){
			edtManAll.setText(String.valueOf(((LookupNumber)view).getCheckedNumber()));
			edtManAll.setSelection(edtManAll.getText().toString().length());				
		}
		if(view.getLookupId()==INPUT_ID_ZIKE){
			EditText edtSaler=getEdit(INPUT_ID_ZIKE);
			edtSaler.setText(((LookupZiKe)view).getCheckedZike());
			edtSaler.setSelection(edtSaler.getText().toString().length());	
		}		
		if(view.getLookupId()==INPUT_ID_APPOINT){
			edtAppoint.setText(((LookupTech)view).getCheckedTechs());
			edtAppoint.setSelection(edtAppoint.getText().toString().length());
			
		}
		if(view.getLookupId()==INPUT_ID_SELECT){
			edtSelect.setText(((LookupSelect)view).getCheckedTechs());
			edtSelect.setSelection(edtSelect.getText().toString().length());			
		}
		// Reads the room edit as it stands after the superclass call, and refreshes the technician
		// lookup only for a non-empty room number.
		if(view.getLookupId()==INPUT_ID_ROOM){
			String roomno=this.getEdit(INPUT_ID_ROOM).getText().toString();
			if(!roomno.isEmpty()){
				refreshLookupTechByRoom(roomno);
			}
		}
	}

	@Override
	public void imageOnclick(View v){
		// Room and zike popups take a single value, and every other id allows multiple selection.
		boolean isMultiSelect=true;
		// The view's tag must hold the input id as an Integer, which is unboxed here.
		int id=(int) v.getTag();
		if(id==INPUT_ID_ZIKE||id==INPUT_ID_ROOM) isMultiSelect=false;
		if(id==INPUT_ID_APPOINT) edtAppoint.requestFocus();
		NumPopup.showMessage(this, id, numKeyHandler,isMultiSelect);
		setCurrEdit(getEdit(id));
	}

	
	/**
	 * Appends a red note below the inputs. It says to use this when technicians run short, and
	 * that after a successful opening the first technician off the clock is assigned
	 * automatically.
	 */
	public void addTextView(){
		textView=new TextView(this);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextColor(Color.RED);
		textView.setTextSize(15);
		textView.setText("说明:" + "\n" + "①技师不够时使用" + "\n" + "②开房间成功后,先下钟的技师将被自动安排");
		getInputView().addView(textView);
	}
}
