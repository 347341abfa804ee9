/*
 * State of the enterprise server stand-in (see EnterpriseServer): the enterprises, departments and
 * users seeded from seed.json, and everything the app's requests add to them (favourites, notices,
 * replies, chat sessions and messages, uploaded files, personal-cloud accounts). Each method takes
 * one request's fields and returns the reply in the shape the app's parser reads.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import stubserver.EnterpriseServer.Upload;

public class Store {

	/** Writes non-ASCII as \\u escapes, so replies read the same whatever charset the client assumes. */
	static final ObjectMapper M = new ObjectMapper().enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);

	/** User fields the directory sync sends (UserInfo.readUser). */
	private static final String[] DIR_USER_KEYS = { "id", "idx", "userName", "firstChar", "password", "cellPhone",
			"cellPhone2", "telePhone", "shortPhone", "email", "mailingAddress", "postcode", "fax", "QQ", "sex", "duty",
			"departmentId", "enterpriseId", "timestamp", "canLogin", "deleteTag", "admincellPhone", "OutDateTime",
			"telcomspecial", "used", "allowSendNotice", "signature", "picture", "firstcharlist", "T9Inputlist",
			"telephone1", "shortphone1", "shortphone2", "shortphone3", "plate_number", "office_location", "job_number" };

	/** Profile fields update_userinfo may change: request name, stored name. */
	private static final String[][] PROFILE_FIELDS = { { "userName", "userName" }, { "telePhone", "telePhone" },
			{ "email", "email" }, { "duty", "duty" }, { "sex", "sex" }, { "cellPhone2", "cellPhone2" }, { "QQ", "QQ" },
			{ "shortPhone", "shortPhone" }, { "signature", "signature" }, { "mailingAddress", "mailingAddress" },
			{ "postcode", "postcode" }, { "fax", "fax" }, { "telephone1", "telePhone1" },
			{ "shortphone1", "shortPhone1" }, { "shortphone2", "shortPhone2" }, { "shortphone3", "shortPhone3" },
			{ "plateNum", "plate_number" }, { "officeLocal", "office_location" }, { "jobNum", "job_number" } };

	private final Path dir;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private long last17;
	private long last14;

	private ObjectNode settings;
	private final Map<String, ObjectNode> enterprises = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> departments = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> users = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> groups = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> groupMembers = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
	private final Map<String, ObjectNode> attachments = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> replies = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	private final Map<String, ObjectNode> messages = new LinkedHashMap<String, ObjectNode>();
	/** user id -> message ids that user deleted */
	private final Map<String, Set<String>> deletedMessages = new HashMap<String, Set<String>>();
	/** session id + "/" + user id -> stamp before which that user deleted the session's messages */
	private final Map<String, String> clearedSessions = new HashMap<String, String>();
	/** personal-cloud user name -> {id, password} */
	private final Map<String, ObjectNode> personalAccounts = new LinkedHashMap<String, ObjectNode>();
	/** cell phone -> SMS code last sent to it */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<ObjectNode> loginLog = new ArrayList<ObjectNode>();

	/** A notice: its fields, its receivers (id -> readTime, deleteTag, timestamp) and attachment ids. */
	static class Notice {
		ObjectNode n;
		Map<String, ObjectNode> receivers = new LinkedHashMap<String, ObjectNode>();
		List<String> attachmentIds = new ArrayList<String>();
	}

	/** A chat session and its members. */
	static class Session {
		ObjectNode s;
		Set<String> members = new LinkedHashSet<String>();
	}

	Store(Path dir, String base) throws IOException {
		this.dir = dir;
		this.base = base;
		load(readSeed());
	}

	public Path getDir() {
		return dir;
	}

	private static JsonNode readSeed() throws IOException {
		String name = System.getProperty("stub.server.seed");
		if (name != null) {
			return M.readTree(new File(name));
		}
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in != null) {
			try {
				return M.readTree(in);
			} finally {
				in.close();
			}
		}
		Path p = Paths.get("stubs", "stubserver", "seed.json");
		return M.readTree(p.toFile());
	}

	private void load(JsonNode seed) {
		settings = (ObjectNode) seed.get("settings");
		String stamp = next14();
		for (JsonNode e : seed.get("enterprises")) {
			enterprises.put(e.get("id").asText(), (ObjectNode) e);
		}
		for (JsonNode d : seed.get("departments")) {
			ObjectNode o = (ObjectNode) d;
			o.put("timestamp", stamp);
			o.put("deletetag", "0");
			departments.put(o.get("Id").asText(), o);
		}
		for (JsonNode u : seed.get("users")) {
			ObjectNode o = (ObjectNode) u;
			for (String k : new String[] { "cellPhone2", "telePhone", "shortPhone", "email", "mailingAddress",
					"postcode", "fax", "QQ", "duty", "OutDateTime", "signature", "picture", "telePhone1", "shortPhone1",
					"shortPhone2", "shortPhone3", "plate_number", "office_location", "job_number", "imsi",
					"lastLoginTime" }) {
				if (!o.has(k)) {
					o.put(k, "");
				}
			}
			putIfAbsent(o, "canLogin", "1");
			putIfAbsent(o, "used", "0");
			putIfAbsent(o, "allowSendNotice", "0");
			putIfAbsent(o, "sex", "");
			o.put("deleteTag", "0");
			o.put("timestamp", stamp);
			users.put(o.get("id").asText(), o);
		}
	}

	private static void putIfAbsent(ObjectNode o, String k, String v) {
		if (!o.has(k)) {
			o.put(k, v);
		}
	}

	void deleteFiles() {
		try {
			Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// the temp dir is left behind
		}
	}

	// ------------------------------------------------------------------ helpers

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** A new 17-digit yyyyMMddHHmmssSSS stamp, later than every one handed out before: ids and times. */
	synchronized String next17() {
		long n = Long.parseLong(now("yyyyMMddHHmmssSSS"));
		last17 = n > last17 ? n : last17 + 1;
		return String.valueOf(last17);
	}

	/** A new 14-digit yyyyMMddHHmmss stamp, later than every one before: directory changes. */
	synchronized String next14() {
		long n = Long.parseLong(now("yyyyMMddHHmmss"));
		last14 = n > last14 ? n : last14 + 1;
		return String.valueOf(last14);
	}

	private static String readTime() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	/** A stamp as a number for comparison: 14-digit stamps count as 17-digit ones; others as 0. */
	static long stampValue(String s) {
		if (s == null || !s.trim().matches("\\d{1,17}")) {
			return 0;
		}
		s = s.trim();
		long v = Long.parseLong(s);
		return s.length() == 14 ? v * 1000 : v;
	}

	private static ObjectNode obj(String... kv) {
		ObjectNode o = M.createObjectNode();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static String s(JsonNode o, String key) {
		JsonNode v = o == null ? null : o.get(key);
		return v == null || v.isNull() ? "" : v.asText();
	}

	private static String p(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static List<String> ids(String commaList) {
		Set<String> set = new LinkedHashSet<String>();
		for (String id : commaList.split(",")) {
			if (id.trim().length() > 0) {
				set.add(id.trim());
			}
		}
		return new ArrayList<String>(set);
	}

	private ObjectNode user(String id) {
		ObjectNode u = users.get(id);
		return u == null || "1".equals(s(u, "deleteTag")) ? null : u;
	}

	private List<ObjectNode> usersByNumber(String number) {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		for (ObjectNode u : users.values()) {
			if (number.length() > 0 && number.equals(s(u, "cellPhone")) && !"1".equals(s(u, "deleteTag"))) {
				list.add(u);
			}
		}
		return list;
	}

	private String randomDigits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	private boolean isWeak(String password) {
		for (JsonNode w : settings.path("weakPasswords")) {
			if (w.asText().equals(password)) {
				return true;
			}
		}
		return false;
	}

	private String save(String sub, String name, byte[] data) throws IOException {
		Path d = dir.resolve(sub);
		Files.createDirectories(d);
		Files.write(d.resolve(name), data);
		return name;
	}

	private Path existing(String sub, String name) {
		if (name == null || !name.matches("[0-9A-Za-z_.,-]+") || name.startsWith(".")) {
			return null;
		}
		Path p = dir.resolve(sub).resolve(name);
		return Files.isRegularFile(p) ? p : null;
	}

	/** The file's extension, only letters and digits kept, with its dot; "" if none. */
	private static String extension(String fileName) {
		int i = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (i < 0) {
			return "";
		}
		String ext = fileName.substring(i + 1).replaceAll("[^0-9a-zA-Z]", "");
		return ext.isEmpty() ? "" : "." + ext;
	}

	// ------------------------------------------------------------------ records as the app reads them

	/** A user as UserInfo.fromJSON reads it (login replies, profile update). */
	private ObjectNode loginUser(ObjectNode u) {
		ObjectNode e = enterprises.get(s(u, "enterpriseId"));
		ObjectNode o = M.createObjectNode();
		o.put("canLogin", Integer.parseInt(s(u, "canLogin")));
		o.put("cellPhone", s(u, "cellPhone"));
		o.put("cellPhone2", s(u, "cellPhone2"));
		o.put("deleteTag", Integer.parseInt(s(u, "deleteTag")));
		o.put("duty", s(u, "duty"));
		o.put("departmentId", s(u, "departmentId"));
		o.put("email", s(u, "email"));
		o.put("idx", s(u, "idx"));
		o.put("enterpriseId", s(u, "enterpriseId"));
		o.put("enterpriceName", s(e, "enterpriceName"));
		o.put("firstChar", s(u, "firstChar"));
		o.put("id", s(u, "id"));
		o.put("password", s(u, "password"));
		o.put("QQ", s(u, "QQ"));
		if (s(u, "sex").length() > 0) {
			o.put("sex", Integer.parseInt(s(u, "sex")));
		}
		o.put("telePhone", s(u, "telePhone"));
		o.put("userName", s(u, "userName"));
		o.put("enable", Integer.parseInt(s(e, "enable").isEmpty() ? "1" : s(e, "enable")));
		o.put("cleardataTime", s(e, "cleardataTime"));
		o.put("admincellPhone", s(e, "admincellPhone"));
		if (s(u, "OutDateTime").length() > 0) {
			o.put("OutDateTime", s(u, "OutDateTime"));
		}
		o.put("telcomspecial", s(e, "telcomspecial"));
		o.put("used", s(u, "used"));
		o.put("shortPhone", s(u, "shortPhone"));
		o.put("mailingAddress", s(u, "mailingAddress"));
		o.put("postcode", s(u, "postcode"));
		o.put("fax", s(u, "fax"));
		o.put("allowSendNotice", s(u, "allowSendNotice"));
		o.put("signature", s(u, "signature"));
		o.put("picture", s(u, "picture"));
		o.put("lastLoginTime", s(u, "lastLoginTime"));
		o.put("firstcharlist", s(u, "firstcharlist"));
		o.put("T9Inputlist", s(u, "T9Inputlist"));
		o.put("telePhone1", s(u, "telePhone1"));
		o.put("shortPhone1", s(u, "shortPhone1"));
		o.put("shortPhone2", s(u, "shortPhone2"));
		o.put("shortPhone3", s(u, "shortPhone3"));
		o.put("office_location", s(u, "office_location"));
		o.put("plate_number", s(u, "plate_number"));
		o.put("job_number", s(u, "job_number"));
		return o;
	}

	/** A user as UserInfo.readUser reads it (directory sync): all strings, no password. */
	private ObjectNode directoryUser(ObjectNode u) {
		ObjectNode e = enterprises.get(s(u, "enterpriseId"));
		ObjectNode o = M.createObjectNode();
		for (String k : DIR_USER_KEYS) {
			String v;
			if ("password".equals(k)) {
				v = "";
			} else if ("admincellPhone".equals(k) || "telcomspecial".equals(k)) {
				v = s(e, k);
			} else if (k.startsWith("telephone") || k.startsWith("shortphone")) {
				v = s(u, k.replace("phone", "Phone"));
			} else {
				v = s(u, k);
			}
			o.put(k, v);
		}
		return o;
	}

	private ObjectNode loginReply(List<ObjectNode> list) {
		ObjectNode o = obj("result", "true");
		ArrayNode arr = o.putArray("user_info");
		for (ObjectNode u : list) {
			if (!"1".equals(s(u, "used"))) {
				u.put("used", "1");
				u.put("timestamp", next14());
			}
			arr.add(loginUser(u));
			u.put("lastLoginTime", readTime());
		}
		o.set("update_info", versions());
		return o;
	}

	private ArrayNode versions() {
		ArrayNode arr = M.createArrayNode();
		for (JsonNode v : settings.path("versions")) {
			ObjectNode c = ((ObjectNode) v).deepCopy();
			c.put("versionCode", Integer.parseInt(s(v, "versionCode")));
			if (!s(v, "savePath").startsWith("http")) {
				c.put("savePath", base + s(v, "savePath"));
			}
			arr.add(c);
		}
		return arr;
	}

	// ------------------------------------------------------------------ login and account

	public synchronized ObjectNode loginWithNet(Map<String, String> p) {
		String number = p(p, "mobileNumber");
		String password = p.containsKey("password") ? p.get("password") : "";
		List<ObjectNode> found = usersByNumber(number);
		if (found.isEmpty()) {
			return obj("result", "none");
		}
		List<ObjectNode> ok = new ArrayList<ObjectNode>();
		boolean passwordRight = false;
		for (ObjectNode u : found) {
			if (s(u, "password").equals(password)) {
				passwordRight = true;
				if (!"0".equals(s(u, "canLogin"))) {
					ok.add(u);
				}
			}
		}
		if (!passwordRight) {
			return obj("result", "false", "errInfo", "登录失败,用户名或密码错误。如忘记密码请联系企业管理员进行密码重置。");
		}
		if (ok.isEmpty()) {
			return obj("result", "false", "errInfo", "该号码没有登录权限,请联系企业管理员。");
		}
		if (isWeak(password)) {
			ObjectNode u = ok.get(0);
			return obj("result", "false", "Weak", "您的密码过于简单,请修改密码后再登录。", "uid", s(u, "id"),
					"admincellPhone", s(enterprises.get(s(u, "enterpriseId")), "admincellPhone"));
		}
		log(p, ok.get(0), "net");
		return loginReply(ok);
	}

	/** Login by the phone's identity: its own number (PhoneInfo "other") or its IMSI. */
	public synchronized ObjectNode loginWithWap(Map<String, String> p) {
		List<ObjectNode> found = usersByNumber(p(p, "other"));
		if (found.isEmpty() && p(p, "imsi").length() > 0) {
			for (ObjectNode u : users.values()) {
				if (p(p, "imsi").equals(s(u, "imsi")) && !"1".equals(s(u, "deleteTag"))) {
					found.add(u);
				}
			}
		}
		found.removeIf(u -> "0".equals(s(u, "canLogin")));
		if (found.isEmpty()) {
			return obj("result", "none");
		}
		log(p, found.get(0), "wap");
		return loginReply(found);
	}

	private void log(Map<String, String> p, ObjectNode u, String how) {
		ObjectNode entry = M.valueToTree(p);
		entry.put("userId", s(u, "id"));
		entry.put("how", how);
		entry.put("time", readTime());
		loginLog.add(entry);
	}

	public synchronized ObjectNode loginLog(Map<String, String> p) {
		ObjectNode u = user(p(p, "userId"));
		if (u == null) {
			return obj("result", "false", "message", "用户不存在");
		}
		log(p, u, "log");
		return obj("result", "true", "message", "");
	}

	public synchronized List<ObjectNode> getLoginLog() {
		return new ArrayList<ObjectNode>(loginLog);
	}

	public synchronized ObjectNode updatePassword(Map<String, String> p) {
		List<ObjectNode> found = usersByNumber(p(p, "mobileNumber"));
		String pw = p.containsKey("newpassword") ? p.get("newpassword") : "";
		if (found.isEmpty()) {
			return obj("result", "false", "message", "该号码未注册");
		}
		if (!s(found.get(0), "password").equals(p.containsKey("oldpassword") ? p.get("oldpassword") : "")) {
			return obj("result", "false", "message", "原密码错误");
		}
		if (pw.trim().isEmpty()) {
			return obj("result", "false", "message", "密码不能为空");
		}
		if (isWeak(pw)) {
			return obj("result", "false", "message", "新密码过于简单,请重新设置");
		}
		for (ObjectNode u : found) {
			u.put("password", pw);
		}
		return obj("result", "true", "message", "密码修改成功");
	}

	public synchronized ObjectNode signOut(Map<String, String> p) {
		ObjectNode u = user(p(p, "userId"));
		if (u == null || !s(u, "cellPhone").equals(p(p, "mobileNumber"))) {
			return obj("result", "false", "message", "用户不存在");
		}
		u.put("lastLogoutTime", readTime());
		return obj("result", "true", "message", "");
	}

	/** Forgotten password by e-mail: resets it and hands back the new one and the address. */
	public synchronized ObjectNode emailPassword(Map<String, String> p) {
		String number = p(p, "mobileNumber");
		if (number.isEmpty()) {
			return obj("result", "none", "info", "参数错误");
		}
		List<ObjectNode> found = usersByNumber(number);
		if (found.isEmpty()) {
			return obj("result", "false", "info", "该号码未在任何企业登记", "adminMobile", "");
		}
		ObjectNode u = found.get(0);
		String admin = s(enterprises.get(s(u, "enterpriseId")), "admincellPhone");
		if (s(u, "email").isEmpty()) {
			return obj("result", "false", "info", "您未登记电子邮箱,请联系企业管理员重置密码。", "adminMobile", admin);
		}
		String pw;
		do {
			pw = randomDigits(6);
		} while (isWeak(pw));
		for (ObjectNode x : found) {
			x.put("password", pw);
		}
		return obj("result", "true", "newpwd", pw, "email", s(u, "email"), "adminMobile", admin);
	}

	/** Sends (here: records and prints) an SMS code to a registered number. */
	public synchronized ObjectNode getNewRand(Map<String, String> p) {
		String cell = p(p, "cellphone");
		if (usersByNumber(cell).isEmpty()) {
			return obj("result", "false", "identifier", "");
		}
		String code = randomDigits(6);
		smsCodes.put(cell, code);
		System.out.println("[stub server] SMS to " + cell + ": " + code);
		return obj("result", "true", "identifier", next17());
	}

	/** The SMS code last sent to the number (the stand-in's "phone"), null if none. */
	public synchronized String getSmsCode(String cellphone) {
		return smsCodes.get(cellphone);
	}

	public synchronized ObjectNode validNewRand(Map<String, String> p) {
		String code = smsCodes.get(p(p, "cellphone"));
		if (code == null) {
			return obj("result", "none", "description", "请先获取验证码");
		}
		if (!code.equals(p(p, "rand"))) {
			return obj("result", "false", "description", "验证码错误");
		}
		return obj("result", "true", "description", "验证通过");
	}

	public synchronized ObjectNode resetPassword(Map<String, String> p) {
		String cell = p(p, "cellphone");
		String code = smsCodes.get(cell);
		String pw = p.containsKey("newpassword") ? p.get("newpassword") : "";
		if (code == null || !code.equals(p(p, "rand")) || pw.trim().isEmpty()) {
			return obj("result", "false", "message", "验证码错误或密码为空");
		}
		for (ObjectNode u : usersByNumber(cell)) {
			u.put("password", pw);
		}
		smsCodes.remove(cell);
		return obj("result", "true", "message", "密码已重置");
	}

	// ------------------------------------------------------------------ version and splash

	public synchronized ObjectNode updateClient(Map<String, String> p) {
		ObjectNode o = obj("result", "true", "message", "");
		o.set("update_info", versions());
		return o;
	}

	public synchronized ObjectNode isShowDialog() {
		JsonNode n = settings.path("startNotice");
		return obj("result", "true".equals(s(n, "show")) ? "true" : "false", "info", s(n, "info"), "isForce",
				"true".equals(s(n, "force")) ? "true" : "false");
	}

	/** The server's settings (versions, startNotice, welcomePictures, weakPasswords), to change them. */
	public ObjectNode getSettings() {
		return settings;
	}

	public synchronized ObjectNode welcomePictureList(Map<String, String> p) {
		ObjectNode o = M.createObjectNode();
		o.put("responseCode", 0);
		o.put("responseMessage", "");
		o.put("state", true);
		ArrayNode arr = o.putArray("content");
		for (JsonNode w : settings.path("welcomePictures")) {
			ObjectNode c = obj("image", s(w, "image"), "beginTime", s(w, "beginTime"), "endTime", s(w, "endTime"));
			c.put("displayPos", w.path("displayPos").asInt());
			c.put("linkAddress", s(w, "linkAddress"));
			arr.add(c);
		}
		return o;
	}

	/** A welcome picture: a plain placeholder of the colour its settings name, made on first use. */
	public synchronized Path welcomePicture(String image) throws IOException {
		for (JsonNode w : settings.path("welcomePictures")) {
			if (s(w, "image").equals(image)) {
				String name = image.replaceAll("[^0-9A-Za-z.]", "_");
				Path f = dir.resolve("welcome").resolve(name);
				if (!Files.exists(f)) {
					Files.createDirectories(f.getParent());
					// displayPos 1 is a top banner, in a banner's proportions; others fill the screen
					int height = w.path("displayPos").asInt() == 1 ? 120 : 800;
					BufferedImage img = new BufferedImage(480, height, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = img.createGraphics();
					g.setColor(Color.decode(s(w, "color").isEmpty() ? "#808080" : s(w, "color")));
					g.fillRect(0, 0, 480, height);
					g.dispose();
					ImageIO.write(img, "png", f.toFile());
				}
				return f;
			}
		}
		return null;
	}

	/** A file put in the download folder of the server's dir (e.g. a new client build). */
	public Path download(String name) {
		return existing("download", name);
	}

	// ------------------------------------------------------------------ directory and favourites

	public synchronized ObjectNode updateContact(Map<String, String> p) {
		ObjectNode me = user(p(p, "userId"));
		if (me == null) {
			return obj("result", "false", "message", "用户不存在");
		}
		String eid = s(me, "enterpriseId");
		boolean init = "init".equals(p(p, "type"));
		long since = stampValue(p(p, "latestUpdateTime"));
		ObjectNode o = obj("result", "true");
		ObjectNode e = enterprises.get(eid);
		o.putArray("enterprise_info").add(obj("id", eid, "enterpriceName", s(e, "enterpriceName"), "regTime",
				s(e, "regTime"), "cleardataTime", s(e, "cleardataTime")));
		ArrayNode deps = o.putArray("department_info");
		for (ObjectNode d : departments.values()) {
			if (eid.equals(s(d, "enterpriseId")) && changed(d, "deletetag", init, since)) {
				deps.add(d.deepCopy());
			}
		}
		ArrayNode us = o.putArray("user_info");
		for (ObjectNode u : users.values()) {
			if (eid.equals(s(u, "enterpriseId")) && changed(u, "deleteTag", init, since)) {
				us.add(directoryUser(u));
			}
		}
		String uid = s(me, "id");
		ArrayNode gs = o.putArray("favoriteGroupInfo");
		for (ObjectNode g : groups.values()) {
			if (uid.equals(s(g, "userId")) && changed(g, "deleteTag", init, since)) {
				gs.add(g.deepCopy());
			}
		}
		ArrayNode ms = o.putArray("favoriteUserInfo");
		for (ObjectNode m : groupMembers.values()) {
			if (uid.equals(groupOwner(s(m, "favoriteGroupId"))) && changed(m, "deleteTag", init, since)) {
				ms.add(m.deepCopy());
			}
		}
		return o;
	}

	private static boolean changed(ObjectNode r, String deleteKey, boolean init, long since) {
		if (init) {
			return !"1".equals(s(r, deleteKey));
		}
		return stampValue(s(r, "timestamp")) > since;
	}

	/** The owner of a favourite group; a user's own id names that user's default group. */
	private String groupOwner(String groupId) {
		ObjectNode g = groups.get(groupId);
		if (g != null) {
			return s(g, "userId");
		}
		return users.containsKey(groupId) ? groupId : null;
	}

	public synchronized ObjectNode favorite(Map<String, String> p) {
		String command = p(p, "command");
		String id = p(p, "id");
		String userId = p(p, "userId");
		ObjectNode g = groups.get(id);
		boolean ok = false;
		if ("addGroup".equals(command)) {
			ObjectNode u = user(userId);
			if (u != null && id.length() > 0 && (g == null || userId.equals(s(g, "userId")))) {
				groups.put(id, obj("favoriteGroupId", id, "userId", userId, "favoriteGroupName", p(p, "groupName"),
						"enterpriseId", s(u, "enterpriseId"), "timestamp", next14(), "deleteTag", "0"));
				ok = true;
			}
		} else if ("updateGroup".equals(command)) {
			if (g != null && !"1".equals(s(g, "deleteTag")) && (userId.isEmpty() || userId.equals(s(g, "userId")))) {
				g.put("favoriteGroupName", p(p, "groupName"));
				g.put("timestamp", next14());
				ok = true;
			}
		} else if ("deleteGroup".equals(command)) {
			if (g != null && (userId.isEmpty() || userId.equals(s(g, "userId")))) {
				String t = next14();
				g.put("deleteTag", "1");
				g.put("timestamp", t);
				for (ObjectNode m : groupMembers.values()) {
					if (id.equals(s(m, "favoriteGroupId")) && !"1".equals(s(m, "deleteTag"))) {
						m.put("deleteTag", "1");
						m.put("timestamp", t);
					}
				}
				ok = true;
			}
		} else if ("addGroupUser".equals(command) || "deleteGroupUser".equals(command)) {
			boolean add = "addGroupUser".equals(command);
			boolean live = g != null ? !"1".equals(s(g, "deleteTag")) : groupOwner(id) != null;
			if (live) {
				String t = next14();
				for (String fid : ids(p(p, "favoriteUserId"))) {
					if (user(fid) == null) {
						continue;
					}
					String key = id + "/" + fid;
					if (add) {
						groupMembers.put(key, obj("favoriteGroupId", id, "favoriteUserId", fid, "timestamp", t,
								"deleteTag", "0"));
						ok = true;
					} else if (groupMembers.containsKey(key)) {
						groupMembers.get(key).put("deleteTag", "1");
						groupMembers.get(key).put("timestamp", t);
						ok = true;
					}
				}
			}
		}
		return obj("result", ok ? "true" : "false");
	}

	public synchronized ObjectNode updateUserInfo(Map<String, String> p, Upload picture) throws IOException {
		ObjectNode u = user(p(p, "Id"));
		if (u == null) {
			return obj("result", "false", "msg", "用户不存在");
		}
		for (String[] f : PROFILE_FIELDS) {
			if (p.containsKey(f[0])) {
				u.put(f[1], p.get(f[0]).trim());
			}
		}
		if (p(p, "password").length() > 0) {
			u.put("password", p.get("password"));
		}
		if (picture != null && picture.data.length > 0) {
			save("portraits", s(u, "id"), picture.data);
			u.put("picture", s(u, "id") + "_" + next17() + extension(picture.fileName));
		}
		u.put("timestamp", next14());
		ObjectNode o = obj("result", "true", "msg", "个人信息修改成功");
		o.putArray("ds").add(loginUser(u));
		return o;
	}

	// ------------------------------------------------------------------ notices

	public synchronized ObjectNode sendNotice(Map<String, String> p, Map<String, Upload> files) throws IOException {
		ObjectNode sender = user(p(p, "userId"));
		if (sender == null || !"1".equals(s(sender, "allowSendNotice"))) {
			return obj("result", "false", "message", "您没有发送公告的权限");
		}
		List<String> receivers = new ArrayList<String>();
		for (String id : ids(p(p, "receivers"))) {
			if (user(id) != null) {
				receivers.add(id);
			}
		}
		if (receivers.isEmpty()) {
			return obj("result", "false", "message", "请选择公告接收人");
		}
		if (p(p, "title").isEmpty()) {
			return obj("result", "false", "message", "公告标题不能为空");
		}
		Notice n = new Notice();
		String id = next17();
		String content = p.containsKey("content") ? p.get("content") : "";
		n.n = obj("id", id, "title", p(p, "title"), "content", content, "timestamp", id, "deleteTag", "0",
				"sendUserName", s(sender, "userName"), "sendUserId", s(sender, "id"), "userType", "1", "createTime",
				readTime(), "enterpriseId", s(sender, "enterpriseId"), "noticeType", p(p, "noticeType"),
				"noticeflag", content.matches("(?s).*[\u1800-\u18AF].*") ? "2" : "1");
		for (String r : receivers) {
			n.receivers.put(r, obj("readTime", "", "deleteTag", "0", "timestamp", id));
		}
		int count = 0;
		try {
			count = Integer.parseInt(p(p, "attachmentCount"));
		} catch (NumberFormatException e) {
			count = 0;
		}
		for (int i = 0; i < count; i++) {
			Upload f = files.get("attachmentFile" + i);
			if (f == null) {
				continue;
			}
			String attId = next17();
			String saveName = attId + extension(f.fileName);
			save("attachments", saveName, f.data);
			attachments.put(attId, obj("id", attId, "noticeId", id, "saveName", saveName, "realName", f.fileName,
					"description", p(p, "attachmentDesc" + i), "fileSize", String.valueOf(f.data.length),
					"uploadTime", readTime(), "downloadTimes", "0", "enterpriseId", s(sender, "enterpriseId"),
					"deletetime", "", "deleteTag", "0"));
			n.attachmentIds.add(attId);
		}
		notices.put(id, n);
		return obj("result", "true", "message", "公告发送成功");
	}

	private ObjectNode noticeOut(Notice n, String receiverId, ObjectNode row, boolean mine) {
		ObjectNode o = obj("id", s(n.n, "id"), "title", s(n.n, "title"), "content", s(n.n, "content"));
		o.put("timestamp", mine ? s(n.n, "timestamp") : s(row, "timestamp"));
		o.put("deleteTag", mine ? s(n.n, "deleteTag") : s(row, "deleteTag"));
		for (String k : new String[] { "sendUserName", "sendUserId", "userType", "createTime", "enterpriseId" }) {
			o.put(k, s(n.n, k));
		}
		o.put("readTime", mine ? s(n.n, "createTime") : s(row, "readTime"));
		o.put("noticeType", s(n.n, "noticeType"));
		o.put("receiverId", receiverId);
		o.put("noticeflag", s(n.n, "noticeflag"));
		return o;
	}

	public synchronized ObjectNode getNoticeList(Map<String, String> p) {
		String uid = p(p, "userId");
		long since = stampValue(p(p, "latestupdateTime"));
		ObjectNode o = obj("result", user(uid) == null ? "false" : "true");
		ArrayNode in = o.putArray("noticeInfos");
		ArrayNode mine = o.putArray("mynoticeInfos");
		ArrayNode atts = o.putArray("attachmentFiles");
		Set<String> withAttachments = new LinkedHashSet<String>();
		for (Notice n : notices.values()) {
			ObjectNode row = n.receivers.get(uid);
			if (row != null && stampValue(s(row, "timestamp")) > since
					&& !(since == 0 && "1".equals(s(row, "deleteTag")))) {
				in.add(noticeOut(n, uid, row, false));
				withAttachments.add(s(n.n, "id"));
			}
			if (uid.equals(s(n.n, "sendUserId")) && stampValue(s(n.n, "timestamp")) > since
					&& !(since == 0 && "1".equals(s(n.n, "deleteTag")))) {
				mine.add(noticeOut(n, String.join(",", n.receivers.keySet()), null, true));
				withAttachments.add(s(n.n, "id"));
			}
		}
		for (String nid : withAttachments) {
			for (String a : notices.get(nid).attachmentIds) {
				atts.add(attachments.get(a).deepCopy());
			}
		}
		return o;
	}

	public synchronized ObjectNode setNoticeReaded(Map<String, String> p) {
		Notice n = notices.get(p(p, "noticeId"));
		ObjectNode row = n == null ? null : n.receivers.get(p(p, "userId"));
		if (row == null) {
			return obj("result", "false", "message", "公告不存在");
		}
		if (s(row, "readTime").isEmpty()) {
			row.put("readTime", readTime());
		}
		return obj("result", "true", "message", "已阅读");
	}

	public synchronized ObjectNode getNoticeReadInfo(Map<String, String> p) {
		Notice n = notices.get(p(p, "noticeId"));
		if (n == null) {
			return obj("result", "false");
		}
		ObjectNode o = obj("result", "true");
		ArrayNode arr = o.putArray("noticeReadInfos");
		for (Map.Entry<String, ObjectNode> r : n.receivers.entrySet()) {
			arr.add(obj("receiverId", r.getKey(), "receiverName", s(users.get(r.getKey()), "userName"), "readTime",
					s(r.getValue(), "readTime")));
		}
		return o;
	}

	public synchronized ObjectNode deleteNotice(Map<String, String> p) {
		String uid = p(p, "userId");
		int deleted = 0;
		for (String id : ids(p(p, "noticeId"))) {
			Notice n = notices.get(id);
			if (n == null) {
				continue;
			}
			ObjectNode row = n.receivers.get(uid);
			if (row != null) {
				row.put("deleteTag", "1");
				row.put("timestamp", next17());
				deleted++;
			}
			if (uid.equals(s(n.n, "sendUserId"))) {
				n.n.put("deleteTag", "1");
				n.n.put("timestamp", next17());
				deleted++;
			}
		}
		return deleted > 0 ? obj("result", "true", "message", "删除成功") : obj("result", "false", "message", "公告不存在");
	}

	public synchronized String noticePage(String noticeId) {
		Notice n = notices.get(noticeId == null ? "" : noticeId);
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>");
		if (n == null) {
			return b.append("公告</title></head><body><p>公告不存在或已删除</p></body></html>").toString();
		}
		b.append(html(s(n.n, "title"))).append("</title></head><body><h3>").append(html(s(n.n, "title")))
				.append("</h3><p>").append(html(s(n.n, "sendUserName"))).append(" ")
				.append(html(s(n.n, "createTime"))).append("</p><div>")
				.append(html(s(n.n, "content")).replace("\n", "<br>")).append("</div>");
		for (String a : n.attachmentIds) {
			b.append("<p>附件: ").append(html(s(attachments.get(a), "realName"))).append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ replies

	private boolean inNotice(Notice n, String uid) {
		return uid.equals(s(n.n, "sendUserId")) || n.receivers.containsKey(uid);
	}

	/** Scope 1: the notice's sender and the reply's writer only; 2: everyone the notice went to. */
	private boolean sees(ObjectNode reply, String uid) {
		Notice n = notices.get(s(reply, "noticeId"));
		if (n == null) {
			return false;
		}
		return uid.equals(s(n.n, "sendUserId")) || uid.equals(s(reply, "replayUserId"))
				|| ("2".equals(s(reply, "viewScope")) && n.receivers.containsKey(uid));
	}

	public synchronized ObjectNode sendReply(Map<String, String> p) {
		Notice n = notices.get(p(p, "noticeId"));
		String uid = p(p, "replayUserId");
		if (n == null || user(uid) == null || !inNotice(n, uid) || p(p, "replayContent").isEmpty()) {
			return obj("result", "false");
		}
		String id = next17();
		ObjectNode r = obj("id", id, "noticeId", s(n.n, "id"), "replayUserId", uid, "timestamp", id, "deleteTag", "0",
				"replayContent", p.get("replayContent"), "referReplayId", p(p, "referReplayId"), "replayTime",
				readTime(), "viewScope", "1".equals(p(p, "viewScope")) ? "1" : "2");
		replies.put(id, r);
		ObjectNode o = obj("result", "true");
		o.putArray("notice_replay_info").add(r.deepCopy());
		return o;
	}

	public synchronized ObjectNode deleteReply(Map<String, String> p) {
		ObjectNode r = replies.get(p(p, "noticeReplayId"));
		if (r == null || !s(r, "replayUserId").equals(p(p, "replayUserId"))) {
			return obj("result", "false", "message", "回复不存在");
		}
		r.put("deleteTag", "1");
		r.put("timestamp", next17());
		return obj("result", "true", "message", "");
	}

	public synchronized ObjectNode getReplyList(Map<String, String> p) {
		String uid = p(p, "userId");
		long since = stampValue(p(p, "latestupdateTime"));
		ObjectNode o = obj("result", user(uid) == null ? "false" : "true");
		ArrayNode arr = o.putArray("noticereplayInfos");
		for (ObjectNode r : replies.values()) {
			if (sees(r, uid) && stampValue(s(r, "timestamp")) > since
					&& !(since == 0 && "1".equals(s(r, "deleteTag")))) {
				arr.add(r.deepCopy());
			}
		}
		return o;
	}

	/** The new-item poll: per user, 1 new notices, 2 new replies, 3 new chat messages; null = none. */
	public synchronized ObjectNode getNewNotice(Map<String, String> p) {
		long since = stampValue(p(p, "latestupdateTime"));
		ArrayNode arr = M.createArrayNode();
		for (String uid : ids(p(p, "userId"))) {
			boolean notice = false;
			boolean reply = false;
			boolean message = false;
			for (Notice n : notices.values()) {
				ObjectNode row = n.receivers.get(uid);
				notice |= row != null && "0".equals(s(row, "deleteTag")) && stampValue(s(row, "timestamp")) > since;
			}
			for (ObjectNode r : replies.values()) {
				reply |= "0".equals(s(r, "deleteTag")) && !uid.equals(s(r, "replayUserId")) && sees(r, uid)
						&& stampValue(s(r, "timestamp")) > since;
			}
			message = !messagesFor(uid, since).isEmpty();
			int[] types = { notice ? 1 : 0, reply ? 2 : 0, message ? 3 : 0 };
			for (int t : types) {
				if (t > 0) {
					ObjectNode u = obj("userId", uid);
					u.put("type", t);
					arr.add(u);
				}
			}
		}
		if (arr.size() == 0) {
			return null;
		}
		ObjectNode o = obj("result", "true", "message", "");
		o.set("users", arr);
		return o;
	}

	// ------------------------------------------------------------------ chat

	private ObjectNode sessionCreated(Session s) {
		ObjectNode o = obj("result", "true");
		o.putArray("msg_session_info").add(obj("id", s(s.s, "id"), "createUserId", s(s.s, "createUserId"),
				"createTime", s(s.s, "createTime"), "sessionName", s(s.s, "sessionName"), "sessionType",
				s(s.s, "sessionType"), "sessionKey", s(s.s, "sessionKey")));
		return o;
	}

	public synchronized ObjectNode createSession(Map<String, String> p) {
		String creator = p(p, "createUserId");
		if (user(creator) == null) {
			return obj("result", "false", "message", "用户不存在");
		}
		Set<String> members = new TreeSet<String>();
		members.add(creator);
		for (String id : ids(p(p, "userIds"))) {
			if (user(id) != null) {
				members.add(id);
			}
		}
		String type = "1".equals(p(p, "sessionType")) ? "1" : "2";
		String key = String.join(",", members);
		if ("1".equals(type)) {
			// one single session per pair of users
			for (Session s : sessions.values()) {
				if ("1".equals(s(s.s, "sessionType")) && key.equals(s(s.s, "sessionKey"))) {
					return sessionCreated(s);
				}
			}
		}
		Session s = new Session();
		String id = next17();
		s.s = obj("id", id, "createUserId", creator, "createTime", id, "sessionName", p(p, "sessionName"),
				"sessionType", type, "sessionKey", "1".equals(type) ? key : id);
		s.members.addAll(members);
		sessions.put(id, s);
		return sessionCreated(s);
	}

	public synchronized ObjectNode getSession(Map<String, String> p) {
		Session s = sessions.get(p(p, "sessionId"));
		if (s == null || !s.members.contains(p(p, "userId"))) {
			return obj("result", "false", "message", "会话不存在");
		}
		ObjectNode o = obj("result", "true");
		o.putArray("msg_session_info").add(obj("userIds", String.join(",", s.members), "sessionName",
				s(s.s, "sessionName"), "sessionType", s(s.s, "sessionType"), "createUserId", s(s.s, "createUserId"),
				"createTime", s(s.s, "createTime")));
		return o;
	}

	public synchronized ObjectNode updateSession(Map<String, String> p) {
		Session s = sessions.get(p(p, "sessionId"));
		if (s == null || !s.members.contains(p(p, "opearteUserId"))) {
			return obj("result", "false", "message", "会话不存在");
		}
		String command = p(p, "command");
		if ("add".equals(command)) {
			for (String id : ids(p(p, "userIds"))) {
				if (user(id) != null) {
					s.members.add(id);
				}
			}
			return obj("result", "true", "message", "已邀请");
		} else if ("quit".equals(command)) {
			s.members.removeAll(ids(p(p, "userIds")));
			return obj("result", "true", "message", "已退出会话");
		}
		return obj("result", "false", "message", "未知命令");
	}

	public synchronized ObjectNode deleteSession(Map<String, String> p) {
		Session s = sessions.get(p(p, "sessionId"));
		String uid = p(p, "userId");
		if (s == null || !s.members.contains(uid)) {
			return obj("result", "false", "message", "会话不存在");
		}
		clearedSessions.put(s(s.s, "id") + "/" + uid, next17());
		return obj("result", "true", "message", "删除成功");
	}

	public synchronized ObjectNode sendMsg(Map<String, String> p, Upload file) throws IOException {
		String uid = p(p, "UserId");
		Session s = sessions.get(p(p, "sessionId"));
		if (s == null || !s.members.contains(uid)) {
			return obj("result", "false", "message", "会话不存在");
		}
		String type = p(p, "smsType");
		String content;
		String size = "0";
		if ("1".equals(type)) {
			content = p.containsKey("smsContent") ? p.get("smsContent") : "";
		} else {
			if (file == null || file.data.length == 0) {
				return obj("result", "false", "message", "文件为空");
			}
			content = save("chat", next17(), file.data);
			size = String.valueOf(file.data.length);
		}
		String length = p(p, "smsLength").matches("\\d+") ? p(p, "smsLength") : "0";
		String id = next17();
		ObjectNode m = obj("Id", id, "sessionId", s(s.s, "id"), "userId", uid, "sendTime", id, "smsType",
				type.matches("\\d+") ? type : "1", "smsContent", content, "smsSize", size, "smsLength", length);
		messages.put(id, m);
		ObjectNode o = obj("result", "true", "message", "");
		o.putArray("msg_info").add(m.deepCopy());
		return o;
	}

	/** Messages from others, in the user's sessions, sent after the stamp and not deleted by the user. */
	private List<ObjectNode> messagesFor(String uid, long since) {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		Set<String> deleted = deletedMessages.getOrDefault(uid, new HashSet<String>());
		for (ObjectNode m : messages.values()) {
			Session s = sessions.get(s(m, "sessionId"));
			String cleared = clearedSessions.get(s(m, "sessionId") + "/" + uid);
			long t = stampValue(s(m, "sendTime"));
			if (s.members.contains(uid) && !uid.equals(s(m, "userId")) && t > since && !deleted.contains(s(m, "Id"))
					&& (cleared == null || t > stampValue(cleared))) {
				list.add(m);
			}
		}
		return list;
	}

	public synchronized ObjectNode getMsg(Map<String, String> p) {
		String uid = p(p, "UserId");
		if (user(uid) == null) {
			return obj("result", "false", "message", "用户不存在");
		}
		ObjectNode o = obj("result", "true", "message", "");
		ArrayNode arr = o.putArray("msg_info");
		for (ObjectNode m : messagesFor(uid, stampValue(p(p, "timestamp")))) {
			arr.add(m.deepCopy());
		}
		return o;
	}

	public synchronized ObjectNode deleteMsg(Map<String, String> p) {
		String uid = p(p, "userId");
		ObjectNode m = messages.get(p(p, "messageId"));
		Session s = m == null ? null : sessions.get(s(m, "sessionId"));
		if (s == null || !(s.members.contains(uid) || uid.equals(s(m, "userId")))) {
			return obj("result", "false", "message", "消息不存在");
		}
		deletedMessages.computeIfAbsent(uid, k -> new HashSet<String>()).add(s(m, "Id"));
		return obj("result", "true", "message", "删除成功");
	}

	// ------------------------------------------------------------------ files

	/** A notice attachment (thumbnail of the width asked for when resize=true) or a user's portrait. */
	public synchronized Path noticeAppendix(Map<String, String> p, boolean count) throws IOException {
		String attid = p(p, "attid");
		if ("portrait".equals(p(p, "type"))) {
			return existing("portraits", attid);
		}
		ObjectNode a = attachments.get(attid);
		if (a == null) {
			return null;
		}
		Path f = existing("attachments", s(a, "saveName"));
		int width = p(p, "width").matches("\\d{1,5}") ? Integer.parseInt(p(p, "width")) : 0;
		if (f != null && "true".equals(p(p, "resize")) && width > 0) {
			Path t = dir.resolve("thumbs").resolve(attid + "_" + width + ".png");
			if (!Files.exists(t)) {
				BufferedImage img = ImageIO.read(f.toFile());
				if (img == null) {
					return f;
				}
				int h = Math.max(1, img.getHeight() * width / img.getWidth());
				BufferedImage small = new BufferedImage(width, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = small.createGraphics();
				g.drawImage(img, 0, 0, width, h, null);
				g.dispose();
				Files.createDirectories(t.getParent());
				ImageIO.write(small, "png", t.toFile());
			}
			return t;
		}
		if (f != null && count) {
			a.put("downloadTimes", String.valueOf(Integer.parseInt(s(a, "downloadTimes")) + 1));
		}
		return f;
	}

	public Path msgAppendix(String appendixId) {
		return existing("chat", appendixId);
	}

	private long shares = 0;

	public synchronized ObjectNode share(Upload file) throws IOException {
		if (file == null || file.data.length == 0) {
			return obj("result", "false", "shortaddress", "");
		}
		String code = Long.toString(++shares * 7919 + 1000, 36);
		save("share", code, file.data);
		return obj("result", "true", "shortaddress", base + "s/" + code);
	}

	public Path sharedFile(String code) {
		return existing("share", code);
	}

	// ------------------------------------------------------------------ personal cloud

	public synchronized ObjectNode updateRegister(Map<String, String> p) {
		String name = p(p, "UserName");
		String pw = p.containsKey("Password") ? p.get("Password") : "";
		if (name.isEmpty() || pw.isEmpty()) {
			return obj("result", "false", "message", "用户名和密码不能为空");
		}
		ObjectNode a = personalAccounts.get(name);
		String command = p(p, "Command");
		if ("reg".equals(command)) {
			if (a != null) {
				return obj("result", "false", "message", "该用户名已被注册");
			}
			a = obj("id", next17(), "password", pw);
			personalAccounts.put(name, a);
			return obj("result", "true", "message", s(a, "id"));
		} else if ("login1".equals(command)) {
			if (a == null || !pw.equals(s(a, "password"))) {
				return obj("result", "false", "message", "用户名或密码错误");
			}
			return obj("result", "true", "message", s(a, "id"));
		}
		return obj("result", "false", "message", "未知命令");
	}

	private boolean isTenant(String rid) {
		for (ObjectNode a : personalAccounts.values()) {
			if (s(a, "id").equals(rid)) {
				return true;
			}
		}
		return false;
	}

	public synchronized ObjectNode uploadBackup(Map<String, String> p, Upload file) throws IOException {
		String rid = p(p, "rid");
		String type = p(p, "type").replaceAll("[^0-9A-Za-z]", "");
		if (!isTenant(rid) || type.isEmpty()) {
			return obj("result", "false", "msg", "账号不存在");
		}
		if (file == null || file.data.length == 0) {
			return obj("result", "false", "msg", "文件为空");
		}
		save("backup", rid + "_" + type + ".zip", file.data);
		return obj("result", "true", "msg", "备份成功");
	}

	public Path backupFile(String rid, String type) {
		if (rid == null || type == null) {
			return null;
		}
		return existing("backup", rid + "_" + type.replaceAll("[^0-9A-Za-z]", "") + ".zip");
	}

	// ------------------------------------------------------------------ for tests

	/** A copy of a user's stored record (with its password), or null. */
	public synchronized ObjectNode getUser(String id) {
		ObjectNode u = users.get(id);
		return u == null ? null : u.deepCopy();
	}

	/** Ids of the users with this cell phone number. */
	public synchronized List<String> getUserIds(String cellPhone) {
		List<String> list = new ArrayList<String>();
		for (ObjectNode u : usersByNumber(cellPhone)) {
			list.add(s(u, "id"));
		}
		return list;
	}

	public synchronized int getNoticeCount() {
		return notices.size();
	}

	public synchronized List<ObjectNode> getMessages() {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode m : messages.values()) {
			list.add(m.deepCopy());
		}
		return list;
	}
}
