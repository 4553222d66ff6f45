/*
 * Holds the shared vocabulary of the pad protocol as compile-time constants: string keys naming
 * message fields, integer command codes grouped into numeric ranges, 0/1 result flags,
 * waiting-clock type codes and two single-byte message markers. There is no state or behaviour;
 * other classes read these values when they build and parse requests. Every field is a static
 * final primitive or String literal, so javac copies each value into the classes that use it. A
 * changed value therefore takes effect only in callers that are recompiled.
 */
package com.lorbebex.comm;

public class CommUtil {
	/**
	 * The string value, not the Java name, is what appears in a message. Renaming a field is
	 * harmless, but editing its literal changes the key that is sent and matched.
	 */
	public static final String CMDKEY_VERSION_NAME = "VersionName";
	public static final String CMDKEY_VERSION_CODE = "VersionCode";
	public static final String CMDKEY_UPDATE_INFO = "UpdateInfo";

	public static final String CMDKEY_USER_ID = "UserId";
	public static final String CMDKEY_USER_PASSWORD = "UserPassword";
	public static final String CMDKEY_COMP_ABBR = "CompAbbr";
	public static final String CMDKEY_COMP_PASSWORD = "CompPassword";
	public static final String CMDKEY_DEVICE_ID = "DeviceId";
	public static final String CMDKEY_USER_AUTHORI = "UserAuthori";

	public static final String CMDKEY_ADMIN_CARD_NO = "AdminCardNo";
	public static final String CMDKEY_GEN_PARAM_LIST = "GenParamList";
	public static final String CMDKEY_SYS_PARAM_LIST = "SysParamList";
	public static final String CMDKEY_LOGIN_USER = "LoginUser";

	public static final String CMDKEY_TECH_TYPE_LIST = "TechTypeList";
	public static final String CMDKEY_TECH_TYPE = "TechType";

	/**
	 * The same string is defined again below as CMDKEY_TECHSTATE_LIST, so the two constants denote
	 * one key and either may be used.
	 */
	public static final String CMDKEY_TECH_STATE_LIST = "TechStateList";
	public static final String CMDKEY_ROOMSTATUS_LIST = "RoomStatusList";

	public static final String CMDKEY_RESULT_GOODS_ARRAY = "ResultGoodsArray";
	public static final String CMDKEY_GOODS_ARRAY = "GoodsArray";
	public static final String CMDKEY_GOODS_LIST = "GoodsList";
	public static final String CMDKEY_GOODS_NO = "GoodsNo";
	public static final String CMDKEY_GOODS_CNT = "GoodsCnt";
	public static final String CMDKEY_MESSAGE = "Message";

	public static final String CMDKEY_SERVICE_NO = "ServiceNo";
	public static final String CMDKEY_ITEM_LIST = "ItemList";
	public static final String CMDKEY_ITEM_NO = "ItemNo";

	public static final String CMDKEY_FILE_NAME = "FileName";
	public static final String CMDKEY_CONTENT = "Content";
	public static final String CMDKEY_BUFFER_FLAG = "BufferFlag";

	/**
	 * CMDKEY_FLAG and CMDKEY_CLOCKTYPE_FLAG just below share the string Flag, so one message holds
	 * at most one Flag entry. What its number means depends on the command, as the query-type list
	 * for the clock-type variant shows.
	 */
	public static final String CMDKEY_FLAG = "Flag";
	/*
	 * 1:查客人押金/账务 2：查客人物品卡押金 3：查员工押金 4：查长时未走的客人 5：查长时下钟客 6：查未结账客人 7：查空台
	 * 8：查维修房 9：查未到钟技师
	 */
	public static final String CMDKEY_CLOCKTYPE_FLAG = "Flag";

	public static final String CMDKEY_BE_LIST = "BEList";
	public static final String CMDKEY_OTHER_STATE = "OtherState";
	public static final String CMDKEY_TECH_NO = "TechNo";
	public static final String CMDKEY_ROOM_NO = "RoomNo";

