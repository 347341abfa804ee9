/*
 * Holds one message session for the client: its id, name, creator, type, key, member ids and
 * members, last message and unread state. Two static parsers fill a caller-supplied instance from
 * a JsonReader positioned at an array, one for the create response and one for the get response,
 * and both return that same instance. printObject renders the session fields, plus the timestamp
 * and delete tag inherited from Info, as one string.
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.util.List;

public class MessageSessionInfo extends Info {
	private String id; // 服务器GUID
	private String name; // 会话名称
	private String createUserId; // 创建人id
	private String headImageFilePath; // 会话头像
	private String lastMessage; // 最后一条消息
	private String lastSendTime; // 最后一条消息发送时间
	/**
	 * type and key both start as "1", and createTime starts at the construction time from
	 * DateFormatUtil.now(); the parsers overwrite these only when the response carries the
	 * matching key, so absent keys leave the defaults.
	 */
	private String type = "1"; // 会话类型
	private String createTime = DateFormatUtil.now(); // 创建时间
	/**
	 * Member ids are kept as the single string the get response supplies, apart from userInfoList,
	 * which neither parser fills.
	 */
	private String userIds; // 用户id
	private List<UserInfo> userInfoList; // 这个消息会话中所有的人
	private String key = "1";
	private String objectUserId;
	private int newMessageCount;
	private boolean hasNewMessage ;
	
	public int getNewMessageCount()
	{
		return newMessageCount;
	}
	
	public void setNewMessageCount(int newMessageCount)
	{
		this.newMessageCount = newMessageCount;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	
	public String getHeadImageFilePath() {
		return headImageFilePath;
	}

	public void setHeadImageFilePath(String headImageFilePath) {
		this.headImageFilePath = headImageFilePath;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getLastSendTime() {
		return lastSendTime;
	}

	public void setLastSendTime(String lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public List<UserInfo> getUserInfoList() {
		return userInfoList;
	}

	public void setUserInfoList(List<UserInfo> userInfoList) {
		this.userInfoList = userInfoList;
	}

	public String getKey()
	{
		return key;
	} 

	public void setKey(String key)
	{
		this.key = key;
	}
	
	public String getObjectUserId() {
		return objectUserId;
	}

	public void setObjectUserId(String objectUserId) {
		this.objectUserId = objectUserId;
	}
	
	
	/**
	 * A positive newMessageCount gives true whatever the flag holds; only at zero or below is the
	 * stored hasNewMessage returned. For example, a count of 3 gives true, and a count of 0 gives
	 * the flag.
	 */
	public boolean isHasNewMessage() {
		return newMessageCount>0?true:hasNewMessage;
	}

	/**
	 * 通过json解析为对象
	 * 
	 * @param rsec
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	public static MessageSessionInfo getInfoFromJsonCreateAPI(MessageSessionInfo rsec, JsonReader reader) throws IOException {
		String name = "";
		String value = "";
		// Expects an array whose first element is the session object; only that one object is read
		// before endArray is called.
		reader.beginArray();
		reader.beginObject();
		// Keys match case-insensitively, and every value is consumed with nextString before the
		// key is checked, so unmatched keys are passed over without losing the reader's position.
		while (reader.hasNext()) {
			name = reader.nextName();
			value = reader.nextString();
			if ("id".equalsIgnoreCase(name)) {
				rsec.setId(value);
			} else if ("createUserId".equalsIgnoreCase(name)) {
				rsec.setCreateUserId(value);
			} else if ("createTime".equalsIgnoreCase(name)) {
				rsec.setCreateTime(value);
			} else if ("sessionName".equalsIgnoreCase(name)) {
				rsec.setName(value);
			} else if ("sessionType".equalsIgnoreCase(name)) {
				rsec.setType(value);
			} else if ("sessionKey".equalsIgnoreCase(name)) {
				rsec.setKey(value);
			}  
		}
		reader.endObject();
		reader.endArray();
		// The instance passed in is filled in place and returned, so the caller's own reference
		// already holds the parsed fields.
		return rsec;

	}
	

	/**
	 * 通过json解析为对象
	 * @param rsec
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	public static MessageSessionInfo getInfoFromJsonGetAPI(MessageSessionInfo rsec, JsonReader reader ) throws IOException {
		String name = "";
		String value = "";
		// Same array-then-object shape as the create parser.
		reader.beginArray();
		reader.beginObject();
		while (reader.hasNext()) {
			name = reader.nextName();
			value = reader.nextString();
			// Unlike the create parser, this maps userIds and leaves id and key untouched, so they
			// keep whatever rsec already held.
			if ("userIds".equalsIgnoreCase(name)) {
				rsec.setUserIds(value);
			} else if ("sessionName".equalsIgnoreCase(name)) {
				rsec.setName(value);
			} else if ("sessionType".equalsIgnoreCase(name)) {
				rsec.setType(value);
			} else if ("createUserId".equalsIgnoreCase(name)) {
				rsec.setCreateUserId(value);
			}else if ("createTime".equalsIgnoreCase(name)) {
				rsec.setCreateTime(value);
			} 
		}
		reader.endObject();
		reader.endArray();
		return rsec;
		
	}

	
	public static String printObject(MessageSessionInfo rus)
	{
		// Labels are getter names and entries run together with no separator, e.g.
		// getId:7getName:Team; getTimeStamp and getDeleteTag are inherited from Info.
		StringBuffer sb=new StringBuffer();
		sb.append("getId:"+rus.getId());
		sb.append("getName:"+rus.getName());		
		sb.append("getCreateUserId:"+rus.getCreateUserId());
		sb.append("getCreateTime:"+rus.getCreateTime());
		sb.append("getType:"+rus.getType());		
		sb.append("getKey:"+rus.getKey());
		sb.append("getTimeStamp:"+rus.getTimeStamp());
	 
		sb.append("getDeleteTag:"+rus.getDeleteTag());
	 
		return sb.toString();
		
 
	}
}
