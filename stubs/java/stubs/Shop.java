// A stand-in for the shop's front-desk server (which can't be had), for running and testing the app:
// the shop's state in memory, loaded from stubs/shop.json. Command handlers change it under the
// server's lock (every command runs inside synchronized (shop)).
package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shop {
	// Staff State (302 State, 212 glz07i)
	public static final int OFF = 0, APPOINT = 1, TURN = 2, PLAN = 3, FREE = 4, TURN_OVER = 5, LEAVE = 6, STOP = 7, BOOKED = 8;
	// Room State (301)
	public static final int R_FREE = 1, R_USED = 2, R_CLEAN = 3, R_BOOK = 4, R_WAIT = 5;
	// KeyCard State (304)
	public static final int K_FREE = 1, K_BUSY = 2, K_OUT = 3;

	public static class Item {
		public String id, devItemId, name, type, techType;
		public int time;
		public double price;
	}

	public static class Goods {
		public String id, devGoodsId, name, type;
		public double price;
	}

	public static class Staff {
		public String id, departmentNo, cardNo, name;
		public int gender, level;
		public List<String> techTypes = new ArrayList<String>();
		public List<Integer> scores = new ArrayList<Integer>();
		public int state = FREE;
		public String roomNo = "";
		public int cosumerType, isStay, otherState;
		public boolean onShift = true, signedIn = true;
		public Clock clock;                 // current clock (arranged or running), null when none
		public int clocksToday, appointToday;

		public boolean isTech() { return !techTypes.isEmpty(); }
	}

	public static class Room {
		public String id, name, groupId, picType, password;
		public int bedCount;
		public int state = R_FREE;
		public long openedAt;               // 0 = not opened
	}

	/** One clock of a tech in a room; kept in clocks after it ends (charges of the room). */
	public static class Clock {
		public int id;
		public String techNo, roomNo, itemId, techType, keyCardNo = "", saler = "";
		public int kind = TURN;             // APPOINT, TURN or TURN_OVER once running; PLAN while arranged
		public long start;                  // 0 while only arranged
		public int minutes;
		public double price;
		public boolean active = true;
		public long end;                    // when it was ended (off clock, exit clock)
		public boolean warned, endPushed;   // hurry pushes already sent
	}

	public static class KeyCard {
		public String id, name;
		public int state = K_FREE;
		public String roomNo = "", beginTime = "";
	}

	public static class Member {
		public String cardNo, password, name, level;
		public double balance;
	}

	/** Goods bought (glm24 row). */
	public static class GoodsLine {
		public int id;
		public long time;
		public String saler, roomNo, goodsId, keyCardNo = "000";
		public double qty, price;
		public int state;                   // glx14i: 0 open
	}

	/** Water-bar order (215 row). */
	public static class WaterOrder {
		public int id;
		public long time;
		public int status;                  // glz03i: 2 cancelled
		public String roomNo, goodsId, keyCardNo = "", staff = "";
		public int count;
		public boolean delivered;
		public String logTime = "";
		public int lineId;                  // the GoodsLine it delivers
	}

	public static class Booking {
		public int id;
		public long created;
		public String fromTime = "", roomNo = "", techType = "", itemNo = "", appointTechs = "", selectTechs = "";
		public int allCnt, manCnt, womanCnt;
		public String name = "", phone = "";
	}

	/** Rent-room demand (214 row). */
	public static class RentDemand {
		public int id;
		public long time;
		public String roomNo = "", itemId = "", techType = "", saler = "", note = "";
		public int allCnt, manCnt, womanCnt;
	}

	/** Pad history entry (213 row). */
	public static class History {
		public String loginUser, opertime, header, content, type, event;
	}

	public static class Device {
		public String deviceId, roomNo = "", ip = "", loginUser = "";
	}

	/** One 402 HurryList element. */
	public static class Hurry {
		public String techNo;
		public int remainTime;
		public Hurry(String techNo, int remainTime) { this.techNo = techNo; this.remainTime = remainTime; }
	}

	/** A BEList event (216): type "B" goods bought, "E" exchanged/returned. */
	public static class BeEvent {
		public String type, roomNo;
		public BeEvent(String type, String roomNo) { this.type = type; this.roomNo = roomNo; }
	}

	public String compPassword, compAbbr, bufferFlag, roomPassword;
	public int hurryMinutes;
	public List<String> zikeLogins = new ArrayList<String>();
	public int versionCode;
	public String versionName, versionFileName, versionPackage;  // package = path of the file sent as the update
	public Map<String, String> dns = new LinkedHashMap<String, String>();
	public JSONArray sysParams, genParams;

	public List<Item> items = new ArrayList<Item>();
	public List<Goods> goods = new ArrayList<Goods>();
	public List<Staff> staff = new ArrayList<Staff>();
	public List<Room> rooms = new ArrayList<Room>();
	public List<KeyCard> keyCards = new ArrayList<KeyCard>();
	public List<Member> members = new ArrayList<Member>();

	public List<Clock> clocks = new ArrayList<Clock>();
	public List<GoodsLine> goodsLines = new ArrayList<GoodsLine>();
	public List<WaterOrder> waterOrders = new ArrayList<WaterOrder>();
	public List<Booking> bookings = new ArrayList<Booking>();
	public List<RentDemand> rents = new ArrayList<RentDemand>();
	public List<History> history = new ArrayList<History>();
	public List<BeEvent> beEvents = new ArrayList<BeEvent>();
	public List<List<String>> mergeGroups = new ArrayList<List<String>>();  // first room = main room
	public Map<String, List<Hurry>> notices = new HashMap<String, List<Hurry>>();  // room -> pushes waiting
	public Map<String, Device> devices = new LinkedHashMap<String, Device>();
	public List<String> rotation = new ArrayList<String>();  // tech ids, first = next in turn
	public long timeOffset;             // added to the clock (tests move time forward)
	private int nextId = 1;

	public static Shop load(String path) throws Exception {
		JSONObject j = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		Shop s = new Shop();
		s.compPassword = j.getString("CompPassword");
		s.compAbbr = j.getString("CompAbbr");
		s.bufferFlag = j.getString("BufferFlag");
		s.roomPassword = j.getString("RoomPassword");
		s.hurryMinutes = j.getInt("HurryMinutes");
		JSONArray a = j.getJSONArray("ZikeLogins");
		for (int i = 0; i < a.length(); i++)
			s.zikeLogins.add(a.getString(i));
		JSONObject v = j.getJSONObject("NewestVersion");
		s.versionCode = v.getInt("VersionCode");
		s.versionName = v.getString("VersionName");
		s.versionFileName = v.getString("FileName");
		s.versionPackage = v.getString("Package");
		JSONObject d = j.getJSONObject("Dns");
		for (java.util.Iterator<String> it = d.keys(); it.hasNext();) {
			String k = it.next();
			s.dns.put(k, d.getString(k));
		}
		s.sysParams = j.getJSONArray("SysParamList");
		s.genParams = j.getJSONArray("GenParamList");
		a = j.getJSONArray("ItemList");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Item it = new Item();
			it.id = o.getString("Id");
			it.devItemId = o.getString("DevItemId");
			it.name = o.getString("Name");
			it.type = o.getString("Type");
			it.techType = o.getString("TechType");
			it.time = o.getInt("Time");
			it.price = o.getDouble("StdPrice");
			s.items.add(it);
		}
		a = j.getJSONArray("GoodsList");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Goods g = new Goods();
			g.id = o.getString("Id");
			g.devGoodsId = o.getString("DevGoodsId");
			g.name = o.getString("Name");
			g.type = o.getString("Type");
			g.price = o.getDouble("StdPrice");
			s.goods.add(g);
		}
		a = j.getJSONArray("Staff");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Staff f = new Staff();
			f.id = o.getString("Id");
			f.departmentNo = o.getString("DepartmentNo");
			f.cardNo = o.getString("CardNo");
			f.name = o.getString("Name");
			f.gender = o.getInt("Gender");
			f.level = o.getInt("Level");
			JSONArray t = o.getJSONArray("TechTypes");
			JSONArray sc = o.optJSONArray("Scores");
			for (int k = 0; k < t.length(); k++) {
				f.techTypes.add(t.getString(k));
				f.scores.add(sc != null && k < sc.length() ? sc.getInt(k) : 0);
			}
			s.staff.add(f);
			if (f.isTech())
				s.rotation.add(f.id);
		}
		a = j.getJSONArray("Rooms");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Room r = new Room();
			r.id = o.getString("Id");
			r.name = o.getString("Name");
			r.groupId = o.getString("GroupId");
			r.bedCount = o.getInt("BedCount");
			r.picType = o.getString("PicType");
			r.password = o.optString("Password", s.roomPassword);
			s.rooms.add(r);
		}
		a = j.getJSONArray("KeyCardList");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			KeyCard k = new KeyCard();
			k.id = o.getString("Id");
			k.name = o.getString("Name");
			s.keyCards.add(k);
		}
		a = j.getJSONArray("Members");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Member m = new Member();
			m.cardNo = o.getString("CardNo");
			m.password = o.getString("Password");
			m.name = o.getString("Name");
			m.level = o.getString("Level");
			m.balance = o.getDouble("Balance");
			s.members.add(m);
		}
		return s;
	}

	// ---- time

	public synchronized long now() { return System.currentTimeMillis() + timeOffset; }

	/** yyyyMMddHHmmss, "" for 0. */
	public static String time14(long t) { return t == 0 ? "" : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t)); }

	/** yyyy-MM-dd HH:mm:ss */
	public static String timeText(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

	public synchronized int nextId() { return nextId++; }

	// ---- lookups (null when unknown)

	public synchronized Staff staff(String idOrCard) {
		for (Staff f : staff)
			if (f.id.equals(idOrCard) || f.cardNo.equals(idOrCard))
				return f;
		return null;
	}

	/** A staff member who is a technician, or null. */
	public synchronized Staff tech(String idOrCard) {
		Staff f = staff(idOrCard);
		return f != null && f.isTech() ? f : null;
	}

	public synchronized Room room(String id) {
		for (Room r : rooms)
			if (r.id.equals(id))
				return r;
		return null;
	}

	/** Item by Id or DevItemId (requests send DevItemId, replies use Id). */
	public synchronized Item item(String id) {
		for (Item i : items)
			if (i.id.equals(id) || i.devItemId.equals(id))
				return i;
		return null;
	}

	public synchronized Goods goods(String id) {
		for (Goods g : goods)
			if (g.id.equals(id) || g.devGoodsId.equals(id))
				return g;
		return null;
	}

	public synchronized KeyCard keyCard(String id) {
		for (KeyCard k : keyCards)
			if (k.id.equals(id))
				return k;
		return null;
	}

	public synchronized Member member(String cardNo) {
		for (Member m : members)
			if (m.cardNo.equals(cardNo))
				return m;
		return null;
	}

	public synchronized String genParamValue(String key, String id) {
		for (int i = 0; i < genParams.length(); i++) {
			JSONObject o = genParams.optJSONObject(i);
			if (o.optString("Key").equals(key) && o.optString("Id").equals(id))
				return o.optString("Value");
		}
		return "";
	}

	public synchronized double sysD(String key) {
		for (int i = 0; i < sysParams.length(); i++) {
			JSONObject o = sysParams.optJSONObject(i);
			if (o.optString("ParamKey").equals(key))
				return o.optDouble("DoubleValue", 0);
		}
		return 0;
	}

	public synchronized String sysS(String key) {
		for (int i = 0; i < sysParams.length(); i++) {
			JSONObject o = sysParams.optJSONObject(i);
			if (o.optString("ParamKey").equals(key))
				return o.optString("StringValue", "");
		}
		return "";
	}

	/** Key cards on (SP151 > 0): 303 then carries K:. */
	public boolean keysOn() { return sysD("SP151") > 0; }

	// ---- clocks and rooms

	/** Minutes left of a clock: its whole length while only arranged, negative once overdue. */
	public synchronized int remain(Clock c) {
		if (c == null)
			return 0;
		if (c.start == 0)
			return c.minutes;
		long left = c.start + c.minutes * 60000L - now();
		return (int) Math.ceil(left / 60000.0);
	}

	/** An arranged clock (101, a rent-room demand): the tech planned in the room until it goes on clock. */
	public synchronized void plan(Staff f, String roomNo, String itemId, String techType, int minutes, String saler) {
		Clock k = new Clock();
		k.id = nextId();
		k.techNo = f.id;
		k.roomNo = roomNo;
		k.itemId = itemId;
		k.techType = techType;
		k.saler = saler;
		k.kind = PLAN;
		k.minutes = minutes;
		clocks.add(k);
		f.clock = k;
		f.state = PLAN;
		f.roomNo = roomNo;
	}

	/** Active clocks in a room (arranged or running). */
	public synchronized List<Clock> clocksIn(String roomNo) {
		List<Clock> l = new ArrayList<Clock>();
		for (Clock c : clocks)
			if (c.active && c.roomNo.equals(roomNo))
				l.add(c);
		return l;
	}

	/** Beds in use: running clocks in the room. */
	public synchronized int useBed(String roomNo) {
		int n = 0;
		for (Clock c : clocksIn(roomNo))
			if (c.start != 0)
				n++;
		return n;
	}

	/** Free techs of a type in turn order (type "" = any). */
	public synchronized List<Staff> queue(String techType) {
		List<Staff> l = new ArrayList<Staff>();
		for (String id : rotation) {
			Staff f = staff(id);
			if (f != null && f.state == FREE && (techType == null || techType.isEmpty() || f.techTypes.contains(techType)))
				l.add(f);
		}
		return l;
	}

	/** Puts a tech at the end of the turn order (after an off clock). */
	public synchronized void toBack(Staff f) {
		rotation.remove(f.id);
		rotation.add(f.id);
	}

	/** The merge group holding a room, or null. */
	public synchronized List<String> mergeGroup(String roomNo) {
		for (List<String> g : mergeGroups)
			if (g.contains(roomNo))
				return g;
		return null;
	}

	// ---- history, devices, hurry

	/** The pad whose request is being answered: who did it, when a request does not say. */
	public Device pad = new Device();

	public synchronized void log(String loginUser, String header, String content, String type, int event) {
		History h = new History();
		h.loginUser = loginUser == null || loginUser.isEmpty() ? pad.loginUser : loginUser;
		h.opertime = timeText(now());
		h.header = header;
		h.content = content;
		h.type = type == null ? "" : type;
		h.event = String.valueOf(event);
		history.add(h);
	}

	public synchronized Device device(String deviceId) {
		Device d = devices.get(deviceId);
		if (d == null) {
			d = new Device();
			d.deviceId = deviceId;
			devices.put(deviceId, d);
		}
		return d;
	}

	/** Queues one push for the hurry socket(s) of a room; remainTime > 4999 is spoken as a room alarm. */
	public synchronized void queueNotice(String roomNo, String techNo, int remainTime) {
		List<Hurry> l = notices.get(roomNo);
		if (l == null) {
			l = new ArrayList<Hurry>();
			notices.put(roomNo, l);
		}
		l.add(new Hurry(techNo, remainTime));
	}

	/** Queues an alarm notice (RemainTime 5000) for a room, spoken with the room number. */
	public synchronized void queueNotice(String roomNo) {
		queueNotice(roomNo, roomNo, 5000);
	}

	/**
	 * Takes the pushes due for a room: running clocks there that end within HurryMinutes (once) or
	 * have ended (once), then the queued notices. Empty when nothing is due.
	 */
	public synchronized List<Hurry> takeHurry(String roomNo) {
		List<Hurry> l = new ArrayList<Hurry>();
		for (Clock c : clocksIn(roomNo)) {
			if (c.start == 0)
				continue;
			int left = remain(c);
			if (left <= 0 && !c.endPushed) {
				c.endPushed = c.warned = true;
				l.add(new Hurry(c.techNo, 0));
			} else if (left > 0 && left <= hurryMinutes && !c.warned) {
				c.warned = true;
				l.add(new Hurry(c.techNo, left));
			}
		}
		List<Hurry> n = notices.remove(roomNo);
		if (n != null)
			l.addAll(n);
		return l;
	}
}
