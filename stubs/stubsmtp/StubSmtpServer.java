// Stand-in for the outside SMTP server the forgotten-password mail goes through (see the comment on the class below).
package stubsmtp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stands in for the outside SMTP server that the forgotten-password screen mails through
 * (EmailUtil). It listens on 127.0.0.1, port from system property stub.smtp.port (default 18025),
 * offers STARTTLS with the certificate in stub-smtp.p12 (for 127.0.0.1 and localhost, password
 * "stubsmtp"; the tests trust it through javax.net.ssl.trustStore), accepts AUTH LOGIN with any
 * account only after STARTTLS, and keeps each received message (envelope and raw data).
 * Point the app at it with system properties mail.smtp.host=127.0.0.1 and mail.smtp.port.
 */
public class StubSmtpServer {

	/** One received message. */
	public static class Mail {
		public String from;
		public final List<String> to = new ArrayList<String>();
		public String data;
	}

	private final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
	private ServerSocket serverSocket;

	public static int port() {
		return Integer.parseInt(System.getProperty("stub.smtp.port", "18025"));
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(port(), 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket s = serverSocket.accept();
						serve(s);
					} catch (IOException e) {
						// closed or the client went away
					}
				}
			}
		}, "stub-smtp");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		if (serverSocket != null) {
			serverSocket.close();
		}
	}

	public List<Mail> getMails() {
		return new ArrayList<Mail>(mails);
	}

	private void serve(Socket s) throws IOException {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			OutputStream out = s.getOutputStream();
			boolean secure = false;
			reply(out, "220 127.0.0.1 stub SMTP");
			Mail mail = new Mail();
			String line;
			while ((line = in.readLine()) != null) {
				String upper = line.toUpperCase();
				if (upper.startsWith("EHLO") || upper.startsWith("HELO")) {
					reply(out, "250-127.0.0.1\r\n250-STARTTLS\r\n250 AUTH LOGIN");
				} else if (upper.equals("STARTTLS") && !secure) {
					reply(out, "220 ready to start TLS");
					SSLSocket tls = (SSLSocket) tlsContext().getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
					tls.setUseClientMode(false);
					tls.startHandshake();
					in = new BufferedReader(new InputStreamReader(tls.getInputStream(), "UTF-8"));
					out = tls.getOutputStream();
					secure = true;
				} else if (upper.startsWith("AUTH LOGIN") && !secure) {
					reply(out, "530 must issue a STARTTLS command first");
				} else if (upper.startsWith("AUTH LOGIN")) {
					reply(out, "334 VXNlcm5hbWU6");
					if (in.readLine() == null) {
						return;
					}
					reply(out, "334 UGFzc3dvcmQ6");
					if (in.readLine() == null) {
						return;
					}
					reply(out, "235 authenticated");
				} else if (upper.startsWith("MAIL FROM:")) {
					mail.from = address(line);
					reply(out, "250 ok");
				} else if (upper.startsWith("RCPT TO:")) {
					mail.to.add(address(line));
					reply(out, "250 ok");
				} else if (upper.equals("DATA")) {
					reply(out, "354 end with <CRLF>.<CRLF>");
					StringBuilder data = new StringBuilder();
					while ((line = in.readLine()) != null && !line.equals(".")) {
						data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
					}
					mail.data = data.toString();
					mails.add(mail);
					mail = new Mail();
					reply(out, "250 queued");
				} else if (upper.equals("QUIT")) {
					reply(out, "221 bye");
					return;
				} else if (upper.equals("RSET") || upper.equals("NOOP")) {
					reply(out, "250 ok");
				} else {
					reply(out, "502 not implemented");
				}
			}
		} finally {
			s.close();
		}
	}

	private static SSLContext tlsContext() throws IOException {
		try {
			char[] password = "stubsmtp".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			FileInputStream file = new FileInputStream(System.getProperty("stub.smtp.keystore", "stubs/stubsmtp/stub-smtp.p12"));
			try {
				keys.load(file, password);
			} finally {
				file.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static String address(String line) {
		int a = line.indexOf('<');
		int b = line.indexOf('>');
		return a >= 0 && b > a ? line.substring(a + 1, b) : line.substring(line.indexOf(':') + 1).trim();
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes("UTF-8"));
		out.flush();
	}
}
