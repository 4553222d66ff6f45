/*
 * Builds JSON command requests for the pad client and sends each one off the calling thread,
 * reporting the reply back through an Android Handler. Each public builder fills a JSONObject with
 * a "Cmd" code from CommUtil plus its own fields, most of them add "UserId" through appendUserId,
 * and then hand the serialized string to postRequest. postRequest opens a wait popup and runs
 * ConnectionPool.sendRequest on a pooled WorkThread. It then posts a Message whose what is 1 on
 * success, with obj holding the sent JSON, or 0 on failure, with the reply or error text stored
 * under "Result". A builder's true return means only that the request was queued; false means
 * building the JSON threw a JSONException and an error popup was shown instead.
 */
package com.lorbebex.turn;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.thread.ThreadInterface;
import com.lorbebex.thread.ThreadPool;
import com.lorbebex.thread.WorkThread;
import com.lorbebex.util.Util;
import com.lorbebex.util.ZYIOException;
import com.lorbebex.zypadturn.Popup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Turn {
    /**
     * Process-wide Handler slot shared by callers through setHandler and getHandler; the builders
     * in this class don't read it and use the handler passed to them instead.
     */
    private static Handler mHandler = null;

    public static void setHandler(Handler value) {
        mHandler = value;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static final int APPOINT = 1;
    public static final int TURN = 2;
    public static final int ADD = 3;
    public static final int BUY_APPOINT = 4;
    public static final int BUY_ADD = 5;
    public static final int CALL = 6;
    public static final int OVER_TURN = 7;
    public static final int SELECT = 8;
    public static final int OVER_APPOINT = 9;

    public static void init(Handler handler) {
    }

    /**
     * Shows the exception's toString text, which is its class name plus message, in an error-icon
     * popup on the given context; every builder uses this as its only reaction to a JSON build
     * failure.
     */
    private static void showException(Context ctx, Exception e) {
        Popup.showMessage(ctx, e.toString(), Popup.ICON_ERROR);
    }

    // 客服端发送
    public static void postRequest(Context context, final Handler handler,
                                   final String jsonString) {
        // The wait popup is opened on the caller's thread before the worker starts, so it is
        // already visible while the request is in flight; nothing in this method closes it.
        Popup.waitFor(context);
        Popup.setText("请稍后...");

        // The network call must not run on the caller's thread, so the work is handed to a pooled
        // WorkThread through a ThreadInterface callback.
        WorkThread workThread = ThreadPool.getTaskThread();
        workThread.setInterface(new ThreadInterface() {
            @Override
            public void OnHandle() {
                // obtainMessage binds the message to this handler, so sendToTarget later delivers
                // it on the handler's own Looper thread rather than on the worker thread.
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                try {
                    // Blocking send of the raw JSON text; it runs entirely inside the worker, and
                    // its return value becomes the "Result" string the handler reads.
                    String commRet = ConnectionPool.sendRequest(jsonString,
                            null);
                    msg.what = 1;
                    // The sent JSON rides along in obj so that one handler shared by several
                    // builders can tell which command this reply answers, for example by reading
                    // its "Cmd". On the failure paths obj is left unset.
                    msg.obj = jsonString;
                    data.putString("Result", commRet);
                } catch (ZYIOException ex) {
                    msg.what = 0;
                    data.putString("Result", ex.toString());
                } catch (Exception ex) {
                    msg.what = 0;
                    data.putString("Result", ex.toString());
                }
                // The data bundle is attached and the message is sent on both the success and the
                // failure path, so each postRequest call produces one message to the handler.
                msg.setData(data);
                msg.sendToTarget();
            }
        });
        // setInterface comes before doResume, because the request work exists only inside the
        // interface that was just set.
        workThread.doResume();

    }

    // 在需要发送loginUserId的方法里添加UserId,字段名称UserId
    private static void appendUserId(JSONObject json) throws JSONException {
        // The id is read from Util at the moment the request is built, so a change of logged-in
        // user affects only requests built after it. put replaces any earlier "UserId" value.
        json.put("UserId", Util.getLoginUserId());
    }

    public static boolean arrange(Context context, Handler handler,
                                  String adminCardNoString, String roomNo, String itemNo,
                                  String techtype, Turns Turns, String mAppointTech, String mCallTech,
                                  String mSelectTech, String keyCardNo, String zike, String loginUser) {
        JSONObject json = new JSONObject();
        try {
            // Arrange request: optional head counts, optional tech choices, then fixed room, item
            // and card fields.
            json.put("Cmd", CommUtil.PADCMD_ARRANGE);
            // Each count is sent only when Turns is non-null and the count is above zero. For
            // example, All=3, ManAll=0 and WomanAll=2 produce "AllCnt":3 and "WomanCnt":2, with no
            // "ManCnt" key; a null Turns sends no counts at all.
            if (Turns != null) {
                if (Turns.All > 0) {
                    json.put("AllCnt", Turns.All);
                }
                if (Turns.ManAll > 0) {
                    json.put("ManCnt", Turns.ManAll);
                }
                if (Turns.WomanAll > 0) {
                    json.put("WomanCnt", Turns.WomanAll);
                }
                if (Turns.SAll > 0) {
                    json.put("SeniorCnt", Turns.SAll);
                }
                if (Turns.MAll > 0) {
                    json.put("MiddleCnt", Turns.MAll);
                }
                if (Turns.JAll > 0) {
                    json.put("JuniorCnt", Turns.JAll);
                }

                if (Turns.ManS > 0) {
                    json.put("ManSCnt", Turns.ManS);
                }
                if (Turns.ManM > 0) {
                    json.put("ManMCnt", Turns.ManM);
                }
                if (Turns.ManJ > 0) {
                    json.put("ManJCnt", Turns.ManJ);
                }

                if (Turns.WomanS > 0) {
                    json.put("WomanSCnt", Turns.WomanS);
                }
                if (Turns.WomanM > 0) {
                    json.put("WomanMCnt", Turns.WomanM);
                }
                if (Turns.WomanJ > 0) {
                    json.put("WomanJCnt", Turns.WomanJ);
                }
            }

            // The three tech strings must be non-null, because isEmpty is called on them. An empty
            // string leaves its key out of the request entirely rather than sending "".
            if (!mAppointTech.isEmpty()) {
                json.put("AppointTech", mAppointTech);
            }
            if (!mCallTech.isEmpty()) {
                json.put("CallTech", mCallTech);
            }
            if (!mSelectTech.isEmpty()) {
                json.put("SelectTech", mSelectTech);
            }

            // These fields are always written. With Android's org.json, put with a null value
            // removes the key, so a null argument here produces an absent key rather than a JSON
            // null.
            json.put("RoomNo", roomNo);
            json.put("ItemNo", itemNo);
            json.put("TechType", techtype);
            json.put("AdminCardNo", adminCardNoString);
            json.put("KeyCardNo", keyCardNo);
            json.put("Saler", zike);
            json.put("LoginUser", loginUser);
            appendUserId(json);
            // postRequest returns as soon as the worker is started; the server's answer reaches
            // the handler later as a Message.
            postRequest(context, handler, json.toString());
            // true only confirms that the request was queued, not that the server accepted it.
            return true;
        } catch (JSONException e) {
            // On failure no request is sent and the method falls through to return false.
            showException(context, e);
        }
        return false;
    }

    public static boolean booking(Context context, Handler handler,
                                  String adminCardNoString, String roomNo, String itemNo,
                                  String techtype, String technumber, String fromTime,
                                  Turns Turns, String name, String phone, String mSelectTech) {
        JSONObject json = new JSONObject();
        try {
            // Booking request. Unlike arrange, the tech number and selected tech are always sent,
            // even when empty.
            json.put("Cmd", CommUtil.PADCMD_BOOKING);
            json.put("RoomNo", roomNo);
            json.put("ItemNo", itemNo);

            // The appointed technician is passed in as technumber and sent under "AppointTech".
            json.put("AppointTech", technumber);
            json.put("TechType", techtype);

            json.put("AdminCardNo", adminCardNoString);
            json.put("FromTime", fromTime);

            // The three counts are written unconditionally, so zero values are sent as 0. Turns
            // must therefore be non-null here, because its fields are read directly.
            json.put("AllCnt", Turns.All);
            json.put("ManCnt", Turns.ManAll);
            json.put("WomanCnt", Turns.WomanAll);

            json.put("CustomerName", name);
            json.put("CustomerPhone", phone);
            json.put("SelectTech", mSelectTech);

            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean onClock(Context context, Handler handler, boolean usecard, String number, String roomNo, String itemNo, String techtype, String keyCardNo, String zike) {
        JSONObject json = new JSONObject();
        try {
            // On-clock request for one technician in a room.
            json.put("Cmd", CommUtil.PADCMD_ON_CLOCK);
            json.put("RoomNo", roomNo);
            json.put("ItemNo", itemNo);
            // usecard decides which single key carries number. For example, usecard=true with
            // "A12" gives "TechCardNo":"A12" and no "TechNo" key; usecard=false puts the same
            // value under "TechNo".
            if (usecard)
                json.put("TechCardNo", number);
            else
                json.put("TechNo", number);
            json.put("TechType", techtype);
            json.put("KeyCardNo", keyCardNo);
            json.put("Saler", zike);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean oneKeyOnClock(Context context, Handler handler, boolean usecard, String roomNo, String keyCardNo, String zike) {
        JSONObject json = new JSONObject();
        try {
            // One-key on-clock sends only the room, the key card and the saler; it has no
            // technician or item fields.
            json.put("Cmd", CommUtil.PADCMD_ONE_KEY_ON_CLOCK);
            json.put("RoomNo", roomNo);
            json.put("KeyCardNo", keyCardNo);
            json.put("Saler", zike);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean notice(Context context, Handler handler, String type, String roomno, String waiter) {
        JSONObject json = new JSONObject();
        try {
            json.put("Cmd", CommUtil.PADCMD_NOTICE);
            // The type string goes out as "CallType" and the waiter as "Saler".
            json.put("CallType", type);
            json.put("RoomNo", roomno);
            json.put("Saler", waiter);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean offClock(Context context, Handler handler, boolean usecard, String number, String roomNo, String keyCardNo) {
        JSONObject json = new JSONObject();
        try {
            // Off-clock request; it has no item or saler fields, unlike onClock.
            json.put("Cmd", CommUtil.PADCMD_OFF_CLOCK);
            json.put("RoomNo", roomNo);
            // Same card-or-number switch as onClock: only one of "TechCardNo" and "TechNo" is
            // present.
            if (usecard)
                json.put("TechCardNo", number);
            else
                json.put("TechNo", number);
            json.put("KeyCardNo", keyCardNo);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean checkoutNotice(Context context, Handler handler, String roomNo) {
        JSONObject json = new JSONObject();
        try {
            // Checkout notice carries only the room and the user id.
            json.put("Cmd", CommUtil.PADCMD_CHECKOUT_NOTICE);
            json.put("RoomNo", roomNo);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean addClock(Context context, Handler handler, boolean usecard, String number, String roomNo, String itemNo, int itemCnt, String keyCardNo, String zike) {
        JSONObject json = new JSONObject();
        try {
            // Add-clock request for a technician in a room, with an item and a quantity.
            json.put("Cmd", CommUtil.PADCMD_ADD_CLOCK);
            json.put("RoomNo", roomNo);
            if (usecard)
                json.put("TechCardNo", number);
            else
                json.put("TechNo", number);

            json.put("ItemNo", itemNo);
            // itemCnt is an int, so it is serialized as a JSON number, for example "ItemCnt":2,
            // not as the string "2".
            json.put("ItemCnt", itemCnt);
            json.put("KeyCardNo", keyCardNo);
            json.put("Saler", zike);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean changeItem(Context context, Handler handler, boolean usecard, String number, String roomNo, String itemNo, String techtype) {
        JSONObject json = new JSONObject();
        try {
            // Change-item request; the new item and tech type replace the current ones for the
            // identified technician.
            json.put("Cmd", CommUtil.PADCMD_CHANGE_ITEM);
            json.put("RoomNo", roomNo);
            if (usecard)
                json.put("TechCardNo", number);
            else
                json.put("TechNo", number);
            json.put("ItemNo", itemNo);
            json.put("TechType", techtype);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean changeRoom(Context context, Handler handler, boolean usecard, String number, String oldroomNo, String roomNo, String keyCardNo, String loginuser) {
        JSONObject json = new JSONObject();
        try {
            json.put("Cmd", CommUtil.PADCMD_CHANGE_ROOM);
            // Both the target room ("RoomNo") and the current room ("OldRoomNo") are sent, so the
            // server can find the technician's existing session.
            json.put("RoomNo", roomNo);
            json.put("OldRoomNo", oldroomNo);
            if (usecard)
                json.put("TechCardNo", number);
            else
                json.put("TechNo", number);

            json.put("KeyCardNo", keyCardNo);
            json.put("LoginUser", loginuser);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean changeTech(Context context, Handler handler, String adminCardNo, Turns turns, String oldTechNumber, String newTechNumber, String techtype, String loginuser) {
        JSONObject json = new JSONObject();
        try {
            json.put("Cmd", CommUtil.PADCMD_CHANGE_TECH);
            // Only the three totals are considered here, each sent only when Turns is non-null and
            // the total is above zero; the per-level counts that arrange sends are not included.
            if (turns != null) {
                if (turns.All > 0) {
                    json.put("AllCnt", turns.All);
                }
                if (turns.ManAll > 0) {
                    json.put("ManCnt", turns.ManAll);
                }
                if (turns.WomanAll > 0) {
                    json.put("WomanCnt", turns.WomanAll);
                }
            }
            // The technician being replaced and the replacement are sent as separate keys.
            json.put("OldTechNo", oldTechNumber);
            json.put("NewTechNo", newTechNumber);
            json.put("TechType", techtype);
            json.put("AdminCardNo", adminCardNo);
            json.put("LoginUser", loginuser);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean buyGoods(Context context, Handler handler, boolean usecard, String number, String roomNo, JSONArray goodsList, String keyCardNo, String loginuser) {
        JSONObject json = new JSONObject();
        try {
            // Goods purchase request for a room, tied to a technician by card or by number.
            json.put("Cmd", CommUtil.PADCMD_BUY_GOODS);
            json.put("RoomNo", roomNo);

            if (usecard)
                json.put("TechCardNo", number);
            else
                json.put("TechNo", number);
            // The JSONArray is embedded as a nested array, so toString serializes each goods entry
            // in the same request body rather than as a quoted string.
            json.put("GoodsArray", goodsList);
            json.put("KeyCardNo", keyCardNo);
            json.put("LoginUser", loginuser);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean mergerRoom(Context context, Handler handler, JSONArray roomsList) {
        JSONObject json = new JSONObject();
        try {
            // Room merge request: the rooms to merge travel as one nested array, and no single
            // "RoomNo" key is sent.
            json.put("Cmd", CommUtil.PADCMD_MERGER_ROOM);
            json.put("RoomsArray", roomsList);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean ExitExchangeGoods(Context context, Handler handler, boolean usecard, String number, String roomNo, JSONArray goodsList, JSONArray eeGoods, String keyCardNo, String loginuser) {
        JSONObject json = new JSONObject();
        try {
            // Exit or exchange request for goods already bought in a room.
            json.put("Cmd", CommUtil.PADCMD_EXIT_EXCHANGE_GOODS);
            json.put("RoomNo", roomNo);

            if (usecard)
                json.put("TechCardNo", number);
            else
                json.put("TechNo", number);
            // Two arrays go out together: the goods being returned under "GoodsArray" and the
            // goods that result from the exchange under "ResultGoodsArray".
            json.put("GoodsArray", goodsList);
            json.put("ResultGoodsArray", eeGoods);
            json.put("KeyCardNo", keyCardNo);
            json.put("LoginUser", loginuser);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean openRoom(Context context, Handler handler, String adminCardNoString, String roomNo, String keyCardNo) {
        JSONObject json = new JSONObject();
        try {
            // Open-room request authorised by the admin card, with a key card number.
            json.put("Cmd", CommUtil.PADCMD_OPEN_ROOM);
            json.put("RoomNo", roomNo);
            json.put("AdminCardNo", adminCardNoString);
            json.put("KeyCardNo", keyCardNo);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean cleanRoom(Context context, Handler handler, String adminCardNoString, String roomNo) {
        JSONObject json = new JSONObject();
        try {
            // Clean-room request; it has the same room-plus-admin-card shape as open and release,
            // but no key card.
            json.put("Cmd", CommUtil.PADCMD_CLEAN_ROOM);
            json.put("RoomNo", roomNo);
            json.put("AdminCardNo", adminCardNoString);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean releaseRoom(Context context, Handler handler, String adminCardNoString, String roomNo) {
        JSONObject json = new JSONObject();
        try {
            // Release-room request; only the command code differs from cleanRoom.
            json.put("Cmd", CommUtil.PADCMD_RELEASE_ROOM);
            json.put("RoomNo", roomNo);
            json.put("AdminCardNo", adminCardNoString);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean callService(Context context, Handler handler, String roomNo, String serviceNo) {
        JSONObject json = new JSONObject();
        try {
            // Service call from a room; serviceNo identifies the requested service.
            json.put("Cmd", CommUtil.PADCMD_CALL_SERVICE);
            json.put("RoomNo", roomNo);
            json.put("ServiceNo", serviceNo);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean queryMember(Context context, Handler handler, String cardnoString, String cardPasswordString) {
        JSONObject json = new JSONObject();
        try {
            // Member lookup: the card number and its password are both placed in the request body.
            json.put("Cmd", CommUtil.PADCMD_QUERY_MEMBER);
            json.put("MemberCardNo", cardnoString);
            json.put("MemberPassword", cardPasswordString);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean queryTechState(Context context, Handler handler, String techNoString) {
        JSONObject json = new JSONObject();
        try {
            // Technician state lookup by technician number.
            json.put("Cmd", CommUtil.PADCMD_QUERY_TECH_STATE);
            json.put("TechNo", techNoString);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean queryStopCard(Context context, Handler handler, String noString) {
        JSONObject json = new JSONObject();
        try {
            // The number passed in as noString is sent under "TechNo", the same key that
            // queryStartCard uses.
            json.put("Cmd", CommUtil.PADCMD_QUERY_STOP_CARD);
            json.put("TechNo", noString);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean queryStartCard(Context context, Handler handler, String noString) {
        JSONObject json = new JSONObject();
        try {
            // Same shape as queryStopCard; only the command code differs.
            json.put("Cmd", CommUtil.PADCMD_QUERY_START_CARD);
            json.put("TechNo", noString);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean queryTurn(Context context, Handler handler,
                                    String techType, boolean checkAll) {
        try {
            // Unlike most builders, this one adds no "UserId". The JSONObject is also created
            // inside the try here, though that makes no difference to the outcome.
            JSONObject json = new JSONObject();
            json.put("Cmd", CommUtil.PADCMD_QUERY_FREE_TECH);
            json.put("TechType", techType);
            // checkAll is sent as a JSON boolean, true or false, under "QueryFront".
            json.put("QueryFront", checkAll);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean queryConsume(Context context, Handler handler,
                                       String roomNo, String cardNo, String keyCardNo) {
        try {
            JSONObject json = new JSONObject();
            // Consumption query: the room, the member card and the key card are all sent, and no
            // "UserId" is added.
            json.put("Cmd", CommUtil.PADCMD_QUERY_CONSUMPTION);
            json.put("RoomNo", roomNo);
            json.put("MemberCardNo", cardNo);
            json.put("KeyCardNo", keyCardNo);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean queryRoom(Context context, Handler handler, String room) {
        try {
            JSONObject json = new JSONObject();
            // Room query with only the command and the room number, and no "UserId".
            json.put("Cmd", CommUtil.PADCMD_QUERY_ROOM);
            json.put("RoomNo", room);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    /**
     * Builds command 135. The key card number is sent under "KeyCardNo".
     */
    public static boolean queryKey(Context context, Handler handler, String keyCardNo) {
        try {
            JSONObject json = new JSONObject();
            // Like the other query builders that skip appendUserId, this request carries no
            // "UserId".
            json.put("Cmd", CommUtil.PADCMD_QUERY_KEY);
            json.put("KeyCardNo", keyCardNo);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean loadTechClockInfo(Context context, Handler handler, boolean usecard, String tech, String mflag) {
        try {
            JSONObject json = new JSONObject();
            // Loads clock information for one technician, chosen by card or by number.
            json.put("Cmd", CommUtil.PADCMD_LOAD_CLOCK_INFO);

            // "Flag" is optional: a null or empty mflag leaves the key out, and any other value is
            // sent unchanged.
            if (mflag != null && !mflag.isEmpty()) {
                json.put("Flag", mflag);
            }
            if (usecard)
                json.put("TechCardNo", tech);
            else
                json.put("TechNo", tech);
            appendUserId(json);

            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    // 退钟信息查询
    public static boolean loadExitClock(Context context, Handler handler, boolean usecard, String tech, String Item) {
        try {
            JSONObject json = new JSONObject();
            // The technician key follows the usecard switch, and the item to exit is sent as
            // "ItemNo".
            json.put("Cmd", CommUtil.PADCMD_EIXT_CLOCK);
            if (usecard)
                json.put("TechCardNo", tech);
            else
                json.put("TechNo", tech);
            json.put("ItemNo", Item);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean changeRoomPass(Context context, Handler handler, String room, String oldpass, String newpass) {
        try {
            JSONObject json = new JSONObject();
            // Room password change: both the old and the new password are sent, and no "UserId" is
            // added.
            json.put("Cmd", CommUtil.PADCMD_CHANGE_ROOM_PASS);
            json.put("RoomNo", room);
            json.put("OldRoomPass", oldpass);
            json.put("NewRoomPass", newpass);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    /**
     * Builds command 123. The booking id is sent under the key "Glu01i", the same key
     * saveBookingDetail uses for its Glu01id.
     */
    public static boolean cancleBooking(Context context, Handler handler, String bookingId) {
        try {
            JSONObject json = new JSONObject();
            // Sends only the command and the booking id, without "UserId".
            json.put("Cmd", CommUtil.PADCMD_CANCLE_BOOKING);
            json.put("Glu01i", bookingId);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean loadItemByTechNo(Context context, Handler handler, String techNo) {
        try {
            JSONObject json = new JSONObject();
            // Looks up items available to a technician, with no "UserId".
            json.put("Cmd", CommUtil.PADCMD_QUERY_ITEM_BYTECH);
            json.put("TechNo", techNo);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean saveBookingDetail(Context context, Handler handler, String Glu01id, String FromTime, String RoomNo, String ItemNo, String TechType, String appoint, Turns Turns, String CustomerName, String CustomerPhone, String mSelectTech) {
        try {
            JSONObject json = new JSONObject();
            // Saves edits to an existing booking, which is identified under "Glu01i", with the
            // same detail fields that booking sends.
            json.put("Cmd", CommUtil.PADCMD_SAVE_BOOK_DETAIL);
            json.put("Glu01i", Glu01id);
            json.put("FromTime", FromTime);
            json.put("RoomNo", RoomNo);
            json.put("ItemNo", ItemNo);
            json.put("TechType", TechType);
            json.put("AppointTech", appoint);
            // As in booking, the counts are written unconditionally, so Turns must be non-null and
            // zero counts are sent as 0.
            json.put("AllCnt", Turns.All);
            json.put("ManCnt", Turns.ManAll);
            json.put("WomanCnt", Turns.WomanAll);
            json.put("CustomerName", CustomerName);
            json.put("CustomerPhone", CustomerPhone);
            json.put("SelectTech", mSelectTech);

            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean getLevelInfo(Context context, Handler handler, String techType) {
        JSONObject json = new JSONObject();
        try {
            // Level information query for one tech type.
            json.put("Cmd", CommUtil.PADCMD_QUERY_LEVEL);
            json.put("TechType", techType);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean queryIpAddress(Context context, Handler handler, String room) {
        JSONObject json = new JSONObject();
        try {
            // Asks the server about the address associated with a room.
            json.put("Cmd", CommUtil.PADCMD_QUERY_IPADDRESS);
            json.put("RoomNo", room);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean getServerTime(Context context, Handler handler) {
        JSONObject json = new JSONObject();
        try {
            // The smallest request in the class: only the command code and the user id.
            json.put("Cmd", CommUtil.PADCMD_SERVER_TIME);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean getQueryMergerRooms(Context context, Handler handler, String room) {
        JSONObject json = new JSONObject();
        try {
            // Queries the rooms merged with the given room; this pairs with mergerRoom, which
            // creates such merges.
            json.put("Cmd", CommUtil.PADCMD_QUERY_MERGER_ROOMS);
            json.put("RoomNo", room);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    /**
     * 技师奖励
     **/
    public static boolean loadReward(Context context, Handler handler, boolean usecard, String tech, String techType) {
        // Builds command 140.
        try {
            JSONObject json = new JSONObject();
            // Reward query for a technician by card or by number, narrowed by tech type.
            json.put("Cmd", CommUtil.PADCMD_REWARD);
            if (usecard)
                json.put("TechCardNo", tech);
            else
                json.put("TechNo", tech);
            json.put("TechType", techType);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    /**
     * 包房登记
     **/
    public static boolean rentroom(Context context, Handler handler,
                                   String adminCardNoString, String roomNo, String itemNo,
                                   String techtype, Turns Turns, String mSaler, String loginUser) {
        JSONObject json = new JSONObject();
        try {
            // Room rental registration. It shares arrange's count rules, but only for the three
            // totals, and it has no tech choices.
            json.put("Cmd", CommUtil.PADCMD_RENTROOM);
            // A count is sent only when Turns is non-null and that count is above zero, so an
            // all-zero Turns sends no count keys.
            if (Turns != null) {
                if (Turns.All > 0) {
                    json.put("AllCnt", Turns.All);
                }
                if (Turns.ManAll > 0) {
                    json.put("ManCnt", Turns.ManAll);
                }
                if (Turns.WomanAll > 0) {
                    json.put("WomanCnt", Turns.WomanAll);
                }
            }
            json.put("RoomNo", roomNo);
            json.put("ItemNo", itemNo);
            json.put("TechType", techtype);
            json.put("AdminCardNo", adminCardNoString);
            // mSaler is sent under the same "Saler" key that the other builders use for their
            // saler argument.
            json.put("Saler", mSaler);

            json.put("LoginUser", loginUser);

            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    /**
     * 包房登记 取消
     */
    public static boolean cancelRentRoom(Context context, Handler handler, int id, String mRoomNo, String mLoginuser) {
        try {
            JSONObject json = new JSONObject();
            // Cancels a rental registration identified by id, room and login user.
            json.put("Cmd", CommUtil.PADCMD_CANCEL_RENTROOM);
            // The int id is converted to text, so 42 is sent as "ServiceNo":"42", a JSON string
            // rather than a number.
            json.put("ServiceNo", String.valueOf(id));
            json.put("RoomNo", mRoomNo);
            json.put("LoginUser", mLoginuser);
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }

    public static boolean waterbar(Context context, Handler handler, int id, int states) {
        try {
            JSONObject json = new JSONObject();
            // Water bar update: both ints are converted to strings before sending, so id 7 and
            // state 1 go out as "ServiceNo":"7" and "OtherState":"1".
            json.put("Cmd", CommUtil.PADCMD_SEND_WATERBAR);
            json.put("ServiceNo", String.valueOf(id));
            json.put("OtherState", String.valueOf(states));
            appendUserId(json);
            postRequest(context, handler, json.toString());
            return true;
        } catch (JSONException e) {
            showException(context, e);
        }
        return false;
    }
}
