/*
 * Models one reply to a notice, with its sender, content, time, parent reply, view scope, delete
 * tag and read state. getListFromJson walks a JSON array and hands each object to getFromJson,
 * which maps keys onto setters and parses the two numeric fields with fallbacks. printObject
 * flattens one reply back into a string. The receiver id, read state and child reply list are not
 * read from JSON.
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.StringUtil;
import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReplyInfo {
	private String id;
	/**
	 * Codes for viewScope; the parser falls back to VIEW_SCOPE_ALL when the text is not an
	 * integer.
	 */
	public static final int VIEW_SCOPE_NOLYSENDER = 1;  /** 仅发信息给我 */
	public static final int VIEW_SCOPE_ALL = 2;  /** 发信息给我和其他人 */
	private String noticeId;// 通知表Id
	private int viewScope;// 查看范围
	private String timestamp;// 当前的时间戳
	private int deleteTag;// 删除标记
	private String replyUserId;// 回复者
	private String replyContent;// 回复内容
	private String replyTime;// 回复时间
	private String referReplyId;// 关联父id
	/**
	 * Codes for readStat; a new reply starts at READ_STAT_UNREAD, and the parser never changes it.
	 */
	public static final int READ_STAT_UNREAD = 0;  /** 未读 */
	public static final int READ_STAT_READED = 1;  /** 已读 */
	private int readStat =  READ_STAT_UNREAD;// 阅读状态 0 未读 1 已读 Default 0
	////////以下在客户端添加用
	private String receiveUserId;//接收方用户Id
	/**
	 * Child replies start as an empty list rather than null; setReferReplyList replaces the list
	 * object itself.
	 */
	public List<ReplyInfo> referReplyList = new ArrayList<ReplyInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public int getViewScope() {
		return viewScope;
	}

	public void setViewScope(int viewScope) {
		this.viewScope = viewScope;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getDeleteTag() {
		return deleteTag;
	}

	public void setDeleteTag(int deleteTag) {
		this.deleteTag = deleteTag;
	}

	public int getReadStat() {   
		return readStat;
	}     

	public void setReadStat(int readStat) {
		this.readStat = readStat;
	}
	
	public String getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(String receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public List<ReplyInfo> getReferReplyList() {
		return referReplyList;
	}

	public void setReferReplyList(List<ReplyInfo> referReplyList) {
		this.referReplyList = referReplyList;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		// Content passes through StringUtil.StringFilter before it is stored, so getReplyContent
		// returns the filtered text, not the raw input; the parser goes through this setter too.
		replyContent=StringUtil.StringFilter(replyContent);
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReferReplyId() {
		return referReplyId;
	}

	public void setReferReplyId(String referReplyId) {
		this.referReplyId = referReplyId;
	}

	public static List<ReplyInfo> getListFromJson(JsonReader reader) throws IOException {
		List<ReplyInfo> rlist = new ArrayList<ReplyInfo>();
		// The reader must sit at an array of objects; an empty array yields an empty list, and the
		// order of elements is kept.
		reader.beginArray();
		while (reader.hasNext()) {
			ReplyInfo ri = getFromJson(reader);
			rlist.add(ri);
		}
		reader.endArray();
		return rlist;
	}

	private static ReplyInfo getFromJson(JsonReader reader) throws IOException {
		String name = "";
		String value = "";
		ReplyInfo rsec = new ReplyInfo();
		reader.beginObject();
		while (reader.hasNext()) {
			name = reader.nextName();
			// Every value is read with nextString before the key is matched, so unrecognised keys
			// are consumed and passed over, and matching ignores case. Sender, content, parent id
			// and time come under replayUserId, replayContent, referReplayId and replayTime.
			value = reader.nextString();
			if ("id".equalsIgnoreCase(name)) {
				rsec.setId(value);
			} else if ("noticeId".equalsIgnoreCase(name)) {
				rsec.setNoticeId(value);
			} else if ("replayUserId".equalsIgnoreCase(name)) {
				rsec.setReplyUserId(value);
			} else if ("timestamp".equalsIgnoreCase(name)) {
				rsec.setTimestamp(value);
			} else if ("deleteTag".equalsIgnoreCase(name)) {
				// Any text that Integer.parseInt rejects, null included, gives deleteTag 0; e.g.
				// "1" gives 1 and "yes" gives 0.
				int tag = 0;
				try {
					tag = Integer.parseInt(value);
				} catch (Exception e) {
					tag = 0;
				}
				rsec.setDeleteTag(tag);
			} else if ("replayContent".equalsIgnoreCase(name)) {
				rsec.setReplyContent(value);
			} else if ("referReplayId".equalsIgnoreCase(name)) {
				rsec.setReferReplyId(value);
			} else if ("replayTime".equalsIgnoreCase(name)) {
				rsec.setReplyTime(value);
			} else if ("viewScope".equalsIgnoreCase(name)) {
				// Unparseable text falls back to VIEW_SCOPE_ALL, e.g. "x" gives 2. When the key is
				// absent, the field keeps the int default 0, which matches neither constant.
				int viewScope = VIEW_SCOPE_ALL;
				try {
					viewScope = Integer.parseInt(value);
				} catch (Exception e) {
					viewScope = VIEW_SCOPE_ALL;
				}
				rsec.setViewScope(viewScope);
			}
		}
		reader.endObject();
		return rsec;
	}

	public static String printObject(ReplyInfo rus) {
		// Labels use the JSON key spellings, and entries run together with no separator.
		StringBuilder sb = new StringBuilder();
		sb.append("id").append(":").append(rus.getId());
		sb.append("noticeId").append(":").append(rus.getNoticeId());
		sb.append("replayUserId").append(":").append(rus.getReplyUserId());
		sb.append("timestamp").append(":").append(rus.getTimestamp());
		sb.append("deleteTag").append(":").append(rus.getDeleteTag());
		sb.append("replayContent").append(":").append(rus.getReplyContent());
		sb.append("referReplayId").append(":").append(rus.getReferReplyId());
		sb.append("replayTime").append(":").append(rus.getReplyTime());
		sb.append("viewScope").append(":").append(rus.getViewScope());
		sb.append("readStat").append(":").append(rus.getReadStat());
		sb.append("ReceiveUserId").append(":").append(rus.getReceiveUserId());
		return sb.toString();
	}

}
