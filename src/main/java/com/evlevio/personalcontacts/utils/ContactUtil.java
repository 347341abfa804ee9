/*
 * Builds lists of ContactDataBean from the Android contacts provider, each bean carrying its phone
 * numbers and email addresses. getAllBeans1 walks the contacts table and runs one phone query and
 * one email query per contact. searchDataBeans does the same for contacts matched by a filter
 * text. getAllBeans and getAllBeansCheck instead read every phone row in one sorted query, fold
 * the rows that share a contact id into one bean, then attach emails from one email query through
 * an id-to-index map. getAllBeans also puts header rows in the list: a total line, and one header
 * for each first letter.
 */
package com.evlevio.personalcontacts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.evlevio.personalcontacts.entity.EmailDataBean;
import com.evlevio.personalcontacts.entity.PhoneDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ContactUtil {

    /**
     * Phone columns read by getAllBeans on API levels above 10 and by getAllBeansCheck. The
     * seventh entry, PHOTO_THUMBNAIL_URI, exists only from API 11. Entries are read by index
     * elsewhere, so their order matters.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE, ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI

    };

    /**
     * The same columns without the thumbnail URI, used by getAllBeans on API 10 and below. Its six
     * entries match the first six of PHONES_PROJECTION, which lets getAllBeans look up columns by
     * PHONES_PROJECTION names with either projection.
     */
    private static final String[] PHONES_PROJECTION1 = new String[] {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE, ContactsContract.CommonDataKinds.Phone.TYPE

    };

    /**
     * 获取所有的联系人
     */
    public static ArrayList<ContactDataBean> getAllBeans1() {
        ArrayList<ContactDataBean> beans = new ArrayList<>();

        // Queries the contacts table rather than phone rows, so contacts without any number are
        // included too, ordered by primary sort key. No projection is given, so every column comes
        // back and each one is found by name.
        Cursor cursor = GlobalUtil.getContext().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null,
                null, ContactsContract.Contacts.SORT_KEY_PRIMARY + " asc");
        while (cursor.moveToNext()) {
            ContactDataBean bean = new ContactDataBean();
            // The name stored is the alternative display form, while ordering follows the primary
            // sort key.
            bean.name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
            bean.id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            bean.photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            bean.contactSort = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.SORT_KEY_ALTERNATIVE));

            // One phone query and one email query per contact, with the id concatenated into the
            // selection. With N contacts the method issues 1 + 2N queries, e.g. 50 contacts give
            // 101.
            Cursor phoneCursor = GlobalUtil.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + bean.id, null, null);

            ArrayList<PhoneDataBean> phoneBeans = new ArrayList<>();
            while (phoneCursor.moveToNext()) {
                PhoneDataBean numberBean = new PhoneDataBean();
                numberBean.phoneNumber = phoneCursor.getString(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                numberBean.phoneType = phoneCursor.getInt(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                phoneBeans.add(numberBean);
            }
            // hasPhoneNumber is set only when at least one number was read; otherwise it keeps the
            // bean's default.
            if (phoneBeans.size() > 0)
                bean.hasPhoneNumber = true;
            bean.numbers = phoneBeans;

            phoneCursor.close();

            // The variable phoneCursor is reused for the email rows, which is why the phone cursor
            // is closed just before. DATA1 holds the address.
            phoneCursor = GlobalUtil.getContext().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID
                            + "=" + bean.id, null, null);
            ArrayList<EmailDataBean> emailBeans = new ArrayList<>();
            while (phoneCursor.moveToNext()) {
                EmailDataBean email = new EmailDataBean();
                email.emailAddress = phoneCursor.getString(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                email.emailType = phoneCursor.getInt(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                emailBeans.add(email);
            }
            bean.emails = emailBeans;
            phoneCursor.close();

            beans.add(bean);

        }

        cursor.close();
        return beans;
    }

    /**
     * 搜索出来的
     */
    public static ArrayList<ContactDataBean> searchDataBeans(CharSequence contraint) {
        ArrayList<ContactDataBean> beans = new ArrayList<>();

        // Uri.encode escapes the search text so that characters such as spaces or slashes stay
        // inside one path segment of the filter URI. The provider then returns the phone rows that
        // match it. contraint must be non-null, since toString is called on it.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                Uri.encode(contraint.toString()));

        Cursor cursor = GlobalUtil.getContext().getContentResolver().query(uri, null, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY.concat(" asc"));
        HashMap<Integer, ContactDataBean> found = new HashMap<>();
        // Each row here is a phone row. A contact with several matching numbers is kept once, from
        // its first row, and runs its own phone and email queries once.
        while (cursor.moveToNext()) {
            ContactDataBean bean = new ContactDataBean();
            bean.name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE));
            // The contact id, not the phone row's own id, is the key used to collapse several
            // matching rows into one contact.
            bean.id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.Photo.CONTACT_ID));
            // put returns the earlier bean when the id was already seen. The map then holds the
            // fresh, unfilled bean, but it only serves as a set of seen ids, while the list keeps
            // the first, filled bean.
            if (found.put(bean.id, bean) != null)
                continue;
            bean.photoId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            bean.contactSort = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.SORT_KEY_ALTERNATIVE));

            // From here the contact is rebuilt in full, as in getAllBeans1: all of its numbers,
            // not only the ones that matched, and all of its emails.
            Cursor phoneCursor = GlobalUtil.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + bean.id, null, null);

            ArrayList<PhoneDataBean> phoneBeans = new ArrayList<>();
            while (phoneCursor.moveToNext()) {
                PhoneDataBean numberBean = new PhoneDataBean();
                numberBean.phoneNumber = phoneCursor.getString(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                numberBean.phoneType = phoneCursor.getInt(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                phoneBeans.add(numberBean);
            }
            if (phoneBeans.size() > 0)
                bean.hasPhoneNumber = true;
            bean.numbers = phoneBeans;

            phoneCursor.close();

            phoneCursor = GlobalUtil.getContext().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID
                            + "=" + bean.id, null, null);
            ArrayList<EmailDataBean> emailBeans = new ArrayList<>();
            while (phoneCursor.moveToNext()) {
                EmailDataBean email = new EmailDataBean();
                email.emailAddress = phoneCursor.getString(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                email.emailType = phoneCursor.getInt(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                emailBeans.add(email);
            }
            bean.emails = emailBeans;
            phoneCursor.close();

            beans.add(bean);

        }

        cursor.close();
        return beans;
    }

    /**
     * 获取所有的联系人
     */
    public static ArrayList<ContactDataBean> getAllBeans() {
        ArrayList<ContactDataBean> beans = new ArrayList<>();

        ContentResolver cr = GlobalUtil.getContext().getContentResolver();
        // Maps contact id to bean. It folds later phone rows of the same contact into the first
        // bean and decides which email rows to keep.
        HashMap<Integer, ContactDataBean> hashMap = new HashMap<>();
        // Maps contact id to the bean's index in beans. Header rows shift the indexes, so an index
        // cannot be derived from the contact count.
        HashMap<Integer, Integer> hashNo = new HashMap<>();
        Cursor phone = null;

        // The thumbnail column is requested only on API levels above 10.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONES_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " asc");
        } else {
            phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONES_PROJECTION1, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " asc");
        }
        int i = 0;
        try {
            while (phone.moveToNext()) {
                // Columns are looked up by PHONES_PROJECTION names even on the older path, because
                // the first six names are shared with PHONES_PROJECTION1.
                int contactId = phone.getInt(phone.getColumnIndex(PHONES_PROJECTION[0]));

                String displayName = phone
                        .getString(phone.getColumnIndex(PHONES_PROJECTION[1]));
                String phoneNumber = phone
                        .getString(phone.getColumnIndex(PHONES_PROJECTION[2]));
                int photoId = phone.getInt(phone.getColumnIndex(PHONES_PROJECTION[3]));

                String ContactSort = phone.getString(phone.getColumnIndex(PHONES_PROJECTION[4]));
                int phone_type = phone.getInt(phone.getColumnIndex(PHONES_PROJECTION[5]));
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    phone.getString(phone.getColumnIndex(PHONES_PROJECTION[6]));
                }

                // The first row of a contact creates its bean and any headers it needs; each later
                // row only adds another number.
                ContactDataBean bean = hashMap.get(contactId);
                if (bean == null) {
                    bean = new ContactDataBean();

                    ArrayList<PhoneDataBean> phoneBeans = new ArrayList<>();

                    PhoneDataBean numberBean = new PhoneDataBean();

                    // The first character of the sort key, upper-cased in the default locale,
                    // picks the group header. The key must be non-empty: an empty or null key
                    // raises an exception that the catch below absorbs, which ends the read and
                    // keeps the list built so far.
                    String fc = ContactSort.substring(0, 1).toUpperCase(
                            Locale.getDefault());

                    // 插入总标题和首字母分组标题
                    if (i == 0) {
                        // On the first contact only, a total header (sort key "*", name filled in
                        // at the end) and the first letter header are added, so the list opens
                        // with the total header.
                        ContactDataBean bean0 = new ContactDataBean();
                        bean0.name = "";
                        bean0.contactSort = "*";
                        bean0.isHead = true;
                        bean0.isTotalHead = true;
                        beans.add(bean0);

                        bean0 = new ContactDataBean();
                        bean0.contactSort = String.valueOf(fc);
                        bean0.name = String.valueOf(fc);
                        bean0.isHead = true;

                        beans.add(bean0);
                    }
                    // The last entry is the previous contact; for the first contact it is the
                    // header just added, so fct equals fc and no second header appears. Example:
                    // sort keys Anna then Bob give [total, A, Anna]; A differs from B, so a B
                    // header goes in before Bob.
                    ContactDataBean beant = beans.get(beans.size() - 1);
                    String fct = beant.contactSort.substring(0, 1).toUpperCase(
                            Locale.getDefault());
                    if (!(fc).equals(fct)) {
                        beant = new ContactDataBean();
                        beant.name = String.valueOf(fc);
                        beant.contactSort = String.valueOf(fc);
                        beant.isHead = true;

                        beans.add(beant);

                    }
                    bean.name = displayName;
                    bean.id = contactId;
                    bean.photoId = photoId;
                    bean.contactSort = ContactSort;

                    numberBean.phoneNumber = phoneNumber;
                    numberBean.phoneType = phone_type;

                    if (bean.photoId > 0) {
                        Uri url = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, contactId);
                        Uri photoUri = Uri.withAppendedPath(url,
                                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        bean.photo_thumb_uri = photoUri.toString();

                    } else {
                        bean.photo_thumb_uri = "drawable://2130837957";
                    }

                    phoneBeans.add(numberBean);
                    bean.numbers = phoneBeans;

                    // Emails start empty here and are filled by the email pass below.
                    ArrayList<EmailDataBean> emailBeans = new ArrayList<>();
                    bean.emails = emailBeans;

                    beans.add(bean);
                    hashMap.put(contactId, bean);
                    // Records the index of the bean just added, which the email pass uses to reach
                    // it.
                    hashNo.put(contactId, beans.size() - 1);

                    i++;
                } else {
                    PhoneDataBean numberBean = new PhoneDataBean();
                    numberBean.phoneNumber = phoneNumber;
                    numberBean.phoneType = phone_type;
                    bean.numbers.add(numberBean);

                }

            }

        } catch (Exception ex) {

        } finally {
            // Closed in finally, so the cursor is released even when a row fails to read.
            if (phone != null && !phone.isClosed()) {
                phone.close();
            }
        }

        // One query covers every email row of every contact. Rows whose contact had no phone row
        // fail the containsKey check, so such contacts never appear.
        Cursor emailCursor = GlobalUtil.getContext().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
        try {
            while (emailCursor.moveToNext()) {

                ArrayList<EmailDataBean> emailBeans = new ArrayList<>();
                EmailDataBean email = new EmailDataBean();
                int id = emailCursor.getInt(emailCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                email.emailAddress = emailCursor.getString(emailCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                email.emailType = emailCursor.getInt(emailCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                emailBeans.add(email);
                if (hashMap.containsKey(id)) {
                    // hashNo and hashMap are filled together, so any id found in hashMap also has
                    // an index.
                    ContactDataBean info = beans.get(hashNo.get(id));
                    info.emails.add(email);

                }

            }

            emailCursor.close();
        } catch (Exception ex) {
            if (emailCursor != null)
                emailCursor.close();
        }

        // The count is the number of contacts, header rows left out. For example, [total, A, Anna,
        // B, Bob] gives "显示2位联系人".
        if (beans.size() > 0)
            beans.get(0).name = "显示" + hashMap.size() + "位联系人";

        // Headers and contacts come back interleaved in sort-key order. If reading stopped early,
        // the list holds only what was built up to then.
        return beans;
    }

    /**
     * 获取所有的联系人
     */
    public static ArrayList<ContactDataBean> getAllBeansCheck() {
        ArrayList<ContactDataBean> beans = new ArrayList<>();

        ContentResolver cr = GlobalUtil.getContext().getContentResolver();
        HashMap<Integer, ContactDataBean> hashMap = new HashMap<>();
        HashMap<Integer, Integer> hashNo = new HashMap<>();
        Cursor phone = null;

        // Same single phone query as getAllBeans, always with the thumbnail column. There are no
        // header rows, no photo URI and no exception handling around the reads.
        phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " asc");

        int i = 0;
        while (phone.moveToNext()) {
            int contactId = phone.getInt(phone.getColumnIndex(PHONES_PROJECTION[0]));

            String displayName = phone
                    .getString(phone.getColumnIndex(PHONES_PROJECTION[1]));
            String phoneNumber = phone
                    .getString(phone.getColumnIndex(PHONES_PROJECTION[2]));
            int photoId = phone.getInt(phone.getColumnIndex(PHONES_PROJECTION[3]));

            String ContactSort = phone.getString(phone.getColumnIndex(PHONES_PROJECTION[4]));
            int phone_type = phone.getInt(phone.getColumnIndex(PHONES_PROJECTION[5]));

            // Same folding as getAllBeans. With no headers, each contact's index in beans equals
            // its position among the contacts.
            ContactDataBean bean = hashMap.get(contactId);
            if (bean == null) {
                bean = new ContactDataBean();

                ArrayList<PhoneDataBean> phoneBeans = new ArrayList<>();

                PhoneDataBean numberBean = new PhoneDataBean();

                bean.name = displayName;
                bean.id = contactId;
                bean.photoId = photoId;
                bean.contactSort = ContactSort;

                numberBean.phoneNumber = phoneNumber;
                numberBean.phoneType = phone_type;

                phoneBeans.add(numberBean);
                bean.numbers = phoneBeans;
                ArrayList<EmailDataBean> emailBeans = new ArrayList<>();
                bean.emails = emailBeans;

                beans.add(bean);
                hashMap.put(contactId, bean);
                hashNo.put(contactId, beans.size() - 1);

                i++;
            } else {
                PhoneDataBean numberBean = new PhoneDataBean();
                numberBean.phoneNumber = phoneNumber;
                numberBean.phoneType = phone_type;
                bean.numbers.add(numberBean);
            }
        }

        phone.close();

        // Emails are attached through hashNo as in getAllBeans. Email rows of contacts that have
        // no phone row are dropped.
        Cursor emailCursor = GlobalUtil.getContext().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
        while (emailCursor.moveToNext()) {

            ArrayList<EmailDataBean> emailBeans = new ArrayList<>();
            EmailDataBean email = new EmailDataBean();
            int id = emailCursor.getInt(emailCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
            email.emailAddress = emailCursor.getString(emailCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
            email.emailType = emailCursor.getInt(emailCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

            emailBeans.add(email);
            if (hashMap.containsKey(id)) {
                ContactDataBean info = beans.get(hashNo.get(id));
                info.emails.add(email);
            }
        }
        emailCursor.close();

        // Contacts come back in phone sort-key order, each with all of its numbers and emails.
        return beans;
    }
}