	/**
	 * This is the same string as CMDKEY_TECH_STATE_LIST above.
	 */
	public static final String CMDKEY_TECHSTATE_LIST = "TechStateList";
	public static final String CMDKEY_WOMAN_CNT = "WomanCnt";
	/**
	 * The key string is ManCnt, paired with WomanCnt above. When tracing this key, search by the
	 * string rather than by the field name.
	 */
	public static final String CMDKEY_MAM_CNT = "ManCnt";
	public static final String CMDKEY_ITEM_CNT = "ItemCnt";
	public static final String CMDKEY_SELECT_TECH = "SelectTech";
	public static final String CMDKEY_CALL_TECH = "CallTech";

	/* 获取设置盘内容 */
	public static final String CMDKEY_ID = "Id"; // ID 查看、修改
	public static final String CMDKEY_IS_STAY = "IsStay";// 是否停留
	public static final String CMDKEY_USE_BED = "UseBed"; // 使用设置盘床位
	public static final String CMDKEY_USE_BUFFER = "UseBuffer";// 等候技师：0、不试实时等候技师，1、实时等候技师
	public static final String CMDKEY_CUSTOMER_NAME = "CustomerName";// 客户
	public static final String CMDKEY_CUSTOMER_PHONE = "CustomerPhone";
	public static final String CMDKEY_SALER = "Saler"; // 销售
	public static final String CMDKEY_CALL_TYPE = "CallType";// 呼叫方式：0除定台，1指定，2点钟
	public static final String CMDKEY_TURN_TYPE = "TurnType"; // 排钟方式
	/**
	 * These three keys split a required technician count by level. For example, 2, 1 and 0 ask for
	 * three technicians in total.
	 */
	public static final String CMDKEY_JUNIOR_CNT = "JuniorCnt"; // 小技师需求数
	public static final String CMDKEY_MIDDLE_CNT = "MiddleCnt"; // 中技师需求数
	public static final String CMDKEY_SENIOR_CNT = "SeniorCnt"; // 高技师需求数

	/* 修改开房数据 */
	public static final String CMDKEY_MAN_S_CNT = "ManSCnt";
	/**
	 * The six counts form one key per sex and level, three for men and three for women.
	 */
	public static final String CMDKEY_MAN_M_CNT = "ManMCnt";
	public static final String CMDKEY_MAN_J_CNT = "ManJCnt";
	public static final String CMDKEY_WOMAN_S_CNT = "WomanSCnt";
	public static final String CMDKEY_WOMAN_M_CNT = "WomanMCnt";
	public static final String CMDKEY_WOMAN_J_CNT = "WomanJCnt";

	/* 项目列表 */
	public static final String CMDKEY_QUERY_FRONT = "QueryFront";
	public static final String CMDKEY_ALL_CNT = "AllCnt";

	/* 消钟 */
	public static final String CMDKEY_EXIT_EXCHANGE_GOODS = "ExitExchangeGoods";
	public static final String CMDKEY_NEW_TECH_NO = "NewTechNo";
	public static final String CMDKEY_OVER_TURN_TECH = "OverTurnTech";
	/**
	 * The key string is OverAppotintTech exactly as written and differs from the Java name. Keep
	 * the literal unchanged, since only the value is matched.
	 */
	public static final String CMDKEY_OVER_APPOINT_TECH = "OverAppotintTech";
	public static final String CMDKEY_FROM_TIME = "FromTime";
	public static final String CMDKEY_APPOINT_TECH = "AppointTech";
	public static final String CMDKEY_REMAIN_TIME = "RemainTime";

	/* 房间转移 */
	public static final String CMDKEY_OLD_ROOM_NO = "OldRoomNo";
	public static final String CMDKEY_OLD_TECH_NO = "OldTechNo";
	public static final String CMDKEY_SCORE_LIST = "ScoreList";

