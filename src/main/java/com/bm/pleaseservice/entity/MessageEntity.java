/*
 * Holds one map marker's position, theme id, publisher id, title and kind as strings. It
 * implements Parcelable so it can travel in an Intent: writeToParcel flattens it, and CREATOR
 * rebuilds it on the receiving side.
 */
package com.bm.pleaseservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图上一个主题标记的内容，随 Intent 传给地图页
 */
public class MessageEntity implements Parcelable {

	private String lng;// 经度
	private String lat;// 纬度
	private String msgid;// 主题ID
	private String user_id;// 发布者的用户ID
	private String content;// 主题标题
	private String TAG;// "0" 需要，"1" 提供

	public MessageEntity() {
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTAG() {
		return TAG;
	}

	public void setTAG(String TAG) {
		this.TAG = TAG;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A parcel is read back by position, so createFromParcel must read in exactly this order.
		// A new field has to be added at the same position in both methods.
		dest.writeString(lng);
		dest.writeString(lat);
		dest.writeString(msgid);
		dest.writeString(user_id);
		dest.writeString(content);
		dest.writeString(TAG);
	}

	public static final Parcelable.Creator<MessageEntity> CREATOR = new Parcelable.Creator<MessageEntity>() {

		@Override
		public MessageEntity createFromParcel(Parcel source) {
			// Uses the empty constructor and assigns the fields directly. Null strings survive the
			// round trip because writeString and readString both handle null.
			MessageEntity entity = new MessageEntity();
			entity.lng = source.readString();
			entity.lat = source.readString();
			entity.msgid = source.readString();
			entity.user_id = source.readString();
			entity.content = source.readString();
			entity.TAG = source.readString();
			return entity;
		}

		@Override
		public MessageEntity[] newArray(int size) {
			return new MessageEntity[size];
		}
	};
}
