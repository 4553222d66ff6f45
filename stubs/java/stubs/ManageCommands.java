// A stand-in for the shop's front-desk server (which can't be had), for running and testing the app:
// the manage tab's commands: merge rooms (138, 139), reward (140), rent room (141, 142) and water-bar
// delivery (143). Their lists (211-215) are computed by ShopServer.basicList from the same state.
package stubs;

import static stubs.ShopServer.reply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ManageCommands {
	private final Shop shop;

	private ManageCommands(Shop shop) { this.shop = shop; }

	static void register(ShopServer s) {
		ManageCommands m = new ManageCommands(s.shop);
		s.register(138, m::merge);
		s.register(139, m::merged);
		s.register(140, m::reward);
		s.register(141, m::rent);
		s.register(142, m::cancelRent);
		s.register(143, m::waterBar);
	}

	/** Who did it, for the pad history: LoginUser, else Saler, else UserId. */
	private static String user(JSONObject req) {
		String u = req.optString("LoginUser", "");
		if (u.isEmpty())
			u = req.optString("Saler", "");
		return u.isEmpty() ? req.optString("UserId", "") : u;
	}

	/** Cmd 138: the rooms of RoomsArray (first = main room, all in use) become one merge group. */
	private JSONObject merge(ShopServer.Conn c, JSONObject req) throws Exception {
		JSONArray a = req.optJSONArray("RoomsArray");
		List<String> group = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			String no = a.getJSONObject(i).optString("RoomNo", "");
			Shop.Room r = TechCommands.room(shop, no);
			if (r.state != Shop.R_USED && r.state != Shop.R_WAIT)
				return reply(0, no + "房没有消费");
			if (!group.contains(no))
				group.add(no);
		}
		if (group.size() < 2)
			return reply(0, "请至少选择两个房间合房");
		for (List<String> g : shop.mergeGroups)
			g.removeAll(group);
		shop.mergeGroups.removeIf(g -> g.size() < 2);
		shop.mergeGroups.add(group);
		String rooms = String.join(",", group);
		shop.log(user(req), "合房", rooms + "合房,主房" + group.get(0), c.roomNo, 138);
		return reply(1, rooms + "合房成功");
	}

	/** Cmd 139: the rooms merged with RoomNo, main room first, each followed by a comma ("" when none). */
	private JSONObject merged(ShopServer.Conn c, JSONObject req) throws Exception {
		String no = req.optString("RoomNo", "");
		TechCommands.room(shop, no);
		StringBuilder s = new StringBuilder();
		List<String> g = shop.mergeGroup(no);
		if (g != null)
			for (String r : g)
				s.append(r).append(',');
		return reply(1, s.toString());
	}

	/** Cmd 140: a reward clock for a tech in one of his types, counted in his clocks of the day (212 glz05i). */
	private JSONObject reward(ShopServer.Conn c, JSONObject req) throws Exception {
		String no = ShopServer.techNo(req);
		String type = req.optString("TechType", "");
		Shop.Staff f = shop.tech(no);
		if (f == null)
			return reply(0, "技师" + no + "不存在");
		if (!f.techTypes.contains(type))
			return reply(0, f.id + "号技师没有" + type + "类别");
		f.clocksToday++;
		shop.log(user(req), "赏钟", f.id + "号技师赏钟,类别" + type, c.roomNo, 140);
		return reply(1, f.id + "号技师" + f.name + "赏钟成功");
	}

	/** Cmd 141: a rent-room demand (214) waiting for techs; a free room waits for them (301 State 5). */
	private JSONObject rent(ShopServer.Conn c, JSONObject req) throws Exception {
		String no = req.optString("RoomNo", ""), type = req.optString("TechType", "");
		int all = req.optInt("AllCnt", 0), man = req.optInt("ManCnt", 0), woman = req.optInt("WomanCnt", 0);
		Shop.Room r = TechCommands.room(shop, no);
		Shop.Item it = shop.item(req.optString("ItemNo", ""));
		if (it == null)
			return reply(0, "项目" + req.optString("ItemNo", "") + "不存在");
		if (shop.genParamValue("R2", type).isEmpty())
			return reply(0, "技师类别" + type + "不存在");
		if (all + man + woman <= 0)
			return reply(0, "请输入技师人数");
		Shop.RentDemand d = new Shop.RentDemand();
		d.id = shop.nextId();
		d.time = shop.now();
		d.roomNo = no;
		d.itemId = it.id;
		d.techType = type;
		d.saler = req.optString("Saler", "");
		d.allCnt = all;
		d.manCnt = man;
		d.womanCnt = woman;
		d.note = "共" + all + " 男" + man + " 女" + woman;
		shop.rents.add(d);
		if (r.state == Shop.R_FREE) {
			r.state = Shop.R_WAIT;
			r.openedAt = d.time;
		}
		shop.log(user(req), "开房间", no + "房" + it.name + " " + d.note, c.roomNo, 141);
		return reply(1, no + "房已登记,先下钟的技师将被自动安排");
	}

	/** Cmd 142: drops rent demand ServiceNo; a room then waiting for nobody is free again. */
	private JSONObject cancelRent(ShopServer.Conn c, JSONObject req) throws Exception {
		String id = req.optString("ServiceNo", "");
		Shop.RentDemand d = null;
		for (Shop.RentDemand x : shop.rents)
			if (String.valueOf(x.id).equals(id))
				d = x;
		if (d == null)
			return reply(0, "包房登记" + id + "不存在或已取消");
		shop.rents.remove(d);
		boolean waits = !shop.clocksIn(d.roomNo).isEmpty();
		for (Shop.RentDemand x : shop.rents)
			waits |= x.roomNo.equals(d.roomNo);
		Shop.Room r = shop.room(d.roomNo);
		if (r != null && r.state == Shop.R_WAIT && !waits) {
			r.state = Shop.R_FREE;
			r.openedAt = 0;
		}
		shop.log(user(req), "取消开房间", d.roomNo + "房的包房登记已取消", c.roomNo, 142);
		return reply(1, "已取消" + d.roomNo + "房的包房登记");
	}

	/** Cmd 143: water-bar order ServiceNo delivered (OtherState "1") or cancelled ("0": its goods go off the bill). */
	private JSONObject waterBar(ShopServer.Conn c, JSONObject req) throws Exception {
		String id = req.optString("ServiceNo", ""), op = req.optString("OtherState", "");
		Shop.WaterOrder w = null;
		for (Shop.WaterOrder x : shop.waterOrders)
			if (String.valueOf(x.id).equals(id))
				w = x;
		if (w == null)
			return reply(0, "订单" + id + "不存在");
		if (w.delivered || w.status == 2)
			return reply(0, "订单" + id + (w.delivered ? "已送出" : "已退单"));
		if (!op.equals("1") && !op.equals("0"))
			return reply(0, "未知操作" + op);
		Shop.Goods g = shop.goods(w.goodsId);
		String what = w.roomNo + "房 " + (g == null ? w.goodsId : g.name) + " x" + w.count;
		w.logTime = Shop.timeText(shop.now());
		if (op.equals("1")) {
			w.delivered = true;
			shop.log(user(req), "水吧送出", what, c.roomNo, 143);
			return reply(1, "已送出 " + what);
		}
		w.status = 2;
		int line = w.lineId;
		for (Shop.GoodsLine l : shop.goodsLines)
			if (l.id == line)
				l.qty -= w.count;
		shop.goodsLines.removeIf(l -> l.id == line && l.qty <= 0);
		shop.log(user(req), "水吧退单", what, c.roomNo, 143);
		return reply(1, "已取消 " + what);
	}
}
