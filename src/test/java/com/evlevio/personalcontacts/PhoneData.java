package com.evlevio.personalcontacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import phoneproviders.CallLogStubProvider;
import phoneproviders.ContactsStubProvider;
import phoneproviders.SmsStubProvider;

/**
 * The phone's contacts, call log and SMS for the personal-section tests: registers the providers'
 * stand-ins (stubs/phoneproviders) with Robolectric and puts rows into them as the phone would.
 * It also gives Robolectric, which has no SMS service, one that answers subscription 1 to every
 * question, so SmsManager can split texts (sending is recorded by Robolectric's ShadowSmsManager).
 */
public final class PhoneData {
	private PhoneData() {
	}

	/** Registers the stand-ins, and starts from a new enterprise database and empty shared lists. */
	public static void register() throws Exception {
		install();
		FreshDatabase.open(context());
		GlobalUtil.callLogListData = null;
		GlobalUtil.contactsListData = null;
		GlobalUtil.smsThreadData = null;
	}

	/** Registers the providers' stand-ins and the SMS service (also for the start command). */
	public static void install() {
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsStubProvider.AUTHORITY);
		Robolectric.setupContentProvider(CallLogStubProvider.class, CallLogStubProvider.AUTHORITY);
		ProviderInfo sms = new ProviderInfo();
		sms.authority = SmsStubProvider.AUTHORITIES;
		Robolectric.buildContentProvider(SmsStubProvider.class).create(sms);
		// the phone's SMS service: SmsManager asks it which subscription to send on
		final Binder binder = new Binder();
		ISms smsService = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type == IBinder.class ? binder : type == int.class ? Integer.valueOf(1) : type == boolean.class ? Boolean.FALSE : null;
				});
		binder.attachInterface(smsService, ISms.class.getName());
		ShadowServiceManager.addBinderService("isms", ISms.class, smsService);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static ContentResolver resolver() {
		return context().getContentResolver();
	}

	/** Adds a contact with mobile numbers and e-mail addresses; returns its id. */
	public static long addContact(String name, String[] numbers, String... emails) {
		long id = ContentUris.parseId(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		data(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, 0);
		for (String n : numbers) {
			data(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, n, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		}
		for (String e : emails) {
			data(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, e, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		}
		return id;
	}

	private static void data(long rawId, String mime, String value, int type) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		v.put(ContactsContract.Data.MIMETYPE, mime);
		v.put("data1", value);
		v.put("data2", type);
		resolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	/** Adds a call minutesAgo minutes ago. */
	public static void addCall(String number, int type, int minutesAgo) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
		v.put(CallLog.Calls.DURATION, 30);
		resolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** Adds a message minutesAgo minutes ago (type 1 received, 2 sent). */
	public static void addSms(String address, int type, boolean read, String body, int minutesAgo) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("read", read ? 1 : 0);
		v.put("body", body);
		v.put("date", System.currentTimeMillis() - minutesAgo * 60000L);
		resolver().insert(Uri.parse("content://sms"), v);
	}

	/** Runs the main looper until the condition holds (the app's worker threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 60 s");
			}
			Thread.sleep(20);
		}
	}
}