	/* 修改房间密码 */
	public static final String CMDKEY_ROOM_OLD_PASS = "OldRoomPass";
	public static final String CMDKEY_ROOM_NEW_PASS = "NewRoomPass";

	/* 项目折扣 */
	public static final String CMDKEY_GLM24_LIST = "Glm24List";

	/* 取消订钟单 */
	public static final String CMDKEY_BOOKING_LIST = "BookingList";

	/* 保存订钟单 */
	public static final String CMDKEY_GLM20_GLU01I = "Glu01i";

	/* 批量发餐 */
	public static final String CMDKEY_PADHISTORY_LIST = "PadHistoryList";
	public static final String CMDKEY_RENTROOM_LIST = "RentRoomList";
	public static final String CMDKEY_WATERBAR_LIST = "WaterBarList";

	/* 获取敲钟信息 */
	public static final String CMDKEY_HURRY_LIST = "HurryList";
	public static final String CMDKEY_STATE = "State";
	public static final String CMDKEY_COSUMER_TYPE = "CosumerType";

	/* 房间门卡 */
	public static final String CMDKEY_KEYCARD_LIST = "KeyCardList";
	public static final String CMDKEY_ROOM_KEY_LIST = "RoomKeyList";

	/* 房态信息 */
	public static final String CMDKEY_ROOMS_ARRAY = "RoomsArray";
	public static final String CMDKEY_ROOM_KEY_STATE_LIST = "RoomKeyStateList";
	public static final String CMDKEY_KEY_CARD_STATE_LIST = "KeyCardStateList";

	/* 退个技师 */
	public static final String CMDKEY_TECH_CARD_NO = "TechCardNo";

	/* 获取员工列表 */
	public static final String CMDKEY_STAFF_LIST = "StaffList";
	public static final String CMDKEY_ALL_STAFF_LIST = "AllStaffList";

	/* 获取会员资料 */
	public static final String CMDKEY_MEMBER_CARD_NO = "MemberCardNo";
	public static final String CMDKEY_MEMBER_PASSWORD = "MemberPassword";

	public static final String CMDKEY_KEY_CARD_NO = "KeyCardNo";
	public static final String CMDKEY_IPADDRESS = "IpAddress";

	/* 统一的消息头key */
	public static final String CMD = "Cmd";
	/**
	 * These keys are grouped with the PADRET_ result values just below. The PADCMD_ codes further
	 * down are plain ints, not key strings.
	 */
	public static final String RET = "Ret";

	/* 统一的返回标志 */
	public static final int PADRET_FALSE = 0;
	public static final int PADRET_TRUE = 1;

	/**
	 * The waiting-clock type codes run 1 to 9 and then jump to 22. Values 10 to 21 are unassigned
	 * in this class, so code must not assume the range is contiguous.
	 */
	public static final int B_APPOINT = 1; /* 个钟待钟 */
	public static final int B_TURN = 2; /* 非个钟待钟 包含 自写 选钟 叫钟 点钟 */
	public static final int B_APPOINT_ADD = 3; /* 个钟加钟待钟 包含 自写 选钟 叫钟 点钟 */
	public static final int B_APPOINT_BUY = 4; /* 个钟买钟待钟 包含 自写 选钟 叫钟 点钟 */
	public static final int B_APPOINT_ADD_BUY = 5; /* 个钟对钟待钟 包含 自写 选钟 叫钟 点钟 */
	public static final int B_APPOINT_CALL = 6; /* 个钟待钟代叫 */
	public static final int B_TURN_OVERTIME = 7; /* 非个钟待钟超时 */
	public static final int B_TURN_SELECT = 8; /* 选钟钟钟技师 */
	public static final int B_APPOINT_OVERTIME = 9;
	public static final int B_TURN_SKIP = 22; /* 设为末点 */

	public static final String B_SALLER = "Z"; /* 扫描员工代码自钟，报钟记录种销售固定值Z */

