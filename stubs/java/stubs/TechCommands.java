// A stand-in for the shop's front-desk server (which can't be had), for running and testing the app:
// the tech-tab commands (on/off clock, one-key on clock, checkout notice, add clock, change item,
// change room, call service, buy goods, exit/exchange goods). Each reply is computed from the request
// and the Shop's state, and each change shows in later answers (302, 303, 212, 301, 210, 215, 216...).
package stubs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TechCommands {
	/** A refusal: its message becomes the reply's Message with Ret 0. */
	static class Refused extends Exception {
		Refused(String message) { super(message); }
	}

	interface Body {
		String run(Shop shop, JSONObject req) throws Exception;
	}

	static void register(ShopServer s) {
		add(s, 102, TechCommands::onClock);
		add(s, 132, TechCommands::oneKeyOnClock);
		add(s, 103, TechCommands::offClock);
		add(s, 127, TechCommands::checkoutNotice);
		add(s, 104, TechCommands::addClock);
		add(s, 106, TechCommands::changeItem);
		add(s, 109, TechCommands::changeRoom);
		add(s, 110, TechCommands::callService);
		add(s, 119, TechCommands::buyGoods);
		add(s, 129, TechCommands::exchangeGoods);
	}

	/** Ret 1 with the body's message; a Refused becomes Ret 0 with its reason (ShopServer.handle). */
	static void add(ShopServer s, int cmd, Body body) {
		s.register(cmd, (conn, req) -> ShopServer.reply(1, body.run(s.shop, req)));
	}

	// ---- look-ups that refuse unknown numbers

	static Shop.Staff tech(Shop shop, JSONObject req) throws Refused {
		Shop.Staff f = saler(shop, req);
		if (!f.isTech())
			throw new Refused(ShopServer.techNo(req) + "号不是技师");
		return f;
	}

	/** The zike (saler) sent as TechNo by 119 and 129: any staff member. */
	static Shop.Staff saler(Shop shop, JSONObject req) throws Refused {
		String no = ShopServer.techNo(req);
		Shop.Staff f = shop.staff(no);
		if (f == null)
			throw new Refused("工号" + no + "不存在");
		return f;
	}

	static Shop.Room room(Shop shop, String no) throws Refused {
		Shop.Room r = shop.room(no);
		if (r == null)
			throw new Refused("房间" + no + "不存在");
		return r;
	}

	static Shop.Item item(Shop shop, String no) throws Refused {
		Shop.Item i = shop.item(no);
		if (i == null)
			throw new Refused("项目" + no + "不存在");
		return i;
	}

	/** The key card sent, or null when keys are off or none was sent; busy in another room: refused. */
	static Shop.KeyCard key(Shop shop, JSONObject req, String roomNo) throws Refused {
		String no = req.optString("KeyCardNo", "");
		if (!shop.keysOn() || no.isEmpty() || no.equals("000"))
			return null;
		Shop.KeyCard k = shop.keyCard(no);
		if (k == null)
			throw new Refused("手牌" + no + "不存在");
		if (k.state == Shop.K_BUSY && !k.roomNo.equals(roomNo))
			throw new Refused("手牌" + no + "已在" + k.roomNo + "房使用");
		return k;
	}

	/** The tech's clock in that room (arranged or running). */
	static Shop.Clock clockIn(Shop.Staff f, String roomNo, boolean running) throws Refused {
		Shop.Clock k = f.clock;
		if (k == null || running && k.start == 0)
			throw new Refused(f.id + "号技师当前没有" + (running ? "上钟" : "钟"));
		if (!roomNo.isEmpty() && !k.roomNo.equals(roomNo))
			throw new Refused(f.id + "号技师不在" + roomNo + "房,在" + k.roomNo + "房");
		return k;
	}

	// ---- state changes

	/** Starts a clock: the tech busy in its room, the room used, the key card issued. */
	static void start(Shop shop, Shop.Staff f, Shop.Clock k, int kind, Shop.KeyCard key) {
		k.start = shop.now();
		k.kind = kind;
		if (key != null)
			k.keyCardNo = key.id;
		if (!shop.clocks.contains(k))
			shop.clocks.add(k);
		f.clock = k;
		f.state = kind;
		f.roomNo = k.roomNo;
		f.clocksToday++;
		if (kind == Shop.APPOINT)
			f.appointToday++;
		Shop.Room r = shop.room(k.roomNo);
		r.state = Shop.R_USED;
		if (r.openedAt == 0)
			r.openedAt = k.start;
		issue(shop, key, k.roomNo);
	}

	static void issue(Shop shop, Shop.KeyCard key, String roomNo) {
		if (key != null && key.state != Shop.K_BUSY) {
			key.state = Shop.K_BUSY;
			key.beginTime = Shop.timeText(shop.now());
		}
		if (key != null)
			key.roomNo = roomNo;
	}

	/** A room whose last clock left: to be cleaned. */
	static void left(Shop shop, Shop.Room r) {
		if (shop.clocksIn(r.id).isEmpty() && (r.state == Shop.R_USED || r.state == Shop.R_WAIT))
			r.state = Shop.R_CLEAN;
	}

	static String itemText(Shop.Item i) {
		return i.name + "(" + i.time + "分钟)";
	}

	// ---- commands

	/** Cmd 102: an arranged clock in that room starts, or a free tech starts a new one. */
	static String onClock(Shop shop, JSONObject req) throws Exception {
		Shop.Staff f = tech(shop, req);
		String roomNo = req.optString("RoomNo", "");
		room(shop, roomNo);
		Shop.Item item = item(shop, req.optString("ItemNo", ""));
		Shop.KeyCard key = key(shop, req, roomNo);
		Shop.Clock k = f.clock;
		if (k != null && k.start != 0)
			throw new Refused(f.id + "号技师正在" + k.roomNo + "房上钟");
		if (k != null && !k.roomNo.equals(roomNo))
			throw new Refused(f.id + "号技师已预排在" + k.roomNo + "房");
		if (k == null && f.state != Shop.FREE && f.state != Shop.BOOKED)
			throw new Refused(f.id + "号技师不在空闲状态,不能上钟");
		String type = req.optString("TechType", "");
		int kind = Shop.TURN;
		if (k == null) {
			List<Shop.Staff> queue = shop.queue(type.isEmpty() ? item.techType : type);
			kind = !queue.isEmpty() && queue.get(0) == f ? Shop.TURN : Shop.APPOINT;
			k = new Shop.Clock();
			k.id = shop.nextId();
			k.techNo = f.id;
			k.roomNo = roomNo;
		}
		k.itemId = item.id;
		k.techType = type.isEmpty() ? item.techType : type;
		k.minutes = item.time;
		k.price = item.price;
		k.saler = req.optString("Saler", "");
		start(shop, f, k, kind, key);
		shop.log(k.saler, "上钟", f.id + "号技师在" + roomNo + "房上钟," + itemText(item), roomNo, 102);
		return f.id + "号技师在" + roomNo + "房上钟成功," + (kind == Shop.APPOINT ? "点钟" : "轮钟") + "," + itemText(item);
	}

	/** Cmd 132: every tech arranged in the room goes on clock. */
	static String oneKeyOnClock(Shop shop, JSONObject req) throws Exception {
		String roomNo = req.optString("RoomNo", "");
		room(shop, roomNo);
		Shop.KeyCard key = key(shop, req, roomNo);
		List<String> techs = new ArrayList<String>();
		for (Shop.Clock k : shop.clocksIn(roomNo)) {
			if (k.start != 0)
				continue;
			if (!req.optString("Saler", "").isEmpty())
				k.saler = req.optString("Saler");
			start(shop, shop.staff(k.techNo), k, Shop.TURN, key);
			techs.add(k.techNo);
		}
		if (techs.isEmpty())
			throw new Refused(roomNo + "房没有预排的技师");
		String t = String.join(",", techs);
		shop.log(req.optString("Saler", ""), "一键上钟", roomNo + "房技师" + t + "上钟", roomNo, 132);
		return roomNo + "房一键上钟成功,技师" + t;
	}

	/** Cmd 103: the tech's running clock in that room ends; the tech is free, last in turn. */
	static String offClock(Shop shop, JSONObject req) throws Exception {
		Shop.Staff f = tech(shop, req);
		String roomNo = req.optString("RoomNo", "");
		Shop.Room r = room(shop, roomNo);
		Shop.Clock k = clockIn(f, roomNo, true);
		k.active = false;
		k.end = shop.now();
		f.clock = null;
		f.state = Shop.FREE;
		f.roomNo = "";
		f.isStay = 0;
		shop.toBack(f);
		left(shop, r);
		shop.log("", "下钟", f.id + "号技师在" + roomNo + "房下钟", roomNo, 103);
		String rent = rent(shop, f);
		return f.id + "号技师在" + roomNo + "房下钟成功" + (rent == null ? "" : ",已安排到" + rent + "房");
	}

	/** A tech just off clock goes to the oldest rent-room demand (141) it fits; the room, or null. */
	static String rent(Shop shop, Shop.Staff f) {
		for (Shop.RentDemand d : shop.rents) {
			if (!d.techType.isEmpty() && !f.techTypes.contains(d.techType))
				continue;
			if (d.allCnt > 0)
				d.allCnt--;
			else if (f.gender == 1 && d.manCnt > 0)
				d.manCnt--;
			else if (f.gender == 0 && d.womanCnt > 0)
				d.womanCnt--;
			else
				continue;
			if (d.allCnt + d.manCnt + d.womanCnt == 0)
				shop.rents.remove(d);
			Shop.Item item = shop.item(d.itemId);
			shop.plan(f, d.roomNo, item == null ? d.itemId : item.id,
					d.techType.isEmpty() && item != null ? item.techType : d.techType, item == null ? 0 : item.time, d.saler);
			Shop.Room r = shop.room(d.roomNo);
			if (r != null && (r.state == Shop.R_FREE || r.state == Shop.R_CLEAN))
				r.state = Shop.R_WAIT;
			return d.roomNo;
		}
		return null;
	}

	/** Cmd 127: the room asks to pay: its key cards are checked out. */
	static String checkoutNotice(Shop shop, JSONObject req) throws Exception {
		String roomNo = req.optString("RoomNo", "");
		Shop.Room r = room(shop, roomNo);
		if (r.state != Shop.R_USED && shop.clocksIn(roomNo).isEmpty())
			throw new Refused(roomNo + "房没有消费,无需买单");
		for (Shop.KeyCard k : shop.keyCards)
			if (k.state == Shop.K_BUSY && k.roomNo.equals(roomNo))
				k.state = Shop.K_OUT;
		shop.log("", "买单通知", roomNo + "房通知买单", roomNo, 127);
		return roomNo + "房买单通知已发送";
	}

	/** Cmd 104: the running clock gets Item.Time × ItemCnt more minutes (stay-over). */
	static String addClock(Shop shop, JSONObject req) throws Exception {
		Shop.Staff f = tech(shop, req);
		String roomNo = req.optString("RoomNo", "");
		room(shop, roomNo);
		Shop.Item item = item(shop, req.optString("ItemNo", ""));
		Shop.KeyCard key = key(shop, req, roomNo);
		Shop.Clock k = clockIn(f, roomNo, true);
		int n = req.optInt("ItemCnt", 1);
		if (n <= 0)
			throw new Refused("加钟数量" + n + "错误");
		k.minutes += item.time * n;
		k.price += item.price * n;
		k.warned = k.endPushed = false;
		if (!req.optString("Saler", "").isEmpty())
			k.saler = req.optString("Saler");
		f.isStay = 2;
		issue(shop, key, roomNo);
		shop.log(k.saler, "加钟", f.id + "号技师加钟" + itemText(item) + "×" + n, roomNo, 104);
		return f.id + "号技师加钟成功," + itemText(item) + "×" + n + ",剩余" + shop.remain(k) + "分钟";
	}

	/** Cmd 106: the tech's clock gets another item and type; its length becomes the item's. */
	static String changeItem(Shop shop, JSONObject req) throws Exception {
		Shop.Staff f = tech(shop, req);
		String roomNo = req.optString("RoomNo", "");
		room(shop, roomNo);
		Shop.Item item = item(shop, req.optString("ItemNo", ""));
		Shop.Clock k = clockIn(f, roomNo, false);
		String type = req.optString("TechType", "");
		k.itemId = item.id;
		k.techType = type.isEmpty() ? item.techType : type;
		k.minutes = item.time;
		k.price = item.price;
		shop.log("", "换项目", f.id + "号技师换为" + itemText(item), roomNo, 106);
		return f.id + "号技师换项目成功," + itemText(item) + ",剩余" + shop.remain(k) + "分钟";
	}

	/** Cmd 109: the techs sent (or every tech of OldRoomNo) move to RoomNo with their clocks. */
	static String changeRoom(Shop shop, JSONObject req) throws Exception {
		String roomNo = req.optString("RoomNo", ""), oldNo = req.optString("OldRoomNo", "");
		String techNo = ShopServer.techNo(req);
		Shop.Room to = room(shop, roomNo);
		List<Shop.Clock> moving = new ArrayList<Shop.Clock>();
		if (techNo.isEmpty()) {
			if (oldNo.isEmpty())
				throw new Refused("请输入技师或原房号");
			room(shop, oldNo);
			moving.addAll(shop.clocksIn(oldNo));
			if (moving.isEmpty())
				throw new Refused(oldNo + "房没有技师");
		} else {
			for (String no : techNo.split(",")) {
				if (no.isEmpty())
					continue;
				Shop.Staff f = tech(shop, new JSONObject().put("TechNo", no));
				moving.add(clockIn(f, oldNo, false));
			}
		}
		List<String> techs = new ArrayList<String>();
		List<Shop.Room> from = new ArrayList<Shop.Room>();
		for (Shop.Clock k : moving) {
			if (k.roomNo.equals(roomNo))
				throw new Refused(k.techNo + "号技师已在" + roomNo + "房");
			from.add(shop.room(k.roomNo));
			k.roomNo = roomNo;
			shop.staff(k.techNo).roomNo = roomNo;
			Shop.KeyCard key = shop.keyCard(k.keyCardNo);
			if (key != null && key.state == Shop.K_BUSY)
				key.roomNo = roomNo;
			techs.add(k.techNo);
			if (k.start != 0)
				to.state = Shop.R_USED;
			else if (to.state == Shop.R_FREE)
				to.state = Shop.R_WAIT;
		}
		if (to.openedAt == 0)
			to.openedAt = shop.now();
		for (Shop.Room r : from)
			left(shop, r);
		String t = String.join(",", techs);
		shop.log(req.optString("LoginUser", ""), "换房", "技师" + t + "换到" + roomNo + "房", roomNo, 109);
		return "技师" + t + "已换到" + roomNo + "房";
	}

	/** Cmd 110: a service call from the room (L2 Id or typed text), noticed to the room's pads. */
	static String callService(Shop shop, JSONObject req) throws Exception {
		String roomNo = req.optString("RoomNo", ""), no = req.optString("ServiceNo", "");
		room(shop, roomNo);
		if (no.isEmpty())
			throw new Refused("请选择服务内容");
		String name = shop.genParamValue("L2", no);
		if (name.isEmpty())
			name = no;
		shop.log("", "呼叫服务", roomNo + "房呼叫服务:" + name, roomNo, 110);
		return roomNo + "房呼叫服务(" + name + ")已通知";
	}

	/** Parses GoodsArray; every GoodsNo must be known and every count above 0. */
	static List<Object[]> goodsRows(Shop shop, JSONArray a, boolean flagged, String none) throws Refused {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Shop.Goods g = shop.goods(o.optString("GoodsNo", ""));
			if (g == null)
				throw new Refused("商品" + o.optString("GoodsNo", "") + "不存在");
			double n = o.optDouble("GoodsCnt", 0);
			if (n <= 0)
				throw new Refused(g.name + "数量" + o.opt("GoodsCnt") + "错误");
			rows.add(new Object[] { g, n, flagged && o.optString("Flag", "1").equals("0") });
		}
		if (rows.isEmpty())
			throw new Refused(none);
		return rows;
	}

	/** A goods line for the saler and room, with its water-bar order. */
	static Shop.GoodsLine sell(Shop shop, String saler, String roomNo, Shop.Goods g, double n, Shop.KeyCard key) {
		Shop.GoodsLine l = new Shop.GoodsLine();
		l.id = shop.nextId();
		l.time = shop.now();
		l.saler = saler;
		l.roomNo = roomNo;
		l.goodsId = g.id;
		if (key != null)
			l.keyCardNo = key.id;
		l.qty = n;
		l.price = g.price;
		shop.goodsLines.add(l);
		Shop.WaterOrder w = new Shop.WaterOrder();
		w.id = shop.nextId();
		w.time = l.time;
		w.roomNo = roomNo;
		w.goodsId = g.id;
		w.keyCardNo = l.keyCardNo;
		w.staff = saler;
		w.count = (int) n;
		w.lineId = l.id;
		shop.waterOrders.add(w);
		return l;
	}

	static String count(double n) {
		return n == (int) n ? String.valueOf((int) n) : String.valueOf(n);
	}

	/** Cmd 119: goods bought by the zike for the room: glm24 lines, water-bar orders, a "B" event. */
	static String buyGoods(Shop shop, JSONObject req) throws Exception {
		Shop.Staff f = saler(shop, req);
		String roomNo = req.optString("RoomNo", "");
		room(shop, roomNo);
		Shop.KeyCard key = key(shop, req, roomNo);
		List<Object[]> rows = goodsRows(shop, req.optJSONArray("GoodsArray"), false, "没有商品");
		StringBuilder s = new StringBuilder();
		for (Object[] row : rows) {
			Shop.Goods g = (Shop.Goods) row[0];
			sell(shop, f.id, roomNo, g, (Double) row[1], key);
			s.append(s.length() == 0 ? "" : ",").append(g.name).append("×").append(count((Double) row[1]));
		}
		issue(shop, key, roomNo);
		shop.beEvents.add(new Shop.BeEvent("B", roomNo));
		shop.log(req.optString("LoginUser", ""), "买品", f.id + "号为" + roomNo + "房点" + s, roomNo, 119);
		return roomNo + "房买品成功:" + s;
	}

	/**
	 * Cmd 129: ResultGoodsArray applied to the zike's open goods in the room: Flag "0" returns that many
	 * (lines and water-bar orders reduced, closed at 0), Flag "1" or none adds; an "E" event.
	 */
	static String exchangeGoods(Shop shop, JSONObject req) throws Exception {
		Shop.Staff f = saler(shop, req);
		String roomNo = req.optString("RoomNo", "");
		room(shop, roomNo);
		Shop.KeyCard key = key(shop, req, roomNo);
		List<Object[]> rows = goodsRows(shop, req.optJSONArray("ResultGoodsArray"), true, "商品没有变化");
		for (Object[] row : rows) {
			if (!(Boolean) row[2])
				continue;
			double open = 0;
			for (Shop.GoodsLine l : shop.goodsLines)
				if (l.state == 0 && l.saler.equals(f.id) && l.roomNo.equals(roomNo) && l.goodsId.equals(((Shop.Goods) row[0]).id))
					open += l.qty;
			if (open < (Double) row[1])
				throw new Refused(((Shop.Goods) row[0]).name + "只点了" + count(open) + ",不能退" + count((Double) row[1]));
		}
		StringBuilder s = new StringBuilder();
		for (Object[] row : rows) {
			Shop.Goods g = (Shop.Goods) row[0];
			double n = (Double) row[1];
			s.append(s.length() == 0 ? "" : ",").append((Boolean) row[2] ? "退" : "增").append(g.name).append("×").append(count(n));
			if (!(Boolean) row[2]) {
				sell(shop, f.id, roomNo, g, n, key);
				continue;
			}
			for (Shop.GoodsLine l : shop.goodsLines) {
				if (n <= 0 || l.state != 0 || !l.saler.equals(f.id) || !l.roomNo.equals(roomNo) || !l.goodsId.equals(g.id))
					continue;
				double d = Math.min(n, l.qty);
				l.qty -= d;
				n -= d;
				if (l.qty <= 0)
					l.state = 1;
				for (Shop.WaterOrder w : shop.waterOrders)
					if (w.lineId == l.id) {
						w.count = (int) l.qty;
						if (l.qty <= 0)
							w.status = 2;
					}
			}
		}
		shop.beEvents.add(new Shop.BeEvent("E", roomNo));
		shop.log(req.optString("LoginUser", ""), "退换商品", f.id + "号在" + roomNo + "房" + s, roomNo, 129);
		return roomNo + "房退换商品成功:" + s;
	}
}
