// A stand-in for the shop's front-desk server (which can't be had), for running and testing the app:
// the admin-tab commands (arrange, booking, change tech, rooms, exit clock, notice). Each reply is
// computed from the request and the Shop's state, and changes that state.
package stubs;

import static stubs.ShopServer.reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminCommands {
	static final String[] STATES = { "下班", "点钟", "轮钟", "预排", "空闲", "加班轮", "请假", "停牌", "已预约" };

	/** Rotation counts, most specific first: request key, gender (-1 any), grade (0 any), 101 shortfall key, 134 hint key. */
	static final Object[][] COUNTS = { { "ManSCnt", 1, 3, "男高缺", "nManS" }, { "ManMCnt", 1, 2, "男中缺", "nManM" },
			{ "ManJCnt", 1, 1, "男标缺", "nManJ" }, { "WomanSCnt", 0, 3, "女高缺", "nWomanS" },
			{ "WomanMCnt", 0, 2, "女中缺", "nWomanM" }, { "WomanJCnt", 0, 1, "女标缺", "nWomanJ" },
			{ "SeniorCnt", -1, 3, "高缺", "nSAll" }, { "MiddleCnt", -1, 2, "中缺", "nMAll" },
			{ "JuniorCnt", -1, 1, "初缺", "nJAll" }, { "ManCnt", 1, 0, "男缺", "nManAll" },
			{ "WomanCnt", 0, 0, "女缺", "nWomanAll" }, { "AllCnt", -1, 0, "全缺", "nAll" } };

	static void register(ShopServer s) {
		Shop shop = s.shop;
		s.register(101, (c, req) -> arrange(shop, c, req));
		s.register(134, (c, req) -> {
			JSONObject m = new JSONObject();
			for (Object[] k : COUNTS) {
				int n = 0;
				for (Shop.Staff f : shop.queue(req.optString("TechType", "")))
					n += fits(f, k) ? 1 : 0;
				m.put((String) k[4], n);
			}
			return reply(1, body(m));
		});
		s.register(105, (c, req) -> {
			String why = checkBooking(shop, req);
			if (why != null)
				return reply(0, why);
			Shop.Booking b = new Shop.Booking();
			b.id = shop.nextId();
			b.created = shop.now();
			shop.bookings.add(b);
			setBooking(shop, b, req);
			return ok(shop, c, req, 105, "预约", "预约成功,单号" + b.id + "," + b.roomNo + "房,"
					+ b.fromTime.substring(4, 6) + "-" + b.fromTime.substring(6, 8) + " " + b.fromTime.substring(8, 10)
					+ ":" + b.fromTime.substring(10, 12));
		});
		s.register(125, (c, req) -> {
			Shop.Booking b = booking(shop, req.optString("Glu01i"));
			String why = b == null ? "预约单" + req.optString("Glu01i") + "不存在" : checkBooking(shop, req);
			if (why != null)
				return reply(0, why);
			setBooking(shop, b, req);
			return ok(shop, c, req, 125, "修改预约", "预约单" + b.id + "已保存");
		});
		s.register(123, (c, req) -> {
			Shop.Booking b = booking(shop, req.optString("Glu01i"));
			if (b == null)
				return reply(0, "预约单" + req.optString("Glu01i") + "不存在");
			shop.bookings.remove(b);
			markBooked(shop);
			return ok(shop, c, req, 123, "取消预约", "预约单" + b.id + "已取消");
		});
		s.register(107, (c, req) -> changeTech(shop, c, req));
		s.register(111, (c, req) -> {
			Shop.Room r = TechCommands.room(shop, req.optString("RoomNo"));
			if (r.state == Shop.R_USED || r.state == Shop.R_CLEAN)
				return reply(0, r.id + "房" + (r.state == Shop.R_USED ? "已开房" : "正在打扫") + ",不能开房");
			r.state = Shop.R_USED;
			r.openedAt = shop.now();
			return ok(shop, c, req, 111, "开房", r.id + "房开房成功");
		});
		s.register(124, (c, req) -> {
			Shop.Room r = TechCommands.room(shop, req.optString("RoomNo"));
			if (shop.useBed(r.id) > 0)
				return reply(0, r.id + "房有技师上钟,不能解锁");
			if (r.state == Shop.R_FREE)
				return reply(0, r.id + "房为空闲,无需解锁");
			for (Shop.Clock k : shop.clocksIn(r.id))
				endClock(shop, k);
			r.state = Shop.R_FREE;
			r.openedAt = 0;
			markBooked(shop);
			return ok(shop, c, req, 124, "解锁房号", r.id + "房已解锁");
		});
		s.register(112, (c, req) -> {
			Shop.Room r = TechCommands.room(shop, req.optString("RoomNo"));
			if (r.state != Shop.R_CLEAN)
				return reply(0, r.id + "房不需要打扫(" + new String[] { "", "空闲", "使用中", "待打扫", "预约", "等待" }[r.state] + ")");
			r.state = Shop.R_FREE;
			r.openedAt = 0;
			markBooked(shop);
			return ok(shop, c, req, 112, "打扫房间", r.id + "房打扫完毕");
		});
		// Item Ids of the tech's clocks, else the items of its types; "" (read as "no filter") for an unknown tech.
		s.register(126, (c, req) -> {
			Shop.Staff f = shop.tech(req.optString("TechNo"));
			if (f == null)
				return reply(0, "");
			List<String> ids = new ArrayList<String>();
			for (Shop.Clock k : shop.clocks)
				if (k.active && k.techNo.equals(f.id) && !ids.contains(k.itemId))
					ids.add(k.itemId);
			if (ids.isEmpty())
				for (Shop.Item i : shop.items)
					if (f.techTypes.contains(i.techType))
						ids.add(i.id);
			return reply(1, String.join(",", ids));
		});
		s.register(121, (c, req) -> {
			String no = ShopServer.techNo(req);
			Shop.Staff f = shop.tech(no);
			if (f == null)
				return reply(0, "技师" + no + "不存在");
			Shop.Item item = shop.item(req.optString("ItemNo"));
			if (!req.optString("ItemNo").isEmpty() && item == null)
				return reply(0, "项目" + req.optString("ItemNo") + "不存在");
			Shop.Clock clock = null;
			for (Shop.Clock k : shop.clocks)
				if (k.active && k.techNo.equals(f.id) && (item == null || k.itemId.equals(item.id)))
					clock = k;
			if (clock == null)
				return reply(0, f.id + "号技师当前没有" + (item == null ? "" : item.name) + "钟");
			endClock(shop, clock);
			return ok(shop, c, req, 121, "退钟", f.id + "号技师退钟成功," + clock.roomNo + "房");
		});
		s.register(133, (c, req) -> {
			String group = req.optString("CallType");
			if (!req.optString("Saler").equals("5000"))
				return reply(0, "不支持的通知内容" + req.optString("Saler"));
			if (!group.isEmpty() && shop.genParamValue("B4", group).isEmpty())
				return reply(0, "房间分类" + group + "不存在");
			List<String> rooms = split(req.optString("RoomNo"));
			for (String r : rooms)
				TechCommands.room(shop, r);
			if (rooms.isEmpty())
				for (Shop.Room r : shop.rooms)
					if (r.groupId.equals(group))
						rooms.add(r.id);
			if (rooms.isEmpty())
				return reply(0, "没有要通知的房间");
			for (String r : rooms)
				shop.queueNotice(r);
			return ok(shop, c, req, 133, "通知", "已向" + String.join(",", rooms) + "房发送紧急通知");
		});
	}

	/**
	 * Cmd 101: the appointed and selected techs, then the counts from the rotation of TechType (gender and
	 * grade), all or nothing. A refusal names what is short as the body Arrange.arrangeDismiss reads:
	 * "点":[{tech,result}],"选":[...],"轮":[{"女缺":1,...}].
	 */
	static JSONObject arrange(Shop shop, ShopServer.Conn c, JSONObject req) throws Exception {
		String roomNo = req.optString("RoomNo"), type = req.optString("TechType"), itemNo = req.optString("ItemNo");
		Shop.Room room = TechCommands.room(shop, roomNo);
		Shop.Item item = shop.item(itemNo);
		if (shop.genParamValue("R2", type).isEmpty())
			return reply(0, "技师类别" + type + "不存在");
		if (!itemNo.isEmpty() && item == null)
			return reply(0, "项目" + itemNo + "不存在");
		List<Shop.Staff> picked = new ArrayList<Shop.Staff>();
		JSONArray appoint = named(shop, req.optString("AppointTech"), picked);
		JSONArray select = named(shop, req.optString("SelectTech"), picked);
		List<Shop.Staff> free = shop.queue(type);
		free.removeAll(picked);
		JSONObject missing = new JSONObject();
		for (Object[] k : COUNTS) {
			int n = take(free, k, req.optInt((String) k[0], 0), picked);
			if (n > 0)
				missing.put((String) k[3], n);
		}
		if (appoint.length() > 0 || select.length() > 0 || missing.length() > 0)
			return reply(0, body(new JSONObject().put("点", appoint).put("选", select)
					.put("轮", missing.length() == 0 ? new JSONArray() : new JSONArray().put(missing))));
		if (picked.isEmpty())
			return reply(0, "没有要安排的技师");
		List<String> ids = new ArrayList<String>();
		for (Shop.Staff f : picked) {
			shop.plan(f, roomNo, item == null ? "" : item.id, type, item == null ? 0 : item.time, req.optString("Saler"));
			ids.add(f.id);
		}
		if (room.state != Shop.R_USED)
			room.state = Shop.R_WAIT;
		return ok(shop, c, req, 101, "排钟", "排钟成功," + roomNo + "房:" + String.join(",", ids));
	}

	/** Cmd 107: each old tech's clock goes to a new tech, then to techs of TechType from the rotation. */
	static JSONObject changeTech(Shop shop, ShopServer.Conn c, JSONObject req) throws Exception {
		String type = req.optString("TechType");
		if (shop.genParamValue("R2", type).isEmpty())
			return reply(0, "技师类别" + type + "不存在");
		List<Shop.Staff> olds = new ArrayList<Shop.Staff>(), news = new ArrayList<Shop.Staff>();
		for (String t : split(req.optString("OldTechNo"))) {
			Shop.Staff f = shop.tech(t);
			if (f == null || f.clock == null)
				return reply(0, f == null ? "技师" + t + "不存在" : t + "号技师当前没有钟");
			olds.add(f);
		}
		JSONArray refused = named(shop, req.optString("NewTechNo"), news);
		if (refused.length() > 0)
			return reply(0, refused.getJSONObject(0).getString("result"));
		List<Shop.Staff> free = shop.queue(type);
		free.removeAll(news);
		for (Object[] k : COUNTS) {
			int n = take(free, k, req.optInt((String) k[0], 0), news);
			if (n > 0)
				return reply(0, "空闲的" + shop.genParamValue("R2", type) + "不足," + k[3] + n + "位");
		}
		if (olds.isEmpty() || olds.size() != news.size())
			return reply(0, "原技师" + olds.size() + "位,新技师" + news.size() + "位,数量不一致");
		List<String> done = new ArrayList<String>();
		for (int i = 0; i < olds.size(); i++) {
			Shop.Staff o = olds.get(i), n = news.get(i);
			n.clock = o.clock;
			n.clock.techNo = n.id;
			n.state = o.state;
			n.roomNo = o.roomNo;
			o.clock = null;
			o.state = Shop.FREE;
			o.roomNo = "";
			done.add(o.id + "号→" + n.id + "号");
		}
		return ok(shop, c, req, 107, "换技师", "换技师成功:" + String.join(",", done));
	}

	/** Appends the named techs that are free to picked; answers {tech, result} for each that is not. */
	static JSONArray named(Shop shop, String list, List<Shop.Staff> picked) throws Exception {
		JSONArray a = new JSONArray();
		for (String t : split(list)) {
			Shop.Staff f = shop.tech(t);
			String why = f == null ? "技师" + t + "不存在" : picked.contains(f) ? t + "号重复" : busy(f);
			if (why == null)
				picked.add(f);
			else
				a.put(new JSONObject().put("tech", t).put("result", why));
		}
		return a;
	}

	/** null when free; else why not, with "已安排" / "下钟时间" as Arrange.arrangeDismiss reads them. */
	static String busy(Shop.Staff f) {
		if (f.state == Shop.FREE)
			return null;
		if (f.state == Shop.PLAN)
			return f.id + "号已安排在" + f.roomNo + "房";
		if (f.clock != null && f.clock.start != 0)
			return f.id + "号已安排在" + f.roomNo + "房上钟,下钟时间"
					+ new SimpleDateFormat("HH:mm").format(new Date(f.clock.start + f.clock.minutes * 60000L));
		return f.id + "号" + STATES[f.state] + ",不能安排";
	}

	/** A staff member matches a COUNTS row: grade 1 初/标 (level ≤ 6), 2 中 (7-8), 3 高 (> 8). */
	static boolean fits(Shop.Staff f, Object[] k) {
		int gender = (Integer) k[1], grade = (Integer) k[2];
		return (gender < 0 || f.gender == gender) && (grade == 0 || grade == (f.level > 8 ? 3 : f.level > 6 ? 2 : 1));
	}

	/** Moves up to n techs of free that fit a COUNTS row to picked, in turn order; returns how many are missing. */
	static int take(List<Shop.Staff> free, Object[] k, int n, List<Shop.Staff> picked) {
		for (Iterator<Shop.Staff> it = free.iterator(); n > 0 && it.hasNext();) {
			Shop.Staff f = it.next();
			if (fits(f, k)) {
				picked.add(f);
				it.remove();
				n--;
			}
		}
		return n;
	}

	/** Ends an arranged or running clock: the tech is free again (same place in the rotation), the room empty. */
	static void endClock(Shop shop, Shop.Clock k) {
		k.active = false;
		k.end = shop.now();
		Shop.Staff f = shop.staff(k.techNo);
		if (f != null && f.clock == k) {
			f.clock = null;
			f.state = Shop.FREE;
			f.roomNo = "";
		}
		Shop.Room r = shop.room(k.roomNo);
		if (r != null && r.state == Shop.R_WAIT && shop.clocksIn(r.id).isEmpty())
			r.state = Shop.R_FREE;
	}

	static String checkBooking(Shop shop, JSONObject req) {
		String room = req.optString("RoomNo"), type = req.optString("TechType"), item = req.optString("ItemNo");
		String from = req.optString("FromTime");
		if (shop.room(room) == null)
			return "房间" + room + "不存在";
		if (shop.genParamValue("R2", type).isEmpty())
			return "技师类别" + type + "不存在";
		if (!item.isEmpty() && shop.item(item) == null)
			return "项目" + item + "不存在";
		if (!from.matches("\\d{14}"))
			return "预约时间" + from + "不正确";
		for (String t : split(req.optString("AppointTech") + "," + req.optString("SelectTech")))
			if (shop.tech(t) == null)
				return "技师" + t + "不存在";
		return null;
	}

	/** Booking fields from a 105/125 request (tech lists kept '.'-separated, as 207 gives them). */
	static void setBooking(Shop shop, Shop.Booking b, JSONObject req) {
		b.fromTime = req.optString("FromTime");
		b.roomNo = req.optString("RoomNo");
		b.techType = req.optString("TechType");
		b.itemNo = req.optString("ItemNo");
		b.appointTechs = String.join(".", split(req.optString("AppointTech")));
		b.selectTechs = String.join(".", split(req.optString("SelectTech")));
		b.allCnt = req.optInt("AllCnt");
		b.manCnt = req.optInt("ManCnt");
		b.womanCnt = req.optInt("WomanCnt");
		b.name = req.optString("CustomerName");
		b.phone = req.optString("CustomerPhone");
		markBooked(shop);
	}

	/** OtherState 1 for the techs a booking appoints, room state 4 for free rooms with a booking (and back). */
	static void markBooked(Shop shop) {
		List<String> techs = new ArrayList<String>(), rooms = new ArrayList<String>();
		for (Shop.Booking b : shop.bookings) {
			techs.addAll(split(b.appointTechs.replace('.', ',')));
			rooms.add(b.roomNo);
		}
		for (Shop.Staff f : shop.staff)
			if (techs.contains(f.id) || f.otherState == 1)
				f.otherState = techs.contains(f.id) ? 1 : 0;
		for (Shop.Room r : shop.rooms)
			if (r.state == Shop.R_FREE || r.state == Shop.R_BOOK)
				r.state = rooms.contains(r.id) ? Shop.R_BOOK : Shop.R_FREE;
	}

	static Shop.Booking booking(Shop shop, String id) {
		for (Shop.Booking b : shop.bookings)
			if (String.valueOf(b.id).equals(id))
				return b;
		return null;
	}

	/** The non-empty, trimmed entries of a comma list. */
	static List<String> split(String list) {
		List<String> l = new ArrayList<String>();
		for (String t : list.split(","))
			if (!t.trim().isEmpty())
				l.add(t.trim());
		return l;
	}

	/** A JSON object's text without its braces (how 101 and 134 carry objects in Message). */
	static String body(JSONObject o) {
		String s = o.toString();
		return s.substring(1, s.length() - 1);
	}

	/** Logs a done write command in the pad history and answers Ret 1 with the message. */
	static JSONObject ok(Shop shop, ShopServer.Conn c, JSONObject req, int cmd, String header, String msg) throws Exception {
		String user = req.optString("LoginUser", req.optString("Saler", ""));
		shop.log(user, header, msg, c.roomNo, cmd);
		return reply(1, msg);
	}
}