	/* 客户发送数据到客服端 */
	public static final byte PADMSG_START = 0x23; /* 开始的命令类型 '#' */
	public static final byte PADMSG_KEEP = 0x2a; /* 连接后第一次发送的数据 '*' */

	public static final int BLOCKSIZE = 4096;
	/**
	 * 1,024,000,000 stays below Integer.MAX_VALUE (2,147,483,647), so it is a valid int constant.
	 */
	public static final int MAXARRAY = 1024000000;

	// --------------------------------------------------------------------------------
	/* PAD 的命令 */
	public static final int PADCMD_PAD_ENTER = 0; /* 进入PAD程序 */
	public static final int PADCMD_GET_NEW_VERSION = 1; /* 获取新的版本 */
	public static final int PADCMD_DOWNLOAD_NEW_VERSION = 2; /* 下载新的版本 */
	public static final int PADCMD_VERSION_INFO = 3; /* version info */
	public static final int PADCMD_USER_LOGIN = 4; /* USER_LOGIN */
	public static final int PADCMD_USER_LOGOUT = 5; /* USER_LOGOUT */

	// --------------------------------------------------------------------------------
	/* 下载数据命令 2xx */
	public static final int PADCMD_DOWNLOAD_SYS_PARAM = 201; /* 下载SYS_PARAM */
	public static final int PADCMD_DOWNLOAD_GEN_PARAM = 202; /* 下载GEN_PARAM */
	public static final int PADCMD_DOWNLOAD_ITEM = 203; /* 下载ITEM */
	public static final int PADCMD_DOWNLOAD_GOODS = 204; /* 下载GOODS */
	public static final int PADCMD_DOWNLOAD_STAFF = 205; /* 下载STAFF */
	public static final int PADCMD_DOWNLOAD_ROOM_KEY = 206; /* 下载ROOM_KEY */
	public static final int PADCMD_DOWNLOAD_BOOKING = 207; /* 下载BOOKING */
	public static final int PADCMD_DOWNLOAD_KEYCARD = 208; /* 下载KEYCARD */
	public static final int PADCMD_DOWNLOAD_ALL_STAFF = 209; /* 下载ALL_STAFF */
	public static final int PADCMD_DOWNLOAD_GLM24 = 210; /* 下载GLM24 */
	public static final int PADCMD_DOWNLOAD_QUERY_ROOMSTATUS = 211; /*下载ROOMSTATUS*/
	public static final int PADCMD_DOWNLOAD_QUERY_TECHSTATE = 212; /*下载TECHSTATE*/
	public static final int PADCMD_DOWNLOAD_QUERY_PADHISTORY = 213; /*下载PADHISTORY*/
	public static final int PADCMD_DOWNLOAD_QUERY_RENTROOM = 214; /*下载RENTROOM*/
	public static final int PADCMD_DOWNLOAD_QUERY_WATERBAR = 215; /*下载WATERBAR*/
	public static final int PADCMD_DOWNLOAD_QUERY_BELIST = 216; /*下载BELIST*/
	
	/* 指令3XX 从服务器返回的数据 */
	public static final int PADCMD_LOAD_ROOM_KEY_STATE = 301; /* 门卡状态 */
	public static final int PADCMD_LOAD_TECH_STATE = 302; /* 技师状态 */
	public static final int PADCMD_LOAD_CLOCK_INFO = 303; /* 敲钟信息 */
	public static final int PADCMD_LOAD_KEY_CARD_STATE = 304; /* 门禁卡状态 */

	/* 指令4xx */
	public static final int PADCMD_GET_HURRY_INFO = 401;
	public static final int PADCMD_HURRY_INFO = 402;
	public static final int PADCMD_SET_HURRY_ROOM_NO = 403;

