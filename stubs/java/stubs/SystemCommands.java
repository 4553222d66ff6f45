// A stand-in for the shop's front-desk server (which can't be had), for running and testing the app:
// the system-tab and interphone commands (change or check a room's password, the address of the pad
// in a room). Each reply is computed from the request and the Shop's state.
package stubs;

import org.json.JSONObject;

public class SystemCommands {
	static void register(ShopServer s) {
		Shop shop = s.shop;
		s.register(122, (c, req) -> roomPass(shop, req));
		s.register(137, (c, req) -> padAddress(shop, req));
	}

	/** Cmd 122: the old password must match; NewRoomPass "CHECKROOMPASS" only checks it. */
	static JSONObject roomPass(Shop shop, JSONObject req) throws Exception {
		String no = req.optString("RoomNo", ""), pass = req.optString("NewRoomPass", "");
		Shop.Room r = TechCommands.room(shop, no);
		if (!r.password.equals(req.optString("OldRoomPass", "")))
			return ShopServer.reply(0, "房间" + no + "密码错误");
		if (pass.equals("CHECKROOMPASS"))
			return ShopServer.reply(1, "");
		if (pass.isEmpty())
			return ShopServer.reply(0, "新密码不能为空");
		r.password = pass;
		shop.log("", "修改房间密码", no + "房修改房间密码", no, 122);
		return ShopServer.reply(1, no + "房密码修改成功");
	}

	/** Cmd 137: "<ip>;" for each pad whose last Cmd 0 named that room ("" when none, an unknown room too). */
	static JSONObject padAddress(Shop shop, JSONObject req) throws Exception {
		String no = req.optString("RoomNo", "");
		StringBuilder ips = new StringBuilder();
		for (Shop.Device d : shop.devices.values())
			if (d.roomNo.equals(no) && !d.ip.isEmpty())
				ips.append(d.ip).append(';');
		return ShopServer.reply(1, ips.toString());
	}
}
