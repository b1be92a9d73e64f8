/*
 * Holds one comment in public string fields. RegisCommentsAdapter reads nickname, content and
 * ctime straight from the fields, and nickname has no setter, so it can only be filled by direct
 * field assignment.
 */
package com.bm.pleaseservice.entity;

/**
 * 评论
 */
public class CommentEntity {

	public String comment_id;
	public String parent_id;
	public String user_id;// 评论者ID
	public String ctime;// 评论时间
	public String content;
	public String username;
	public String avatar;
	public String nickname;

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
