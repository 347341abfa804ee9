package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.EnterpriseServer;
import stubsmtp.StubSmtpServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
	private EnterpriseServer server;
	private final Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The forgotten-password screen as the login screen opens it, with the number typed there. */
	private ForgetPasswordInputEmailActivity openForNumber(String number) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordInputEmailActivity.class);
		i.putExtra("cellphone", number);
		return (ForgetPasswordInputEmailActivity) phone.start(i);
	}

	@Test
	public void emailJobResetsPasswordAndMailsIt() throws Exception {
		StubSmtpServer smtp = new StubSmtpServer();
		smtp.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(StubSmtpServer.port()));
		try {
			ForgetPasswordInputEmailActivity a = openForNumber("13800000002");
			a.findViewById(R.id.forgetpasswordinputemail_getrand_button).performClick();
			assertNotNull(phone.runUntilDialog("邮件发送成功", 60000));
			String newPassword = server.getStore().getUser("20140000000001002").get("password").asText();
			assertEquals(1, smtp.getMails().size());
			StubSmtpServer.Mail mail = smtp.getMails().get(0);
			assertEquals("lina@example.com", mail.to.get(0));
			String body = new String(Base64.decode(mail.data.substring(mail.data.indexOf("\r\n\r\n") + 4), Base64.DEFAULT), "UTF-8");
			assertTrue(body, body.contains("密码已重置为" + newPassword));
		} finally {
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
			smtp.stop();
		}
	}

	@Test
	public void smsCodeJobChecksCodeAndSetsNewPassword() {
		ForgetPasswordInputEmailActivity a = openForNumber("13800000003");
		a.findViewById(R.id.forgetpasswordinputemail_rand_textView).performClick();
		ForgetPasswordInputRandActivity rand = phone.runUntil(ForgetPasswordInputRandActivity.class, 60000);
		phone.runUntil(() -> server.getStore().getSmsCode("13800000003") != null, 60000);
		String code = server.getStore().getSmsCode("13800000003");
		assertNotNull(code);
		EditText codeField = (EditText) rand.findViewById(R.id.forgetpasswordinputrand_rand_edittext);
		codeField.setText(code.equals("000000") ? "111111" : "000000");
		rand.findViewById(R.id.forgetpasswordinputrand_next_button).performClick();
		TextView error = (TextView) rand.findViewById(R.id.forgetpasswordinputrand_errormessage_textView);
		phone.runUntil(() -> error.getText().length() > 0, 60000);
		assertEquals("验证码错误", error.getText().toString());
		codeField.setText(code);
		rand.findViewById(R.id.forgetpasswordinputrand_next_button).performClick();
		ForgetPasswordResetPasswordActivity reset = phone.runUntil(ForgetPasswordResetPasswordActivity.class, 60000);
		assertNotNull(reset);
		((EditText) reset.findViewById(R.id.forgetpasswordresetpass_newpassword_edittext)).setText("wq2099x");
		reset.findViewById(R.id.forgetpasswordresetpass_finish_button).performClick();
		assertNotNull(phone.runUntilDialog("您的密码已经重置", 60000));
		assertEquals("wq2099x", server.getStore().getUser("20140000000001003").get("password").asText());
		for (String uri : server.getRequestUris()) {
			assertFalse(uri, uri.contains("wq2099x"));
		}
	}
}
