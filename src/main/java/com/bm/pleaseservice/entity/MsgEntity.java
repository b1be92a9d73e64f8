/*
 * Holds one message record in public fields. The empty constructor leaves every string null and
 * msg_record_id at 0 for later filling, while the full constructor sets all eight at once. Only
 * the id, type and admin_id have getters.
 */
package com.bm.pleaseservice.entity;

/**
 * 消息记录。由 Handler_Json.JsonToBean 按字段名填充
 */
public class MsgEntity {

	public int msg_record_id;// 消息记录ID
	public String ctime;// 时间
	public String content;
	public String username;// "admin" 为系统
	public String avatar;
	public String type;// "1" 系统消息，"2" 管理员消息
	public String admin_id;
	public String pageCount;

	public MsgEntity() {
	}

	public MsgEntity(int msg_record_id, String ctime, String content,
			String username, String avatar, String type, String admin_id,
			String pageCount) {
		this.msg_record_id = msg_record_id;
		this.ctime = ctime;
		this.content = content;
		this.username = username;
		this.avatar = avatar;
		this.type = type;
		this.admin_id = admin_id;
		this.pageCount = pageCount;
	}

	public int getMsg_record_id() {
		return msg_record_id;
	}

	public String getType() {
		return type;
	}

	public String getAdmin_id() {
		return admin_id;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
}