	// --------------------------------------------------------------------------------
	/* 服务器接收到数据对数据进行预处理 */
	public static final int PADCMD_ARRANGE = 101; /* 排牌 */
	public static final int PADCMD_ON_CLOCK = 102; /* 上钟 */
	public static final int PADCMD_OFF_CLOCK = 103; /* 下钟 */
	public static final int PADCMD_ADD_CLOCK = 104; /* 加钟 */
	public static final int PADCMD_BOOKING = 105; /* 录入点钟 */
	public static final int PADCMD_CHANGE_ITEM = 106; /* 修改项目 */
	public static final int PADCMD_CHANGE_TECH = 107; /* 修改技师 */
	public static final int PADCMD_RETURN_TECH = 108; /* 退技师 */
	public static final int PADCMD_CHANGE_ROOM = 109; /* 房间转移 */
	public static final int PADCMD_CALL_SERVICE = 110; /* 呼叫服务 */
	public static final int PADCMD_OPEN_ROOM = 111; /* 开房 */
	public static final int PADCMD_CLEAN_ROOM = 112; /* 清洁房间 */
	public static final int PADCMD_TIP_AMT = 113; /* 房间服务员小费 */
	public static final int PADCMD_QUERY_TECH_STATE = 114; /* 查看技师技师状态 */
	public static final int PADCMD_QUERY_ROOM_STATE = 115; /* 查看房间状态 */
	public static final int PADCMD_QUERY_FREE_TECH = 116; /* 查看空闲技师列表 */
	public static final int PADCMD_QUERY_CONSUMPTION = 117; /* 查看消费明细 */
	public static final int PADCMD_QUERY_MEMBER = 118; /* 查看会员明细 */
	public static final int PADCMD_BUY_GOODS = 119; /* 买商品 */
	public static final int PADCMD_FREE_GOODS = 120; /* 商品免单 */
	public static final int PADCMD_EIXT_CLOCK = 121; /* 退钟 */
	public static final int PADCMD_CHANGE_ROOM_PASS = 122; /* 修改房间密码 */

	/**
	 * 128 is defined ahead of 123 to 127, which follow below.
	 */
	public static final int PADCMD_QUERY_ROOM = 128; /* 查看房间数据 */

	public static final int PADCMD_CANCLE_BOOKING = 123; /* 取消点钟单 */
	public static final int PADCMD_SAVE_BOOK_DETAIL = 125; /* 保存订钟单 */
	public static final int PADCMD_QUERY_ITEM_BYTECH = 126; /* 查看技师可做项目 */
	public static final int PADCMD_RELEASE_ROOM = 124; /* 释放房间 */
	public static final int PADCMD_CHECKOUT_NOTICE = 127; /* 买单通知 */
	public static final int PADCMD_EXIT_EXCHANGE_GOODS = 129; /* 商品取消 */
	public static final int PADCMD_QUERY_STOP_CARD = 130; /* cancel card */
	public static final int PADCMD_QUERY_START_CARD = 131; /* restore card */
	public static final int PADCMD_ONE_KEY_ON_CLOCK = 132; /* one key on clock */
	public static final int PADCMD_NOTICE = 133; /* notice */
	public static final int PADCMD_QUERY_LEVEL = 134; /* 查看员工等级 */
	public static final int PADCMD_QUERY_KEY = 135; /* 查看房间密钥 */
	public static final int PADCMD_SERVER_TIME = 136; /* 查看服务器时间 */
	public static final int PADCMD_QUERY_IPADDRESS = 137; /* 查看服务器IP地址 */
	public static final int PADCMD_MERGER_ROOM = 138; /* 合房 */
	public static final int PADCMD_QUERY_MERGER_ROOMS = 139; /* 查看合房 */
	public static final int PADCMD_REWARD = 140; /* reward */
	public static final int PADCMD_RENTROOM = 141; /* rent room */
	public static final int PADCMD_CANCEL_RENTROOM = 142; /* cancel rental room */
	/**
	 * This is the highest operation code, and values from 144 onward are unused here.
	 */
	public static final int PADCMD_SEND_WATERBAR = 143; /* send waterbar */
}
