/*
 * Stand-in for the enterprise's own server (the address-book back end the app logs in to, syncs its
 * directory with and exchanges notices, replies and chat messages through), which can't be had.
 * A small HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver; every reply is
 * computed from the request and from what earlier requests stored (see Store). The directory is
 * seeded from stubs/stubserver/seed.json; uploaded files are kept under a temp dir.
 *
 * Run alone: java -cp <classes + jackson> stubserver.EnterpriseServer  (port: -Dstub.server.port,
 * default 18080). Tests: EnterpriseServer.start() / stop().
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EnterpriseServer {

	/** The folder of the endpoints, relative to server_home (the *_url strings may leave it out). */
	public static final String PREFIX = "/ec/";

	private static final Map<Integer, EnterpriseServer> RUNNING = new HashMap<Integer, EnterpriseServer>();

	private final int port;
	private final HttpServer http;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final Store store;
	private final List<String> requestUris = Collections.synchronizedList(new ArrayList<String>());
	private int users = 0;

	/** The port from system property stub.server.port, default 18080. */
	public static int configuredPort() {
		return Integer.parseInt(System.getProperty("stub.server.port", "18080"));
	}

	/** Starts the stand-in on the configured port, or hands back the one already running there. */
	public static EnterpriseServer start() throws IOException {
		return start(configuredPort());
	}

	/**
	 * Starts the stand-in on the port, or hands back the one already running there (each start is
	 * paired with a stop; the server closes at the last stop).
	 */
	public static synchronized EnterpriseServer start(int port) throws IOException {
		EnterpriseServer s = RUNNING.get(port);
		if (s == null) {
			s = new EnterpriseServer(port);
			RUNNING.put(port, s);
		}
		s.users++;
		return s;
	}

	private EnterpriseServer(int port) throws IOException {
		this.port = port;
		this.store = new Store(Files.createTempDirectory("stubserver"), "http://127.0.0.1:" + port + "/");
		http = bind(port);
		http.createContext("/", this::handle);
		http.setExecutor(workers);
		http.start();
	}

	/**
	 * Binds the port; while another process (another test run on this machine) holds it, waits for
	 * it, up to stub.server.wait seconds (default 300).
	 */
	private static HttpServer bind(int port) throws IOException {
		long end = System.currentTimeMillis() + Long.getLong("stub.server.wait", 300) * 1000;
		boolean told = false;
		while (true) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				if (!told) {
					System.out.println("[stub server] port " + port + " is busy; waiting for it");
					told = true;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
	}

	public synchronized void stop() {
		synchronized (EnterpriseServer.class) {
			if (--users > 0) {
				return;
			}
			RUNNING.remove(port);
		}
		http.stop(0);
		workers.shutdown();
		store.deleteFiles();
	}

	public int getPort() {
		return port;
	}

	/** The server's state, for tests that check what a request stored. */
	public Store getStore() {
		return store;
	}

	/** The address of each request so far, query included, for tests that check what it shows. */
	public List<String> getRequestUris() {
		return requestUris;
	}

	public static void main(String[] args) throws IOException {
		EnterpriseServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
		System.out.println("Enterprise server stand-in on http://127.0.0.1:" + s.port + "/ (files in "
				+ s.store.getDir() + ")");
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		requestUris.add(ex.getRequestURI().toString());
		try {
			Request req = new Request(ex);
			reply = route(req);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
			ex.sendResponseHeaders(reply.code, -1);
		} else {
			ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		ex.close();
	}

	private Reply route(Request r) throws IOException {
		String path = r.path;
		if (path.startsWith("/s/")) {
			return file(store.sharedFile(path.substring(3)));
		}
		if (path.startsWith("/welcome/")) {
			return file(store.welcomePicture(path.substring("/welcome/".length())));
		}
		if (path.startsWith("/download/")) {
			return file(store.download(path.substring("/download/".length())));
		}
		// the app's *_url strings name each endpoint with or without the "ec/" folder
		String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path.substring(1);
		switch (name) {
		// login / account
		case "loginwithnet": return json(store.loginWithNet(r.params));
		case "loginwithwap": return json(store.loginWithWap(r.params));
		case "loginlog": return json(store.loginLog(r.params));
		case "update_password": return json(store.updatePassword(r.params));
		case "signout": return json(store.signOut(r.params));
		case "emailpassword": return json(store.emailPassword(r.params));
		case "getnewrand": return json(store.getNewRand(r.params));
		case "validnewrand": return json(store.validNewRand(r.params));
		case "resetpassword": return json(store.resetPassword(r.params));
		// version / splash
		case "update_client": return json(store.updateClient(r.params));
		case "is_show_dialog": return json(store.isShowDialog());
		case "welcome_picture_list": return json(store.welcomePictureList(r.params));
		// directory and favourites
		case "updatecontact": return json(store.updateContact(r.params));
		case "favorite": return json(store.favorite(r.params));
		case "update_userinfo": return json(store.updateUserInfo(r.params, r.files.get("picture")));
		// notices and replies
		case "get_new_notice": {
			ObjectNode o = store.getNewNotice(r.params);
			return o == null ? Reply.text("none") : json(o);
		}
		case "send_notice": return json(store.sendNotice(r.params, r.files));
		case "set_notice_readed": return json(store.setNoticeReaded(r.params));
		case "get_notice_read_info": return json(store.getNoticeReadInfo(r.params));
		case "get_noticelist": return json(store.getNoticeList(r.params));
		case "delete_notice": return json(store.deleteNotice(r.params));
		case "notice_view": return Reply.status(200, "text/html; charset=UTF-8",
				store.noticePage(r.params.get("noticeId")).getBytes(StandardCharsets.UTF_8));
		case "send_notice_reply": return json(store.sendReply(r.params));
		case "delete_notice_reply": return json(store.deleteReply(r.params));
		case "get_notice_reply": return json(store.getReplyList(r.params));
		// chat
		case "create_session": return json(store.createSession(r.params));
		case "get_session": return json(store.getSession(r.params));
		case "update_session": return json(store.updateSession(r.params));
		case "delete_session": return json(store.deleteSession(r.params));
		case "send_msg": return json(store.sendMsg(r.params, r.files.get("smsContent")));
		case "get_msg_info": return json(store.getMsg(r.params));
		case "delete_msg_info": return json(store.deleteMsg(r.params));
		// files
		case "get_notice_appendix": return file(store.noticeAppendix(r.params, "POST".equals(r.method)));
		case "get_msg_appendix": return file(store.msgAppendix(r.params.get("appendixId")));
		case "get_backup_appendix": return file(store.backupFile(r.params.get("appendixId"), r.params.get("type")));
		case "note_share": return json(store.share(r.files.get("content")));
		// personal cloud
		case "update_register": return json(store.updateRegister(r.params));
		case "prodata_upload": return json(store.uploadBackup(r.params, r.files.get("file")));
		case "prodata_download": return file(store.backupFile(r.params.get("attid"), r.params.get("type")));
		case "voice_tool.apk": return file(store.download(name));
		default: return Reply.status(404, "text/plain", new byte[0]);
		}
	}

	private static Reply json(ObjectNode o) throws IOException {
		return Reply.status(200, "application/json; charset=UTF-8", Store.M.writeValueAsBytes(o));
	}

	private static Reply file(Path p) throws IOException {
		if (p == null || !Files.isRegularFile(p)) {
			return Reply.status(404, "text/plain", new byte[0]);
		}
		return Reply.status(200, "application/octet-stream", Files.readAllBytes(p));
	}

	/** A reply: status, content type and body. */
	static class Reply {
		final int code;
		final String type;
		final byte[] body;

		private Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Reply status(int code, String type, byte[] body) {
			return new Reply(code, type, body);
		}

		static Reply text(String s) {
			return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A request: its query, form or multipart fields in one map, and multipart files. */
	static class Request {
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

		Request(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length == 0 || type == null) {
				return;
			}
			if (type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type);
			} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseForm(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				params.put(decode(k), decode(v));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				// a value sent unescaped (e.g. a bare "%") is taken as it is
				return s;
			}
		}

		private void parseMultipart(byte[] body, String type) {
			String boundary = null;
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.startsWith("boundary=")) {
					boundary = part.substring("boundary=".length()).replace("\"", "");
				}
			}
			if (boundary == null) {
				return;
			}
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF after the boundary
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataStart = headEnd + 4;
				int dataEnd = next - 2; // CRLF before the next boundary
				byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
				System.arraycopy(body, dataStart, data, 0, data.length);
				String name = headerParam(head, "name");
				String fileName = headerParam(head, "filename");
				if (name != null) {
					if (fileName != null) {
						files.put(name, new Upload(fileName, data));
					} else {
						params.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static String headerParam(String head, String key) {
			for (String line : head.split("\r\n")) {
				if (!line.toLowerCase().startsWith("content-disposition")) {
					continue;
				}
				for (String p : line.split(";")) {
					p = p.trim();
					if (p.startsWith(key + "=")) {
						return p.substring(key.length() + 1).replace("\"", "");
					}
				}
			}
			return null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer: for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** A file part of a multipart request. */
	public static class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}
}
