// A stand-in for the shop's front-desk server (which can't be had): the query tab and stop/start card
// (Cmd 114, 116, 117, 118, 128, 130, 131, 135). Each answer is the Message text, computed from the Shop.
package stubs;

import org.json.JSONObject;

class QueryCommands {
	static final String[] TECH_STATES = { "下班", "点钟", "轮钟", "已排钟", "空闲", "加班轮钟", "请假", "停牌", "已预约" };
	static final String[] ROOM_STATES = { "", "空闲", "使用中", "待清洁", "已预约", "等待上钟" };
	static final String[] KEY_STATES = { "", "空闲", "使用中", "已结账" };

	static void register(ShopServer s) {
		Shop shop = s.shop;
		s.register(114, (c, req) -> techState(shop, req));
		s.register(116, (c, req) -> turn(shop, req));
		s.register(117, (c, req) -> consume(shop, req));
		s.register(118, (c, req) -> member(shop, req));
		s.register(128, (c, req) -> room(shop, req));
		s.register(130, (c, req) -> stopStart(shop, c, req, true));
		s.register(131, (c, req) -> stopStart(shop, c, req, false));
		s.register(135, (c, req) -> key(shop, req));
	}

	/** 128 -> "128", 7.5 -> "7.5" */
	static String num(double d) {
		return d == (long) d ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** "01号技师李丽" */
	static String name(Shop.Staff f) {
		return f.id + "号技师" + f.name;
	}

	/** Cmd 114: "01号技师李丽在101房,轮钟,剩余55分钟" or "01号技师李丽空闲,轮牌第2位". */
	static JSONObject techState(Shop shop, JSONObject req) throws Exception {
		String no = req.optString("TechNo", "");
		Shop.Staff f = shop.tech(no);
		if (f == null)
			return ShopServer.reply(0, "技师" + no + "不存在");
		String s = name(f);
		if (!f.roomNo.isEmpty())
			s += "在" + f.roomNo + "房,";
		s += TECH_STATES[f.state];
		if (f.clock != null)
			s += ",剩余" + shop.remain(f.clock) + "分钟";
		else if (f.state == Shop.FREE)
			s += ",轮牌第" + (shop.queue(f.techTypes.get(0)).indexOf(f) + 1) + "位";
		return ShopServer.reply(1, s);
	}

	/** Cmd 116: the free techs of TechType in turn order, only the first when QueryFront. */
	static JSONObject turn(Shop shop, JSONObject req) throws Exception {
		String type = req.optString("TechType", "");
		String typeName = shop.genParamValue("R2", type);
		if (typeName.isEmpty())
			return ShopServer.reply(0, "技师类别" + type + "不存在");
		StringBuilder s = new StringBuilder();
		for (Shop.Staff f : shop.queue(type)) {
			s.append(s.length() == 0 ? "" : ",").append(f.id).append(f.name);
			if (req.optBoolean("QueryFront", false))
				return ShopServer.reply(1, typeName + "头牌: " + s);
		}
		return ShopServer.reply(1, s.length() == 0 ? "没有空闲的" + typeName : typeName + "轮牌: " + s);
	}

	/** Cmd 117: the clocks and open goods charged to RoomNo (only those on KeyCardNo when given), and the total. */
	static JSONObject consume(Shop shop, JSONObject req) throws Exception {
		String roomNo = req.optString("RoomNo", ""), key = req.optString("KeyCardNo", "");
		TechCommands.room(shop, roomNo);
		StringBuilder s = new StringBuilder();
		double total = 0;
		for (Shop.Clock k : shop.clocks) {
			if (!k.roomNo.equals(roomNo) || !key.isEmpty() && !key.equals(k.keyCardNo))
				continue;
			Shop.Item i = shop.item(k.itemId);
			s.append(", ").append(k.techNo).append("号技师 ").append(i == null ? k.itemId : i.name).append(" ").append(num(k.price)).append("元");
			total += k.price;
		}
		for (Shop.GoodsLine l : shop.goodsLines) {
			if (l.state != 0 || !l.roomNo.equals(roomNo) || !key.isEmpty() && !key.equals(l.keyCardNo))
				continue;
			Shop.Goods g = shop.goods(l.goodsId);
			s.append(", ").append(g == null ? l.goodsId : g.name).append("x").append(num(l.qty)).append(" ").append(num(l.qty * l.price)).append("元");
			total += l.qty * l.price;
		}
		if (s.length() == 0)
			return ShopServer.reply(1, roomNo + "房没有消费");
		return ShopServer.reply(1, roomNo + "房消费: " + s.substring(2) + ", 合计" + num(total) + "元");
	}

	/** Cmd 118: the member's name, level and balance, once the password (when the card has one) matches. */
	static JSONObject member(Shop shop, JSONObject req) throws Exception {
		Shop.Member m = shop.member(req.optString("MemberCardNo", ""));
		if (m == null)
			return ShopServer.reply(0, "无此会员");
		if (!m.password.isEmpty() && !m.password.equals(req.optString("MemberPassword", "")))
			return ShopServer.reply(0, "会员密码错误");
		return ShopServer.reply(1, "会员" + m.cardNo + " " + m.name + " " + m.level + " 余额" + num(m.balance) + "元");
	}

	/** Cmd 128: the room's state, beds in use and the techs with a clock there. */
	static JSONObject room(Shop shop, JSONObject req) throws Exception {
		String roomNo = req.optString("RoomNo", "");
		Shop.Room r = TechCommands.room(shop, roomNo);
		String s = r.name + "房 " + ROOM_STATES[r.state] + " " + shop.useBed(r.id) + "/" + r.bedCount + "床";
		for (Shop.Clock k : shop.clocksIn(r.id))
			s += "," + name(shop.staff(k.techNo)) + "剩余" + shop.remain(k) + "分钟";
		return ShopServer.reply(1, s);
	}

	/** Cmd 135: the key card's state, room and time issued. */
	static JSONObject key(Shop shop, JSONObject req) throws Exception {
		String no = req.optString("KeyCardNo", "");
		Shop.KeyCard k = shop.keyCard(no);
		if (k == null)
			return ShopServer.reply(0, "手牌" + no + "不存在");
		String s = k.name + " " + KEY_STATES[k.state];
		if (!k.roomNo.isEmpty())
			s += ",房间" + k.roomNo + ",发放时间" + k.beginTime;
		return ShopServer.reply(1, s);
	}

	/** Cmd 130 stops a free tech's card (CosumerType 7, State 7), Cmd 131 starts a stopped card again. */
	static JSONObject stopStart(Shop shop, ShopServer.Conn c, JSONObject req, boolean stop) throws Exception {
		String no = req.optString("TechNo", "");
		Shop.Staff f = shop.tech(no);
		if (f == null)
			return ShopServer.reply(0, "技师" + no + "不存在");
		if (stop && f.state != Shop.FREE)
			return ShopServer.reply(0, name(f) + TECH_STATES[f.state] + ",不能停牌");
		if (!stop && f.cosumerType != 7)
			return ShopServer.reply(0, name(f) + "没有停牌");
		f.cosumerType = stop ? 7 : 0;
		f.state = stop ? Shop.STOP : Shop.FREE;
		String what = stop ? "停牌" : "复牌";
		shop.log(req.optString("UserId", ""), what, name(f) + what, c.roomNo, stop ? 130 : 131);
		return ShopServer.reply(1, name(f) + "已" + what);
	}
}
