package com.evlevio.enterprisecontact.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 通过SMTP发送邮件（纯文本，UTF-8），登录前以STARTTLS转为加密连接
 * 系统属性 mail.smtp.host / mail.smtp.port 可改变实际连接的服务器
 */
public class EmailUtil {
	private static final String TAG = "EmailUtil";
	private String from;
	private String to;
	private String subject;

	/**
	 * 设置发件人、收件人和主题
	 */
	public void setAddress(String from, String to, String subject) {
		this.from = from;
		this.to = to;
		this.subject = subject;
	}

	/**
	 * 发送邮件
	 * @return 是否发送成功
	 */
	public boolean send(String smtpHost, String user, String password, String body) {
		String host = System.getProperty("mail.smtp.host", smtpHost);
		int port = Integer.parseInt(System.getProperty("mail.smtp.port", "25"));
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), 15000);
			socket.setSoTimeout(15000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			OutputStream out = socket.getOutputStream();
			expect(in, 220);
			command(out, in, "EHLO localhost", 250);
			// The login and the mail go over TLS, to a server whose certificate names the host.
			command(out, in, "STARTTLS", 220);
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
			tls.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, tls.getSession())) {
				throw new SSLPeerUnverifiedException("SMTP证书与主机不符:" + host);
			}
			in = new BufferedReader(new InputStreamReader(tls.getInputStream(), "UTF-8"));
			out = tls.getOutputStream();
			command(out, in, "EHLO localhost", 250);
			command(out, in, "AUTH LOGIN", 334);
			command(out, in, encode(user), 334);
			command(out, in, encode(password), 235);
			command(out, in, "MAIL FROM:<" + from + ">", 250);
			command(out, in, "RCPT TO:<" + to + ">", 250);
			command(out, in, "DATA", 354);
			String message = "From: " + from + "\r\n"
					+ "To: " + to + "\r\n"
					+ "Subject: =?UTF-8?B?" + encode(subject) + "?=\r\n"
					+ "MIME-Version: 1.0\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n"
					+ "Content-Transfer-Encoding: base64\r\n"
					+ "\r\n"
					+ Base64.encodeToString(body.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "\r\n")
					+ "\r\n.";
			command(out, in, message, 250);
			command(out, in, "QUIT", 221);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "邮件发送失败:" + e.getMessage());
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String encode(String s) throws IOException {
		return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	private static void command(OutputStream out, BufferedReader in, String line, int code) throws IOException {
		out.write((line + "\r\n").getBytes("UTF-8"));
		out.flush();
		expect(in, code);
	}

	/**
	 * 读取服务器应答（含多行应答），应答码不符时抛出异常
	 */
	private static void expect(BufferedReader in, int code) throws IOException {
		String line;
		do {
			line = in.readLine();
			if (line == null || line.length() < 3) {
				throw new IOException("SMTP连接中断");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (Integer.parseInt(line.substring(0, 3)) != code) {
			throw new IOException("SMTP应答错误:" + line);
		}
	}
}
