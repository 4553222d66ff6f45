/*
 * Builds a list of room-number fields to merge rooms and submits them. The first field is the
 * inherited room edit, tagged 1 as the main room; each press of the add button removes the button,
 * appends a field through addOneEdit and adds the button back, so it stays last. Giving a field
 * focus makes it edtCurrEdit and points the room lookup at it. A room picked in the lookup is
 * written into that field, and a pick into the main room asks Turn.getQueryMergerRooms for the
 * rooms already merged with it, whose reply in handler rebuilds every field. postData runs
 * checkRoomNo, createRoomsList and checkRoomStatus in that order before calling Turn.mergerRoom.
 */
package com.lorbebex.turn.manage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorbebex.basicinfo.RoomKeyList;
import com.lorbebex.lookup.Lookup;
import com.lorbebex.lookup.LookupRoom;
import com.lorbebex.model.Room;
import com.lorbebex.turn.Turn;
import com.lorbebex.turn.TurnActivity;
import com.lorbebex.zypadturn.Popup;
import com.lorbebex.zypadturn.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Merger extends TurnActivity {

	/**
	 * Each added field takes the next value as its view id and tag, so the first added field gets
	 * 101. Because the counter is static, the numbering goes on across later instances of this
	 * screen.
	 */
	private static int roomid = 100;
	private LookupRoom mLookupRooms = null;
	private Button mAddButton = null;

	private List<EditText> mRoomsEdits;
	private EditText mainroom = null;

	private EditText edtCurrEdit;
	private String currroom; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setModuleName(getString(R.string.title_merger_room));
		addNavButton(INPUT_ID_ROOM, getString(R.string.nav_name_room));

		mLookupRooms = initRoomPaint(INPUT_ID_ROOM);
		initRoomEdit();

		mRoomsEdits = new ArrayList<EditText>();

		mainroom = getEdit(INPUT_ID_ROOM);
		// onLookupClick and the reply handler treat tag 1 as the main room.
		mainroom.setTag(Integer.valueOf(1));
		edtCurrEdit = mainroom;
		mRoomsEdits.add(mainroom);

		// The same button instance is removed and re-added, never inflated again.
		mAddButton = (Button) LayoutInflater.from(this).inflate(R.layout.layout_add_button, null);
		mAddButton.setOnClickListener(new View.OnClickListener() { public void onClick(View arg0) {
				removeAddButton();
				addOneEdit();
				addAddButton();
			}
		});

		getInputView().addView(mAddButton);
		refreshLookup();
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean postData(){
		// Stays false unless every check passes and Turn.mergerRoom returns true.
		boolean bRet = false;
		if(checkRoomNo()){
			JSONArray roomlist = null;
			roomlist = createRoomsList();
			if(roomlist != null){
				// Room states are checked only once the list holds at least one room number.
				if(checkRoomStatus()) 
				bRet = Turn.mergerRoom(this, mHandler,roomlist);
			}
		}
		return bRet;
	}
	
	public void addAddButton() {
		getInputView().addView(mAddButton);
	}

	public void removeAddButton() {
		getInputView().removeView(mAddButton);
	}

	private EditText addOneEdit() {
		// The counter is raised before use, so no two added fields share an id while this class is
		// loaded.
		roomid++;
		EditText edtOneRoom = addEditKeyBoard(roomid, getString(R.string.field_name_room_no));
		edtOneRoom.setTag(Integer.valueOf(roomid));
		mRoomsEdits.add(edtOneRoom);
		// Only added fields get these two listeners here.
		edtOneRoom.setOnKeyListener(mOnKeyListener);
		edtOneRoom.setOnFocusChangeListener(mRoomsNoEditFocusChange);
		edtOneRoom.requestFocus();
		
		return edtOneRoom;
	}
	
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			String str = ((EditText)v).getText().toString();
			// On every key event, the lookup is given the field's current text.
			setLookupObject(INPUT_ID_ROOM, str);
			// In a numeric field, a lone "0" counts as empty, so the navigation check is cleared.
			if ((((EditText)v).getInputType() == InputType.TYPE_CLASS_NUMBER) && str.equals("0"))
				str = "";
			setNavChecked(INPUT_ID_ROOM, !str.isEmpty());
			return false;
		}
	};

	protected View.OnFocusChangeListener mRoomsNoEditFocusChange = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			EditText edt = (EditText)v;
			// This defaults to the main room: the screen's first room edit, which checkRoomNo reads
			// and whose pick reloads the rows, even after a rebuild. Index 0 is skipped in the loop,
			// so only the added edits can become current. Tags are compared by reference, which
			// works only while the same Integer object is shared.
			edtCurrEdit = mainroom;
			if(hasFocus){
				for(int i=1;i<mRoomsEdits.size();i++){
					EditText item = mRoomsEdits.get(i);
					if(edt.getTag() == item.getTag() || edt == item){
						edtCurrEdit = item;
						break;
					}
				}
				// Input type 0 is TYPE_NULL, which keeps the soft keyboard from editing the
				// focused field.
				edt.setInputType(0);
				edt.setSingleLine(false);
				edt.setHorizontallyScrolling(false);
				setLookupPage(INPUT_ID_ROOM);
				// The lookup marks the room already written in the current field, which may be the
				// main room when no added field matched.
				mLookupRooms.setCheckedObject(edtCurrEdit.getText().toString());
				setNavPostion(INPUT_ID_ROOM);
				edt.setSelection(edt.getText().toString().length());
			}
		}
	};
	
	@Override
	protected void onLookupClick(Lookup view){
		if(view.getLookupId() == INPUT_ID_ROOM && edtCurrEdit != null){
			if(((LookupRoom)view).getCheckedRoomNo() != null){
				currroom = ((LookupRoom)view).getCheckedRoomNo().toString();
				edtCurrEdit.setText(currroom);
				edtCurrEdit.setSelection(edtCurrEdit.getText().toString().length());
				edtCurrEdit.setError(null);
				// tag 1 marks the main room; picking it reloads the rooms already merged with it
				if((Integer)edtCurrEdit.getTag() == 1) refreshRoomEdits(edtCurrEdit.getText().toString());
			}
		}
	}
	
	private JSONArray createRoomsList(){
		JSONArray roomlist = new JSONArray();
		JSONObject record = new JSONObject();
		// A new JSONObject is made for each field, so every entry in the array is a separate
		// record.
		for(EditText et:mRoomsEdits){
			record = new JSONObject();
			try{
				// Blank fields are skipped; for fields "8101", "" and "8102" the array holds two
				// records.
				if(!et.getText().toString().isEmpty()){
					record.put("RoomNo", et.getText().toString());
					roomlist.put(record);
				}
			}catch(Exception e){
				Popup.showMessage(this, "无法生成房间列表", Popup.ICON_ERROR);
				roomlist = null;
				return roomlist;
			}
		}
		// When every field is blank, the error appears on the first field and null stops postData.
		if(roomlist.length()<=0) {
			mRoomsEdits.get(0).setError(getString(R.string.error_few_room)); 
			mRoomsEdits.get(0).requestFocus(); 
			roomlist = null;
		}
		return roomlist;
	}
    
    /**
     * Compares each field with every room in RoomKeyList. A match whose state is neither used nor
     * waiting marks that field with an error and makes the result false. Numbers not found in the
     * room list pass.
     */
    private boolean checkRoomStatus(){
    	List<Room> mRoomList = RoomKeyList.getRoomList();
    	boolean bRet = true;
    	Iterator<EditText> iter = mRoomsEdits.iterator();
    	while(iter.hasNext()){
    		if(iter.hasNext()){
    			EditText e = iter.next();
    			Iterator<Room> iterator = mRoomList.iterator();
    			while(iterator.hasNext()){
    				Room r = iterator.next();
					if(e.getText().toString().equals(r.getId()) && ( !(r.getState() ==Room.RSTATE_USED || r.getState() ==Room.RSTATE_WAIT) )){
						e.setError("该房间没有消费");
						bRet = false;
						// Stops scanning rooms for this field only, so every field is still
						// checked and each bad one gets its own error.
						break;
					}
    			}
    		}
    	}
    	return bRet;
    }
    
	private void refreshRoomEdits(String room){
		// An empty room number sends no request.
		if(!room.isEmpty())
			Turn.getQueryMergerRooms(this,handler, room);
	}
	
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
        	// Only what 1 is read as the merged-room reply.
        	if(msg.what == 1){
        		boolean isMainUse = false;
                String text = data.getString("Result");
                try {
					// "Message" lists the merged rooms, each followed by a comma
					String serveRresult = new JSONObject(text).getString("Message");
					// the edits are cleared only once the reply has been read
					mRoomsEdits.clear();
					// Removing all views also drops the add button, which is added again after the
					// new fields.
					getInputView().removeAllViews();
					if(!serveRresult.isEmpty()){
						// The trailing comma is cut before splitting, so "8101,8102," gives two
						// fields. The first new field is tagged 1 and becomes the main room.
						String[] r = serveRresult.substring(0, serveRresult.length()-1).split(",");
						EditText e;
						for(int i=0;i<r.length;i++){
							e = addOneEdit();
							if(isMainUse == false){
								e.setTag(Integer.valueOf(1));
								isMainUse = true;
							}else{
								// addOneEdit already tagged this field with roomid, so the value
								// does not change.
								e.setTag(Integer.valueOf(roomid));
							}
							e.setText(r[i]);
						}
					}else{
						// With no merged rooms, a single main field holding the picked room is
						// left.
						EditText e = addOneEdit();
						e.setText(currroom);
						e.setTag(Integer.valueOf(1));
					}
					addAddButton();
				} catch (JSONException e) {
					// An unreadable reply keeps the edits as they were and is shown.
					Popup.showMessage(Merger.this, e.toString(), Popup.ICON_ERROR);
					return;
				}
        	}
        	// Runs for every other message, so the popup is dismissed even when what is not 1.
        	Popup.dismiss();
        }
	};

}
