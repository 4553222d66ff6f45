// A stand-in for the shop's front-desk server (which can't be had), for running and testing the app:
// the TCP server. It speaks the app's framing as comm/CommConnection does ('#' + 16-byte little-endian
// header + GBK JSON + NUL [+ sub-buffer]; a '*' at a frame boundary is echoed), serves every socket on
// its own thread, and computes each reply from the request and the Shop's state.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {
	static final Charset GBK = Charset.forName("GBK");

	/** A command handler; runs inside synchronized (shop). Set conn.subBuf to send bytes after the JSON. */
	public interface Command {
		JSONObject run(Conn conn, JSONObject req) throws Exception;
	}

	/** One client socket. */
	public class Conn {
		public final Socket socket;
		public String deviceId = "", roomNo = "", ip = "";
		public String hurryRoom;            // set by 403: this socket gets 402 pushes for that room
		public byte[] subBuf;               // sent (once) after the next reply's JSON

		Conn(Socket socket) { this.socket = socket; }
	}

	public final Shop shop;
	private final Map<Integer, Command> commands = new HashMap<Integer, Command>();
	private final ServerSocket server;
	private final List<JSONObject> requests = new ArrayList<JSONObject>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private volatile boolean closed;

	public ShopServer(Shop shop, int port) throws IOException {
		this.shop = shop;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		register(0, this::verify);
		register(2, this::update);
		register(4, this::login);
		for (int cmd = 201; cmd <= 216; cmd++)
			register(cmd, this::basicInfo);
		register(301, this::roomStates);
		register(302, this::techStates);
		register(303, this::clockInfo);
		register(304, this::keyStates);
		register(403, this::hurry);
		// command groups
		ManageCommands.register(this);
		AdminCommands.register(this);
		TechCommands.register(this);
		QueryCommands.register(this);
		SystemCommands.register(this);
		Thread t = new Thread(this::accept, "ShopServer-accept");
		t.setDaemon(true);
		t.start();
	}

	/** Loads stubs/shop.json (relative to the working dir) and listens on 127.0.0.1:port (0 = a free port). */
	public static ShopServer start(int port) throws Exception {
		return new ShopServer(Shop.load("stubs/shop.json"), port);
	}

	public static void main(String[] args) throws Exception {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 6030);
		System.out.println("shop server on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public void register(int cmd, Command c) {
		commands.put(cmd, c);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Every request received so far (Cmd 0 included), oldest first. */
	public List<JSONObject> requests() {
		synchronized (requests) {
			return new ArrayList<JSONObject>(requests);
		}
	}

	/** The newest request with this Cmd, or null. */
	public JSONObject lastRequest(int cmd) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--)
				if (requests.get(i).optInt("Cmd", -1) == cmd)
					return requests.get(i);
		}
		return null;
	}

	public void close() {
		closed = true;
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (conns) {
			for (Conn c : conns)
				try {
					c.socket.close();
				} catch (IOException e) {
				}
			conns.clear();
		}
	}

	/** The staff no. a request names: TechCardNo (a card swiped) before TechNo. */
	public static String techNo(JSONObject req) {
		return req.has("TechCardNo") ? req.optString("TechCardNo") : req.optString("TechNo", "");
	}

	/** {"Ret":ret,"Message":message} */
	public static JSONObject reply(int ret, String message) throws Exception {
		JSONObject r = new JSONObject();
		r.put("Ret", ret);
		r.put("Message", message);
		return r;
	}

	// ---- sockets and framing

	private void accept() {
		while (!closed) {
			try {
				final Socket s = server.accept();
				final Conn c = new Conn(s);
				synchronized (conns) {
					conns.add(c);
				}
				Thread t = new Thread(() -> serve(c), "ShopServer-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Conn c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			OutputStream out = c.socket.getOutputStream();
			while (!closed) {
				int b = in.read();
				if (b == '*') {
					out.write('*');
					out.flush();
					if (c.hurryRoom != null)
						push(c, out);
				} else if (b == '#') {
					byte[] head = new byte[16];
					in.readFully(head);
					int total = le(head, 0), jsonSize = le(head, 4);
					byte[] body = new byte[total];
					in.readFully(body);
					int n = Math.min(jsonSize, total);
					while (n > 0 && body[n - 1] == 0)
						n--;
					JSONObject req = new JSONObject(new String(body, 0, n, GBK));
					synchronized (requests) {
						requests.add(req);
					}
					JSONObject rep = handle(c, req);
					byte[] sub = c.subBuf;
					c.subBuf = null;
					out.write(frame(rep, sub));
					out.flush();
				} else {
					break;
				}
			}
		} catch (EOFException e) {
		} catch (Exception e) {
			if (!closed)
				System.err.println("ShopServer: " + e);
		} finally {
			try {
				c.socket.close();
			} catch (IOException e) {
			}
			synchronized (conns) {
				conns.remove(c);
			}
		}
	}

	private JSONObject handle(Conn c, JSONObject req) throws Exception {
		int cmd = req.optInt("Cmd", -1);
		Command command = commands.get(cmd);
		if (command == null)
			return reply(0, "不支持的命令 " + cmd);
		try {
			synchronized (shop) {
				shop.pad = shop.device(c.deviceId);
				return command.run(c, req);
			}
		} catch (TechCommands.Refused e) {   // a look-up that refuses an unknown number
			c.subBuf = null;
			return reply(0, e.getMessage());
		} catch (Exception e) {
			c.subBuf = null;
			return reply(0, "服务器错误: " + e.getMessage());
		}
	}

	/**
	 * Right after echoing a '*' on a socket that sent 403 the client waits (20 s) for one frame: send
	 * one 402 with the room's due items as soon as there are any, waiting at most 15 s.
	 */
	private void push(Conn c, OutputStream out) throws Exception {
		long until = System.currentTimeMillis() + 15000;
		while (!closed && System.currentTimeMillis() < until) {
			List<Shop.Hurry> due;
			synchronized (shop) {
				due = shop.takeHurry(c.hurryRoom);
			}
			if (!due.isEmpty()) {
				JSONArray list = new JSONArray();
				for (Shop.Hurry h : due) {
					JSONObject o = new JSONObject();
					o.put("TechNo", h.techNo);
					o.put("RemainTime", h.remainTime);
					list.put(o);
				}
				JSONObject p = new JSONObject();
				p.put("Cmd", 402);
				p.put("HurryList", list);
				out.write(frame(p, null));
				out.flush();
				return;
			}
			Thread.sleep(200);
		}
	}

	static int le(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
	}

	static void putLe(ByteArrayOutputStream o, int v) {
		o.write(v);
		o.write(v >> 8);
		o.write(v >> 16);
		o.write(v >> 24);
	}

	/** '#' + TotalSize + JsonSize + 0 + 0 (little-endian) + GBK JSON + NUL + sub-buffer. */
	static byte[] frame(JSONObject json, byte[] sub) {
		byte[] js = json.toString().getBytes(GBK);
		int subLen = sub == null ? 0 : sub.length;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write('#');
		putLe(o, js.length + 1 + subLen);
		putLe(o, js.length + 1);
		putLe(o, 0);
		putLe(o, 0);
		o.write(js, 0, js.length);
		o.write(0);
		if (sub != null)
			o.write(sub, 0, subLen);
		return o.toByteArray();
	}

	// ---- core commands

	/** Cmd 0: remember DeviceId, RoomNo, IpAddress for the socket and the device. */
	private JSONObject verify(Conn c, JSONObject req) throws Exception {
		c.deviceId = req.optString("DeviceId", "");
		c.roomNo = req.optString("RoomNo", "");
		c.ip = req.optString("IpAddress", "");
		if (c.deviceId.isEmpty())
			return reply(0, "设备号为空");
		Shop.Device d = shop.device(c.deviceId);
		d.roomNo = c.roomNo;
		d.ip = c.ip;
		return reply(1, "");
	}

	/** Cmd 4: company password, then the zike no. (required on zike/manager pads). */
	private JSONObject login(Conn c, JSONObject req) throws Exception {
		String user = req.optString("LoginUser", "");
		int authori = req.optInt("UserAuthori", 0);
		if (!shop.compPassword.equals(req.optString("CompPassword", "")))
			return reply(0, "公司密码错误");
		if (authori != 0 && !shop.zikeLogins.contains(user))
			return reply(0, "自客工号" + user + "不存在或无权登录");
		if (authori == 0 && !user.isEmpty() && !shop.zikeLogins.contains(user) && shop.staff(user) == null)
			return reply(0, "工号" + user + "不存在");
		shop.pad.loginUser = user;
		shop.log(user, "登录", (authori == 0 ? "技师平板" : authori == 1 ? "自客平板" : "管理平板") + "登录", c.roomNo, 4);
		JSONObject r = reply(1, "");
		r.put("CompAbbr", shop.compAbbr);
		return r;
	}

	/** Cmd 2: the newest package as the sub-buffer when it is newer than the request's VersionCode. */
	private JSONObject update(Conn c, JSONObject req) throws Exception {
		JSONObject r = reply(1, "");
		if (req.optInt("VersionCode", 0) < shop.versionCode && !shop.versionFileName.isEmpty()) {
			byte[] pkg = Files.readAllBytes(Paths.get(shop.versionPackage));
			if (pkg.length > 0) {
				r.put("FileName", shop.versionFileName);
				c.subBuf = pkg;
			}
		}
		return r;
	}

	/** Cmd 403: subscribe this socket to the room's 402 pushes. */
	private JSONObject hurry(Conn c, JSONObject req) throws Exception {
		c.hurryRoom = req.optString("RoomNo", "");
		return reply(1, "");
	}

	// ---- basic info 201-216

	static final String[] BASIC_KEYS = { "SysParamList", "GenParamList", "ItemList", "GoodsList", "StaffList",
			"RoomKeyList", "BookingList", "KeyCardList", "AllStaffList", "Glm24List", "RoomStatusList",
			"TechStateList", "PadHistoryList", "RentRoomList", "WaterBarList", "BEList" };

	/**
	 * Cmd 201-216: {"Ret":1,"Message":"","UseBuffer":B,"BufferFlag":flag,key:[...]}. The flag is the shop's
	 * BufferFlag plus a hash of the list, so UseBuffer is true only when the client's cache holds this
	 * very list.
	 */
	private JSONObject basicInfo(Conn c, JSONObject req) throws Exception {
		int cmd = req.getInt("Cmd");
		String key = BASIC_KEYS[cmd - 201];
		JSONArray list = basicList(cmd);
		String flag = shop.bufferFlag + "." + Integer.toHexString(list.toString().hashCode());
		JSONObject r = reply(1, "");
		boolean use = req.optBoolean("UseBuffer", false) && flag.equals(req.optString("BufferFlag", ""));
		r.put("UseBuffer", use);
		r.put("BufferFlag", flag);
		if (!use)
			r.put(key, list);
		return r;
	}

	/** The list a basic-info command sends, computed from the state. */
	public JSONArray basicList(int cmd) throws Exception {
		JSONArray a = new JSONArray();
		long now = shop.now();
		switch (cmd) {
		case 201:
			return new JSONArray(shop.sysParams.toString());
		case 202:
			return new JSONArray(shop.genParams.toString());
		case 203:
			for (Shop.Item i : shop.items)
				a.put(new JSONObject().put("Id", i.id).put("DevItemId", i.devItemId).put("Name", i.name)
						.put("Type", i.type).put("TechType", i.techType).put("Time", i.time).put("StdPrice", i.price));
			break;
		case 204:
			for (Shop.Goods g : shop.goods)
				a.put(new JSONObject().put("Id", g.id).put("DevGoodsId", g.devGoodsId).put("Name", g.name)
						.put("Type", g.type).put("StdPrice", g.price));
			break;
		case 205:
		case 209:
			for (Shop.Staff f : shop.staff) {
				if (cmd == 205 && !f.isTech())
					continue;
				JSONObject o = new JSONObject().put("Id", f.id).put("DepartmentNo", f.departmentNo)
						.put("CardNo", f.cardNo).put("Name", f.name).put("Gender", f.gender);
				if (cmd == 205)
					o.put("RoomNo", f.roomNo);
				a.put(o.put("Level", f.level));
			}
			break;
		case 206:
			for (Shop.Room r : shop.rooms)
				a.put(new JSONObject().put("Flag", "Room").put("Id", r.id).put("Name", r.name)
						.put("GroupId", r.groupId).put("BedCount", r.bedCount).put("PicType", r.picType));
			break;
		case 207:
			for (Shop.Booking b : shop.bookings)
				a.put(new JSONObject().put("glu01i", b.id).put("glu02d", Shop.timeText(b.created))
						.put("glu03c", b.fromTime).put("glu04c", b.roomNo).put("glu05c", b.techType)
						.put("glu06c", b.itemNo).put("glu10c", b.appointTechs).put("glu11i", b.allCnt)
						.put("glu12i", b.manCnt).put("glu13i", b.womanCnt).put("glu26c", b.name)
						.put("glu27c", b.phone).put("glu30c", b.selectTechs));
			break;
		case 208:
			for (Shop.KeyCard k : shop.keyCards)
				a.put(new JSONObject().put("Id", k.id).put("Name", k.name).put("State", k.state)
						.put("BeginTime", k.beginTime).put("CurrRoom", k.roomNo));
			break;
		case 210:
			for (Shop.GoodsLine l : shop.goodsLines) {
				if (l.state != 0)
					continue;
				Shop.Goods g = shop.goods(l.goodsId);
				a.put(new JSONObject().put("glx02d", Shop.time14(l.time)).put("glx03c", l.saler)
						.put("glx05c", l.roomNo).put("glx07c", l.goodsId).put("glx09c", l.keyCardNo)
						.put("glx12c", String.valueOf(l.id)).put("glx14i", l.state).put("glx18i", 0)
						.put("glx20i", 0).put("glx21f", l.qty).put("glx22c", "")
						.put("gfa03c", g == null ? "" : g.name));
			}
			break;
		case 211:
			for (Shop.Room r : shop.rooms)
				a.put(new JSONObject().put("gicb01v", r.groupId).put("gicb02v", r.id).put("gicb03i", r.bedCount)
						.put("gsb02c", r.groupId).put("gsb03c", shop.genParamValue("B4", r.groupId))
						.put("usebed", shop.useBed(r.id)).put("gln13c", Shop.time14(r.openedAt)));
			break;
		case 212:
			for (Shop.Staff f : shop.staff) {
				if (!f.isTech())
					continue;
				Shop.Clock k = f.clock;
				int pos = shop.queue(f.techTypes.get(0)).indexOf(f);
				a.put(new JSONObject().put("glz01c", f.id).put("glz02c", f.name).put("glz03i", f.gender)
						.put("glz04c", String.join(",", f.techTypes)).put("glz05i", f.clocksToday)
						.put("glz06i", f.appointToday).put("glz07i", f.state).put("glz08c", f.roomNo)
						.put("glz09c", k == null || k.start == 0 ? "" : Shop.time14(k.start + k.minutes * 60000L))
						.put("glz10c", k == null ? "" : String.valueOf(shop.remain(k)))
						.put("glz11i", f.otherState == 1 ? 1 : 0).put("glz12c", k == null ? "" : k.itemId)
						.put("glz13i", f.level).put("glz14i", pos < 0 ? -1 : pos + 1).put("glz15i", 0)
						.put("glz16i", 0).put("glz17i", f.onShift ? 1 : 0).put("glz18i", f.isStay)
						.put("glz19i", f.signedIn ? 1 : 0));
			}
			break;
		case 213:
			for (Shop.History h : shop.history)
				a.put(new JSONObject().put("loginUser", h.loginUser).put("opertime", h.opertime)
						.put("header", h.header).put("content", h.content).put("type", h.type).put("event", h.event));
			break;
		case 214:
			for (Shop.RentDemand d : shop.rents)
				a.put(new JSONObject().put("gln01i", d.id).put("gln02d", Shop.time14(d.time)).put("gln04c", d.roomNo)
						.put("gln11i", d.manCnt > 0 && d.womanCnt == 0 ? 1 : d.womanCnt > 0 && d.manCnt == 0 ? 0 : 2)
						.put("gln14c", d.itemId).put("gln19c", d.note));
			break;
		case 215:
			for (Shop.WaterOrder w : shop.waterOrders)
				a.put(new JSONObject().put("glz01i", w.id).put("glz02d", Shop.time14(w.time)).put("glz03i", w.status)
						.put("glz04c", w.roomNo).put("glz06c", w.goodsId).put("glz07f", w.count)
						.put("glz08c", w.keyCardNo).put("glz24c", w.staff).put("glz26i", w.delivered)
						.put("logtime", w.logTime));
			break;
		case 216:
			for (Shop.BeEvent e : shop.beEvents)
				a.put(new JSONObject().put("type", e.type).put("room", e.roomNo));
			shop.beEvents.clear();
			break;
		}
		return a;
	}

	// ---- state commands 301-304

	/** Cmd 301: every room {Flag "Room", Id, State, UseBed}. */
	private JSONObject roomStates(Conn c, JSONObject req) throws Exception {
		JSONArray a = new JSONArray();
		for (Shop.Room r : shop.rooms)
			a.put(new JSONObject().put("Flag", "Room").put("Id", r.id).put("State", r.state).put("UseBed", shop.useBed(r.id)));
		return reply(1, "").put("RoomKeyStateList", a);
	}

	/** Cmd 302: every staff member with state, remaining minutes, room, badges, types and scores. */
	private JSONObject techStates(Conn c, JSONObject req) throws Exception {
		JSONArray a = new JSONArray();
		for (Shop.Staff f : shop.staff) {
			JSONArray types = new JSONArray(), scores = new JSONArray();
			for (int i = 0; i < f.techTypes.size(); i++) {
				types.put(f.techTypes.get(i));
				scores.put(f.scores.get(i));
			}
			a.put(new JSONObject().put("Id", f.id).put("State", f.state).put("RemainTime", shop.remain(f.clock))
					.put("RoomNo", f.roomNo).put("CosumerType", f.cosumerType).put("IsStay", f.isStay)
					.put("OtherState", f.otherState).put("TechTypeList", types).put("ScoreList", scores));
		}
		return reply(1, "").put("TechStateList", a);
	}

	/** Cmd 304: every key card {Flag "Key", Id, State}. */
	private JSONObject keyStates(Conn c, JSONObject req) throws Exception {
		JSONArray a = new JSONArray();
		for (Shop.KeyCard k : shop.keyCards)
			a.put(new JSONObject().put("Flag", "Key").put("Id", k.id).put("State", k.state));
		return reply(1, "").put("KeyCardStateList", a);
	}

	/**
	 * Cmd 303: the tech's current clock (for BUYGOODS: the newest clock sold by that zike) as
	 * "T:tech[,K:key],R:room,I:item Id,Y:type,Z:saler". No clock: Message "" for ONCLOCK, BUYGOODS and the
	 * keypad (the user types), else Ret 0 with the reason.
	 */
	private JSONObject clockInfo(Conn c, JSONObject req) throws Exception {
		String flag = req.optString("Flag", "");
		String no = techNo(req);
		Shop.Staff f = shop.staff(no);
		if (f == null)
			return reply(0, "工号" + no + "不存在");
		Shop.Clock k = null;
		if (flag.equals("BUYGOODS")) {
			for (Shop.Clock x : shop.clocks)
				if (x.active && (x.saler.equals(f.id) || x.techNo.equals(f.id)))
					k = x;
		} else {
			k = f.clock;
		}
		if (k == null) {
			if (flag.isEmpty() || flag.equals("ONCLOCK") || flag.equals("BUYGOODS"))
				return reply(1, "");
			return reply(0, f.id + "号" + (f.isTech() ? "技师" : "") + "当前没有钟");
		}
		String s = "T:" + k.techNo;
		if (shop.keysOn())
			s += ",K:" + (k.keyCardNo.isEmpty() ? "000" : k.keyCardNo);
		s += ",R:" + k.roomNo + ",I:" + k.itemId + ",Y:" + k.techType + ",Z:" + k.saler;
		return reply(1, s);
	}
}
