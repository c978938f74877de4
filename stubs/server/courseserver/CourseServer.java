// Stands in for the app's backend (http://<any host>/getval_utf8?Action=NAME&...): a small in-process course server for
// the start and the tests, reached through http.proxyHost/http.proxyPort. It routes on the Action parameter only, keeps
// its own state for the run (seeded from seed.json) and also serves the images, media and handouts the catalogue names.
// Seeded account: username 13800000000, password abc123 (Login sends md5 lower-case), zcode Zc8800
// (acode = md5("13800000000Zc8800") lower-case hex), nickname 学员, 积分 300, 学币 100, 学识 20, referral code TJ100001,
// no purchases, one unread notice (id 1), one answered course request (id 2).
package courseserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class CourseServer {

	// ---- seed / state model (field names as in seed.json) ----
	static class Seed {
		String media, tjUrl;
		int pageSize, searchPageSize; // searchCourse pages by searchPageSize: paging shows with a few courses a kind
		Map<String, Integer> rules;
		List<Cat> types;
		List<Course> courses;
		List<Topic> topics;
		List<Slide> slides;
		List<Integer> course100, tj;
		Map<String, List<String>> keywords;
		List<Help> help;
		Help about;
		List<User> users;
		List<Comment> comments;
		List<Sub> subs;
	}
	static class Cat { int id, p; String name; }
	static class Course {
		int kc_id, types, tid, money, hot;
		String title, info, img, teacher, teacher_id, content = "";
		double[] pingfen;
		List<Lesson> files = new ArrayList<>();
		List<String> handouts = new ArrayList<>();
		List<Chapter> chapters = new ArrayList<>();
	}
	static class Lesson { int id, shiting; String title, size; }
	static class Chapter { String title; List<Section> sections; }
	static class Section { int b_id; String title, text; }
	static class Topic { int ztid, type; String title, img; List<Integer> courses; }
	static class Slide { String pic, picURL, title, pictype; }
	static class Help { String id, title, logo, content; }
	static class Notice { String id, title, content, addtime, read; }
	static class Comment { int cid; String nickname, userimg, content, time; }
	static class Sub { String id, uid, title, content, hfcontent = "", addtime, hftime = ""; int hot; }
	static class Rec { String kind, title, addtime, shouzhi; int money; }
	static class User {
		String uid, password, pwd, zcode, nickname, pic, email = "", address = "", sex = "", mycode;
		int jifen, xuebi, xueshi, tjNums, tjJifen, signDays, signJifen, signEwai;
		String signDate, signTime; // last sign-in: ISO date and the qd_date text
		List<Notice> notices = new ArrayList<>();
		Set<Integer> bought = new HashSet<>();
		List<Integer> favs = new ArrayList<>();      // newest first
		List<Rec> records = new ArrayList<>();       // newest first
	}
	static class Note { int nid, kc_id, aid; String uid, page_i, notes, addtime; }
	static class Question { int kc_id; String uid, question, time; }
	static class Mark { int kc_id, aid; String uid, page_i, addtime; }

	/** A failure answer {"errorCode":N,"errorMessage":"…"}. */
	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	// Actions the app reads without net.JSONParser (getBookContent's -4 body aside): their failures and an unknown
	// Action's stay HTTP 400; every other failure goes out with HTTP 200 so JSONParser shows the errorMessage
	private static final Set<String> NOT_JSON_PARSER = Set.of("getbookcontent", "getkeywords");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final Seed s;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Integer, Course> courses = new LinkedHashMap<>();
	private final List<Note> notes = new ArrayList<>();
	private final List<Question> questions = new ArrayList<>();
	private final List<Mark> marks = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> icons = new HashMap<>(); // uploaded avatars by URL path
	private final Random random = new Random();
	private int nextId = 1000;
	private final byte[] png, wav;

	private CourseServer() throws IOException {
		s = GSON.fromJson(new InputStreamReader(CourseServer.class.getResourceAsStream("seed.json"), UTF_8), Seed.class);
		for (Course c : s.courses) courses.put(c.kc_id, c);
		for (User u : s.users) {
			u.pwd = md5(u.password);
			users.put(u.uid, u);
		}
		png = png();
		wav = wav();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server with fresh state on 127.0.0.1 at an ephemeral port. */
	public static CourseServer start() {
		try {
			return new CourseServer();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			Map<String, String> q = query(uri.getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type"); // a POST's form fields, as a form parser reads them
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				q.putAll(query(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1)));
			String path = uri.getPath() == null ? "/" : uri.getPath();
			if (!q.containsKey("action") && !path.contains("getval")) {
				file(ex, path);
				return;
			}
			String action = q.getOrDefault("action", "").toLowerCase();
			Object out;
			int status = 200;
			try {
				synchronized (this) {
					out = call(action, q);
				}
			} catch (RuntimeException e) {
				Fail f = e instanceof Fail ? (Fail) e : new Fail(500, "服务器内部错误: " + e);
				out = obj("errorCode", f.code, "errorMessage", f.getMessage());
				status = f.code == 500 ? 500 : NOT_JSON_PARSER.contains(action) || f.code == 404 ? 400 : 200;
			}
			byte[] b = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		} finally {
			ex.close();
		}
	}

	/** Query parameters, names lower-cased; values decoded as UTF-8 form data (raw UTF-8 bytes are accepted too). */
	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String part : new String(raw.getBytes(ISO_8859_1), UTF_8).split("&")) {
			int i = part.indexOf('=');
			String k = (i < 0 ? part : part.substring(0, i)).toLowerCase(), v = i < 0 ? "" : part.substring(i + 1);
			try {
				v = URLDecoder.decode(v, UTF_8);
			} catch (IllegalArgumentException e) {
				// a bare % in typed text: keep it as sent
			}
			m.putIfAbsent(k, v);
		}
		return m;
	}

	/** Any other path: a placeholder image, a short tone, a handout text or a small HTML page; Range: bytes=N-[M]. */
	private void file(HttpExchange ex, String path) throws IOException {
		String n = path.toLowerCase(), type;
		byte[] b;
		if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif")) {
			b = icons.getOrDefault(path, png);
			type = "image/png";
		} else if (n.endsWith(".wav")) {
			b = wav;
			type = "audio/wav";
		} else if (n.endsWith(".txt")) {
			b = ("课程讲义（示例）" + path.substring(path.lastIndexOf('/') + 1) + "\n").getBytes(UTF_8);
			type = "text/plain; charset=utf-8";
		} else {
			b = ("<html><head><meta charset=\"utf-8\"><title>学习平台</title></head><body><h3>学习平台</h3><p>"
					+ path + "</p></body></html>").getBytes(UTF_8);
			type = "text/html; charset=utf-8";
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0, to = b.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			from = Integer.parseInt(r[0].trim());
			if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
		} else {
			range = null;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b, from, to - from + 1);
		}
	}

	private static byte[] png() throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(0x5B, 0xB8, 0x5E).getRGB();
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** One second of a 440 Hz tone: 8 kHz, 8-bit mono PCM WAV. */
	private static byte[] wav() {
		int n = 8000;
		byte[] b = new byte[44 + n];
		java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + n).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(ISO_8859_1)).putInt(n);
		for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
		return b;
	}

	// ---- the Actions ----
	private Object call(String action, Map<String, String> q) {
		switch (action) {
		// account
		case "login": {
			User u = users.get(p(q, "user"));
			if (u == null || !u.pwd.equalsIgnoreCase(p(q, "pwd"))) throw new Fail(2, "用户名或密码错误");
			return obj("username", u.uid, "zcode", u.zcode, "Nickname", u.nickname, "Pic", url(u.pic), "Img", "",
					"Jifen", "" + u.jifen, "Money", "" + u.xuebi, "xueshi", "" + u.xueshi, "Mycode", u.mycode, "Vip", 0,
					"Ktime", "", "Jtime", "");
		}
		case "savereg": {
			String uid = p(q, "uid"), pwd = p(q, "pwd");
			if (uid.isEmpty() || pwd.isEmpty()) throw new Fail(1, "请填写手机号和密码");
			if (users.containsKey(uid)) throw new Fail(3, "该手机号已注册");
			User u = new User();
			u.uid = uid;
			u.pwd = pwd.toLowerCase();
			u.nickname = p(q, "nickname").isEmpty() ? uid : p(q, "nickname");
			u.zcode = token(6);
			u.mycode = "TJ" + (100001 + users.size());
			u.pic = "avatar.png";
			u.jifen = s.rules.get("newJifen");
			for (User ref : users.values())
				if (!p(q, "tjcode").isEmpty() && ref.mycode.equalsIgnoreCase(p(q, "tjcode"))) {
					ref.tjNums++;
					ref.tjJifen += s.rules.get("tjJifen");
					change(ref, "jifen", "推荐好友注册 " + uid, s.rules.get("tjJifen"));
				}
			users.put(uid, u);
			return obj("result", "success", "error", "", "Mycode", u.mycode);
		}
		case "sendsms": {
			String mobile = p(q, "mobile");
			boolean known = users.containsKey(mobile);
			if ("getPwd".equalsIgnoreCase(p(q, "dotype")) && !known) throw new Fail(4, "该用户不存在");
			if ("reg".equalsIgnoreCase(p(q, "dotype")) && known) throw new Fail(3, "该手机号已注册");
			smsCodes.put(mobile, p(q, "codes")); // nothing is sent: the code is echoed
			return obj("codes", p(q, "codes"));
		}
		case "savenewpwd": {
			User u = users.get(p(q, "uid"));
			if (u == null) throw new Fail(4, "该用户不存在");
			String code = smsCodes.get(u.uid);
			if (code == null || !code.equalsIgnoreCase(p(q, "codes"))) throw new Fail(5, "验证码错误");
			if (p(q, "newpwd").isEmpty()) throw new Fail(1, "请输入新密码");
			u.pwd = p(q, "newpwd").toLowerCase();
			smsCodes.remove(u.uid);
			return obj("result", "success");
		}
		case "modpwd": {
			User u = auth(q);
			if (!u.pwd.equalsIgnoreCase(p(q, "oldpwd"))) throw new Fail(2, "原密码错误");
			if (p(q, "newpwd").isEmpty()) throw new Fail(1, "请输入新密码");
			u.pwd = p(q, "newpwd").toLowerCase();
			return obj("result", "success");
		}
		case "saveuserinfo": {
			User u = auth(q);
			if (q.containsKey("nickname")) {
				if (p(q, "nickname").isEmpty()) throw new Fail(1, "昵称不能为空");
				u.nickname = p(q, "nickname");
			}
			if (q.containsKey("email")) u.email = p(q, "email");
			if (q.containsKey("address")) u.address = p(q, "address");
			if (q.containsKey("sex")) u.sex = p(q, "sex");
			return obj("success", "成功");
		}
		case "getuserinfo": { // the profile screen (bean.ResultUserBean)
			User u = auth(q);
			return obj("Nicename", u.nickname, "Email", u.email, "Address", u.address, "Sex", u.sex, "Mobile", u.uid);
		}
		case "uploadicon": { // POST icon = the avatar's bytes in Base64; Login's Pic gives it afterwards
			User u = auth(q);
			u.pic = "icon_" + u.uid + "_" + nextId++ + ".png";
			icons.put(URI.create(url(u.pic)).getPath(), Base64.getDecoder().decode(p(q, "icon")));
			return obj("Pic", url(u.pic));
		}

		// home, catalogue, search
		case "getslides": {
			List<Object> l = new ArrayList<>();
			for (Slide x : s.slides) l.add(obj("pic", url(x.pic), "picURL", x.picURL, "title", x.title, "pictype", x.pictype));
			return obj("Slides", l);
		}
		case "getcourse100":
			return obj("Course", items(byIds(s.course100)));
		case "gettjcourselist":
			return page(items(byIds(s.tj)), q, "Course");
		case "getzt": {
			List<Object> l = new ArrayList<>();
			for (Topic t : s.topics)
				if (t.type == num(q, "types", 1)) l.add(obj("ztid", "" + t.ztid, "imgURL", url(t.img), "title", t.title));
			return page(l, q, "list");
		}
		case "getztshow": {
			Topic t = null;
			for (Topic x : s.topics) if (("" + x.ztid).equals(p(q, "ztid"))) t = x;
			if (t == null) throw new Fail(6, "专题不存在");
			Map<String, Object> m = page(items(byIds(t.courses)), q, "Course");
			m.put("ZTtitle", t.title);
			m.put("imgURL", url(t.img));
			return m;
		}
		case "getcoursetypeslist": {
			List<Object> l = new ArrayList<>();
			for (Cat c : s.types) if (c.p == num(q, "tid", 0)) l.add(obj("id", c.id, "name", c.name));
			return obj("kc_types", num(q, "kc_types", 0), "t_list", l);
		}
		case "getcourselist": {
			List<Course> l = new ArrayList<>();
			for (Course c : courses.values())
				if (c.types == num(q, "types", 0) && under(c.tid, num(q, "tid", 0))) l.add(c);
			String order = p(q, "order");
			Comparator<Course> by = "hot".equals(order) ? Comparator.comparingInt((Course c) -> -c.hot)
					: "time".equals(order) ? Comparator.comparingInt((Course c) -> -c.kc_id)
					: "score".equals(order) ? Comparator.comparingDouble((Course c) -> -c.pingfen[0])
					: "moneyUP".equalsIgnoreCase(order) ? Comparator.comparingInt((Course c) -> c.money)
					: "moneyDown".equalsIgnoreCase(order) ? Comparator.comparingInt((Course c) -> -c.money)
					: Comparator.comparingInt((Course c) -> c.kc_id);
			l.sort(by);
			return page(items(l), q, "Course");
		}
		case "searchcourse": {
			String k = p(q, "keywords").trim().toLowerCase();
			List<Course> l = new ArrayList<>();
			for (Course c : courses.values())
				if (c.types == num(q, "kc_types", 0) && (c.title + " " + c.info + " " + c.teacher).toLowerCase().contains(k))
					l.add(c);
			Map<String, Object> m = page(items(l), q, "courseList", s.searchPageSize);
			m.put("kc_types", num(q, "kc_types", 0));
			return m;
		}
		case "getkeywords": {
			// the client strips the brackets and quotes by hand: compact, unescaped, never empty
			List<String> words = s.keywords.getOrDefault("" + num(q, "kc_types", 0), s.keywords.get("0"));
			StringBuilder b = new StringBuilder("[");
			for (String w : words) b.append(b.length() > 1 ? "," : "").append('"').append(w).append('"');
			return b.append(']').toString();
		}

		// course detail
		case "getcourseinfo": {
			Course c = course(q, "kc_id");
			boolean open = open(opt(q), c);
			List<Object> files = new ArrayList<>();
			for (int i = 0; i < c.files.size(); i++) {
				Lesson f = c.files.get(i);
				files.add(obj("files_id", "" + f.id, "orderid", "" + (i + 1), "files_title", f.title, "size", f.size,
						"shiting", "" + f.shiting, "files_url", open || f.shiting == 1 ? url("lesson_" + f.id + ".wav") : ""));
			}
			return obj("kc_id", c.kc_id, "kc_title", c.title, "kc_info", c.info, "kc_img", url(c.img), "kc_money", "" + c.money,
					"keshi", keshi(c), "hot", c.hot, "teacher", c.teacher, "teacher_id", c.teacher_id, "kc_content", c.content,
					"files", files);
		}
		case "getsamecourse": {
			Course me = courses.get(num(q, "cid", 0));
			int types = me != null ? me.types : num(q, "kc_types", 0);
			List<Course> l = new ArrayList<>();
			for (Course c : courses.values()) if (c.types == types && c != me) l.add(c);
			return obj("kc_types", types, "sameCourse", items(l));
		}
		case "getcoursepingfen": {
			double[] f = course(q, "kc_id").pingfen;
			return obj("zongfen", fmt(f[0]), "huazhi", fmt(f[1]), "yinzhi", fmt(f[2]), "hudong", fmt(f[3]), "jiangjie", fmt(f[4]));
		}
		case "getcoursehandout": {
			Course c = course(q, "kc_id");
			boolean open = open(opt(q), c);
			List<Object> l = new ArrayList<>();
			for (int i = 0; i < c.handouts.size(); i++)
				l.add(obj("title", c.handouts.get(i), "URL", open ? url("handout_" + c.kc_id + "_" + (i + 1) + ".txt") : ""));
			return obj("kc_id", "" + c.kc_id, "list", l);
		}
		case "getcoursepl": {
			List<Object> l = new ArrayList<>();
			for (Comment x : s.comments)
				if (x.cid == num(q, "cid", 0))
					l.add(obj("nickname", x.nickname, "userimg", url(x.userimg), "pc_content", x.content, "pl_time", x.time));
			return page(l, q, "pllist");
		}
		case "savecoursepl": {
			User u = auth(q);
			Course c = course(q, "cid");
			if (p(q, "plcontent").trim().isEmpty()) throw new Fail(7, "评论内容不能为空");
			Comment x = new Comment();
			x.cid = c.kc_id;
			x.nickname = u.nickname;
			x.userimg = u.pic;
			x.content = p(q, "plcontent");
			x.time = now("MM-dd");
			s.comments.add(0, x);
			return obj("result", "success");
		}

		// purchase: prices are in 积分
		case "buycourse": {
			User u = auth(q);
			Course c = course(q, "cid");
			if (!"yes".equalsIgnoreCase(p(q, "buy")))
				return obj("jifen", "" + u.jifen, "xuebi", "" + u.xuebi, "money_1", "" + c.money);
			if (!open(u, c)) {
				if (u.jifen < c.money) throw new Fail(1, "积分不足，请充值或推荐好友获取积分");
				change(u, "jifen", "购买课程《" + c.title + "》", -c.money);
				u.bought.add(c.kc_id);
			}
			return obj("success", "成功");
		}

		// favourites
		case "savefavorite": {
			User u = auth(q);
			Course c = course(q, "cid");
			if (!u.favs.contains(c.kc_id)) u.favs.add(0, c.kc_id);
			return obj("result", "success");
		}
		case "deletefavorite":
			auth(q).favs.remove((Integer) num(q, "cid", 0));
			return obj("result", "success");
		case "getfavorite": {
			List<Course> l = new ArrayList<>();
			for (Course c : byIds(auth(q).favs)) if (c.types == num(q, "types", 0)) l.add(c);
			return page(items(l), q, "Course");
		}

		// notes and questions
		case "addnotes": {
			User u = auth(q);
			Course c = course(q, "kc_id");
			Note n = null;
			for (Note x : notes)
				if (x.uid.equals(u.uid) && x.kc_id == c.kc_id && x.aid == num(q, "aid", 0) && x.page_i.equals(p(q, "page_i"))) n = x;
			if (n == null) {
				n = new Note();
				n.nid = ++nextId;
				n.uid = u.uid;
				n.kc_id = c.kc_id;
				n.aid = num(q, "aid", 0);
				n.page_i = p(q, "page_i");
				notes.add(0, n);
			}
			n.notes = p(q, "note");
			n.addtime = now("yyyy-MM-dd HH:mm");
			return obj("result", "success");
		}
		case "getnotelists": {
			User u = auth(q);
			boolean all = !p(q, "kc_id").matches("\\d+"); // MyNotesActivity may send kc_id=null: all my notes
			List<Object> l = new ArrayList<>();
			for (Note n : notes)
				if (n.uid.equals(u.uid) && (all || n.kc_id == num(q, "kc_id", 0)))
					l.add(obj("nid", n.nid, "aid", n.aid, "title", partTitle(courses.get(n.kc_id), n.aid), "notes", n.notes,
							"addtime", n.addtime, "page_i", n.page_i, "kc_id", "" + n.kc_id));
			Map<String, Object> m = obj("noteslist", l);
			if (!all) m.put("kc_id", num(q, "kc_id", 0));
			return m;
		}
		case "delnote": {
			User u = auth(q);
			notes.removeIf(n -> n.uid.equals(u.uid) && n.nid == num(q, "nid", 0));
			return obj("result", "success");
		}
		case "getnotescourse": {
			User u = auth(q);
			List<Object> l = new ArrayList<>();
			for (Course c : courses.values()) {
				int count = 0;
				for (Note n : notes) if (n.uid.equals(u.uid) && n.kc_id == c.kc_id) count++;
				if (count > 0 && c.types == num(q, "kc_types", 0))
					l.add(obj("kc_id", "" + c.kc_id, "title", c.title, "img", url(c.img), "info", c.info, "notescounts", count));
			}
			return obj("courselist", l);
		}
		case "savemyquestion": {
			User u = auth(q);
			Course c = course(q, "kc_id");
			if (p(q, "question").trim().isEmpty()) throw new Fail(7, "问题不能为空");
			Question x = new Question();
			x.uid = u.uid;
			x.kc_id = c.kc_id;
			x.question = p(q, "question");
			x.time = now("yyyy-MM-dd HH:mm");
			questions.add(0, x);
			return obj("result", "success");
		}
		case "getmyquestion": {
			User u = auth(q);
			List<Object> l = new ArrayList<>();
			for (Question x : questions) {
				Course c = courses.get(x.kc_id);
				if (x.uid.equals(u.uid) && c.types == num(q, "kc_types", 0))
					l.add(obj("kc_id", "" + c.kc_id, "kc_name", c.title, "img", url(c.img), "money", "" + c.money, "info", c.info,
							"question", x.question, "question_time", x.time, "replay", "", "replaytime", ""));
			}
			return obj("kc_types", num(q, "kc_types", 0), "list", l);
		}

		// books
		case "getbookindexs": {
			Course c = course(q, "kc_id");
			List<Object> l = new ArrayList<>();
			for (Chapter ch : c.chapters) {
				List<Object> l2 = new ArrayList<>();
				for (Section x : ch.sections) l2.add(obj("b_id", "" + x.b_id, "title_2", x.title));
				l.add(obj("title_1", ch.title, "zhang_id", "" + ch.sections.get(0).b_id, "index_2", l2));
			}
			return obj("kc_id", "" + c.kc_id, "kc_name", c.title, "kc_moeny", "" + c.money, "index_1", l);
		}
		case "getbookcontent": {
			Course c = course(q, "kc_id");
			List<Section> all = new ArrayList<>();
			List<Chapter> of = new ArrayList<>();
			for (Chapter ch : c.chapters) for (Section x : ch.sections) {
				all.add(x);
				of.add(ch);
			}
			int i = 0;
			while (i < all.size() && all.get(i).b_id != num(q, "b_id", 0)) i++;
			if (i == all.size()) throw new Fail(6, "章节不存在");
			// the client checks this body by its exact prefix
			if (!open(opt(q), c)) return "{\"errorMessage\":\"未购买该书\",\"errorCode\":-4}";
			Section x = all.get(i);
			return obj("kc_id", "" + c.kc_id, "kc_title", c.title, "teacher_id", c.teacher_id, "zhang_id", "" + x.b_id,
					"title_1", of.get(i).title, "title_2", x.title, "content", x.text,
					"proid", i > 0 ? "" + all.get(i - 1).b_id : "", "nextid", i + 1 < all.size() ? "" + all.get(i + 1).b_id : "");
		}
		case "addbookmark": {
			User u = auth(q);
			Course c = course(q, "kc_id");
			Mark m = new Mark();
			m.uid = u.uid;
			m.kc_id = c.kc_id;
			m.aid = num(q, "aid", 0);
			m.page_i = "" + num(q, "page_i", 0);
			m.addtime = now("yyyy-MM-dd HH:mm");
			marks.removeIf(x -> x.uid.equals(m.uid) && x.kc_id == m.kc_id && x.aid == m.aid && x.page_i.equals(m.page_i));
			marks.add(0, m);
			return obj("result", "success");
		}
		case "getbookmarklist": {
			User u = auth(q);
			Course c = course(q, "kc_id");
			List<Object> l = new ArrayList<>();
			for (Mark m : marks)
				if (m.uid.equals(u.uid) && m.kc_id == c.kc_id)
					l.add(obj("title", partTitle(c, m.aid), "aid", "" + m.aid, "addtime", m.addtime, "page_i", m.page_i));
			return obj("kc_id", c.kc_id, "Bookmark", l);
		}

		// points, sign-in, referral
		case "getsign":
			return sign(auth(q));
		case "tosign": {
			User u = auth(q);
			LocalDate today = LocalDate.now();
			if (!today.toString().equals(u.signDate)) {
				u.signDays = today.minusDays(1).toString().equals(u.signDate) ? u.signDays + 1 : 1;
				u.signJifen = s.rules.get("signJifen");
				u.signEwai = u.signDays % 7 == 0 ? s.rules.get("signBonus") : 0;
				u.signDate = today.toString();
				u.signTime = now("yyyy-M-d H:mm:ss");
				change(u, "jifen", u.signEwai > 0 ? "每日签到（连续7天奖励）" : "每日签到", u.signJifen + u.signEwai);
			}
			return sign(u);
		}
		case "exchangemoney": {
			// the client shows 1 学币 = 100 积分 and 200 积分 = 1 学币; Money is the amount to receive
			User u = auth(q);
			int n = (int) Double.parseDouble(p(q, "money").isEmpty() ? "0" : p(q, "money"));
			if (n <= 0) throw new Fail(8, "请输入兑换数量");
			if ("jifen".equalsIgnoreCase(p(q, "exchangetype"))) {
				int cost = (n + 99) / 100;
				if (u.xuebi < cost) throw new Fail(1, "学币不足");
				change(u, "xuebi", "兑换积分", -cost);
				change(u, "jifen", "学币兑换", n);
			} else if ("xuebi".equalsIgnoreCase(p(q, "exchangetype"))) {
				if (u.jifen < n * 200) throw new Fail(1, "积分不足");
				change(u, "jifen", "兑换学币", -n * 200);
				change(u, "xuebi", "积分兑换", n);
			} else {
				throw new Fail(8, "兑换类型错误");
			}
			return obj("jifen", u.jifen, "xuebi", u.xuebi, "result", "success");
		}
		case "getjifenrecords":
		case "getxuebirecords":
		case "getxueshirecords": {
			String kind = action.substring(3, action.length() - 7);
			List<Object> l = new ArrayList<>();
			for (Rec r : auth(q).records)
				if (r.kind.equals(kind)) l.add(obj("title", r.title, "addtime", r.addtime, "shouzhi", r.shouzhi, "money", "" + r.money));
			return page(l, q, "list");
		}
		case "gettjinfo": {
			User u = auth(q);
			return obj("url", s.tjUrl, "nums", u.tjNums, "jifen", u.tjJifen);
		}

		// messages, help, feedback, requests
		case "getnotice": {
			List<Object> l = new ArrayList<>();
			for (Notice n : auth(q).notices)
				l.add(obj("id", n.id, "title", n.title, "content", n.content, "addtime", n.addtime, "read", n.read));
			return obj("list", l);
		}
		case "changenoticeflag":
			for (Notice n : auth(q).notices) if (n.id.equals(p(q, "id"))) n.read = "1";
			return obj("success", "成功");
		case "gethelplist": {
			List<Object> l = new ArrayList<>();
			for (Help h : s.help) l.add(obj("id", h.id, "title", h.title));
			return obj("list", l);
		}
		case "gethelpcontent":
			for (Help h : s.help) if (h.id.equals(p(q, "id"))) return obj("title", h.title, "content", h.content);
			throw new Fail(6, "帮助内容不存在");
		case "aboutus":
			return obj("logo", url(s.about.logo), "content", s.about.content);
		case "savefeedback": {
			User u = auth(q);
			if (p(q, "content").trim().isEmpty()) throw new Fail(7, "反馈内容不能为空");
			feedback.add(new String[] { u.uid, p(q, "title"), p(q, "content"), now("yyyy-MM-dd HH:mm") });
			return obj("result", "success");
		}
		case "savesubscription": {
			User u = auth(q);
			if (p(q, "title").trim().isEmpty()) throw new Fail(7, "请填写课程名称");
			Sub x = new Sub();
			x.id = "" + ++nextId;
			x.uid = u.uid;
			x.title = p(q, "title");
			x.content = p(q, "content");
			x.addtime = now("yyyy-MM-dd HH:mm");
			s.subs.add(0, x);
			return obj("result", "success");
		}
		case "getsubscription": {
			String mine = p(q, "uid").isEmpty() ? null : auth(q).uid; // with auth: my requests, without: all
			List<Object> l = new ArrayList<>();
			for (Sub x : s.subs)
				if (mine == null || mine.equals(x.uid))
					l.add(obj("id", x.id, "title", x.title, "content", x.content, "hfcontent", x.hfcontent, "addtime", x.addtime,
							"hot", "" + x.hot, "hftime", x.hftime));
			return obj("subList", l);
		}
		case "subscriptionagree": {
			auth(q);
			for (Sub x : s.subs) if (x.id.equals(p(q, "id"))) {
				x.hot++;
				return obj("result", "success");
			}
			throw new Fail(6, "征订不存在");
		}
		default:
			throw new Fail(404, "未知的Action: " + q.getOrDefault("action", ""));
		}
	}

	// ---- helpers ----
	private static String p(Map<String, String> q, String name) { return q.getOrDefault(name, ""); }

	private static int num(Map<String, String> q, String name, int def) {
		String v = p(q, name).trim();
		return v.matches("-?\\d+") ? Integer.parseInt(v) : def;
	}

	/** The user named by uid, if acode = md5(uid + zcode). */
	private User auth(Map<String, String> q) {
		User u = users.get(p(q, "uid"));
		if (u == null) throw new Fail(-1, "请先登录");
		if (!md5(u.uid + u.zcode).equalsIgnoreCase(p(q, "acode"))) throw new Fail(-2, "登录已失效，请重新登录");
		return u;
	}

	/** The user when uid is sent, else nobody. */
	private User opt(Map<String, String> q) { return p(q, "uid").isEmpty() ? null : auth(q); }

	private Course course(Map<String, String> q, String name) {
		Course c = courses.get(num(q, name, 0));
		if (c == null) throw new Fail(6, "课程不存在");
		return c;
	}

	private static boolean open(User u, Course c) { return c.money == 0 || u != null && u.bought.contains(c.kc_id); }

	private boolean under(int tid, int ancestor) {
		for (int t = tid; t != 0; ) {
			if (t == ancestor) return true;
			int up = 0;
			for (Cat c : s.types) if (c.id == t) up = c.p;
			t = up;
		}
		return ancestor == 0;
	}

	private List<Course> byIds(List<Integer> ids) {
		List<Course> l = new ArrayList<>();
		for (Integer id : ids) if (courses.containsKey(id)) l.add(courses.get(id));
		return l;
	}

	private static int keshi(Course c) {
		if (c.types == 2) {
			int n = 0;
			for (Chapter ch : c.chapters) n += ch.sections.size();
			return n;
		}
		return c.types == 3 ? 1 : c.files.size();
	}

	/** One list item for every list bean (numbers also fill the String fields). */
	private List<Object> items(List<Course> l) {
		List<Object> out = new ArrayList<>();
		for (Course c : l)
			out.add(obj("kc_id", c.kc_id, "title", c.title, "img", url(c.img), "info", c.info, "money", "" + c.money,
					"kc_money", "" + c.money, "keshi", keshi(c), "hot", c.hot, "teacher", c.teacher, "kc_types", c.types));
		return out;
	}

	private static String partTitle(Course c, int aid) {
		for (Lesson f : c.files) if (f.id == aid) return f.title;
		for (Chapter ch : c.chapters) for (Section x : ch.sections) if (x.b_id == aid) return x.title;
		return c.title;
	}

	private Map<String, Object> page(List<Object> all, Map<String, String> q, String key) {
		return page(all, q, key, s.pageSize);
	}

	private Map<String, Object> page(List<Object> all, Map<String, String> q, String key, int size) {
		int pages = Math.max(1, (all.size() + size - 1) / size), now = Math.max(1, num(q, "page", 1));
		return obj("page_all", pages, "page_now", now, key,
				all.subList(Math.min((now - 1) * size, all.size()), Math.min(now * size, all.size())));
	}

	private Map<String, Object> sign(User u) {
		if (u.signDate == null) return obj("days", "", "jifen", "", "ewai_jifen", "", "jifen_all", "", "qd_date", "");
		return obj("days", "" + u.signDays, "jifen", "" + u.signJifen, "ewai_jifen", "" + u.signEwai, "jifen_all", "" + u.jifen,
				"qd_date", u.signTime);
	}

	/** Changes a balance (jifen / xuebi / xueshi) and writes it to the user's ledger. */
	private static void change(User u, String kind, String title, int delta) {
		if (kind.equals("jifen")) u.jifen += delta;
		else if (kind.equals("xuebi")) u.xuebi += delta;
		else u.xueshi += delta;
		Rec r = new Rec();
		r.kind = kind;
		r.title = title;
		r.addtime = now("yyyy-MM-dd HH:mm");
		r.shouzhi = delta < 0 ? "-" : "+";
		r.money = Math.abs(delta);
		u.records.add(0, r);
	}

	private String url(String name) { return name == null || name.startsWith("http") ? name : s.media + name; }

	private String token(int n) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}

	private static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

	private static String fmt(double d) { return String.format(Locale.ROOT, "%.1f", d); }

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** md5 as lower-case hex. */
	static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
