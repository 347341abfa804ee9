package com.evlevio.personalcontacts.entity;

import java.util.List;

import android.graphics.Bitmap;

/**
 * A phone contact, or a header row (isHead: a letter, isTotalHead: the count) of the list.
 */
public class ContactDataBean {
	public int id;
	public String name;
	public int photoId;
	public String contactSort;
	public boolean hasPhoneNumber;
	public List<PhoneDataBean> numbers;
	public List<EmailDataBean> emails;
	public String photo_thumb_uri;
	public Bitmap photo;
	public boolean isHead;
	public boolean isTotalHead;
	public String number;
}
