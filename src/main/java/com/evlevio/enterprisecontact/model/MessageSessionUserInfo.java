/*
 * Records one user's membership in a message session: the session, the user, the inviter, the join
 * and quit times and a quit tag. getInfoFromJsonCreateAPI maps a session-create response object
 * onto a membership, taking the session's creator as the member. printObject joins these fields
 * with the inherited timestamp and delete tag into one string.
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;

public class MessageSessionUserInfo  extends  Info {
	private String sessionId; // 会话id
	private String userId; // 用户id
	/**
	 * joinTime and quitTime both start at the construction time from DateFormatUtil.now(), and
	 * quiteTag starts as "0"; of these, the parser can overwrite only joinTime.
	 */
	private String joinTime=DateFormatUtil.now(); // 加入时间
	private String inviteUserId; // 邀请人id
	private String quitTime=DateFormatUtil.now(); // 退出时间
	private String quiteTag="0"; // 是否已退出
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getJoinTime() {
		return joinTime;
	}
	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}
	public String getInviteUserId() {
		return inviteUserId;
	}
	public void setInviteUserId(String inviteUserId) {
		this.inviteUserId = inviteUserId;
	}
	public String getQuitTime() {
		return quitTime;
	}
	public void setQuitTime(String quitTime) {
		this.quitTime = quitTime;
	}
	public String getQuiteTag() {
		return quiteTag;
	}
	public void setQuiteTag(String quiteTag) {
		this.quiteTag = quiteTag;
	}
	
	/**
	 * 通过json解析为对象
	 * 
	 * @param rsec
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	public static MessageSessionUserInfo getInfoFromJsonCreateAPI(MessageSessionUserInfo rsec, JsonReader reader) throws IOException {
		String name = "";
		String value = "";
		// Reads a bare object, not the array wrapper that MessageSessionInfo's create parser
		// expects, so the reader must already sit on the object.
		reader.beginObject();
		while (reader.hasNext()) {
			name = reader.nextName();
			value = reader.nextString();
			// The session id becomes sessionId, its creator becomes userId and its creation time
			// becomes joinTime; inviteUserId, quitTime and quiteTag keep their prior values. Keys
			// match case-insensitively.
			if ("id".equalsIgnoreCase(name)) {
				rsec.setSessionId(value);
			} else if ("createUserId".equalsIgnoreCase(name)) {
				rsec.setUserId(value);
			} else if ("createTime".equalsIgnoreCase(name)) {
				rsec.setJoinTime(value);
			} // sessionName, sessionType and sessionKey belong to the session, not to the membership
		}
		reader.endObject();		 
		return rsec;

	}
	
	public static String printObject(MessageSessionUserInfo rus)
	{
		// Entries run together with no separator, in the same layout as
		// MessageSessionInfo.printObject.
		StringBuffer sb=new StringBuffer();
	 
		sb.append("getSessionId:"+rus.getSessionId());
		sb.append("getUserId:"+rus.getUserId());
		sb.append("getJoinTime:"+rus.getJoinTime());
		sb.append("getInviteUserId:"+rus.getInviteUserId());		
		sb.append("getQuitTime:"+rus.getQuitTime());
		sb.append("getQuiteTag:"+rus.getQuiteTag());
		
	 
		sb.append("getTimeStamp:"+rus.getTimeStamp());
	 
		sb.append("getDeleteTag:"+rus.getDeleteTag());
	 
		return sb.toString();
		
 
	}
	
}
