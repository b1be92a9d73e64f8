/*
 * Holds a favorited theme as public strings plus its publisher as a nested User. The constructor
 * always creates that User, so user is non-null for objects built here, while the remaining fields
 * stay null until they are assigned directly.
 */
package com.bm.pleaseservice.entity;

/**
 * 收藏的主题
 */
public class ColEntity {

	public User user;// 发布者
	public String name;
	public String serve_time;
	public String pay_amount;
	public String cost_type;// 0我请客 1AA
	public String number;
	public String gender;// 0不限 1男 2女
	public String adress;
	public String click_view;
	public String comment_num;
	public String apply_num;
	public String distance;// 距离，单位米
	public String publish_status;// 0生效中 1已取消 2已失效

	/**
	 * 只有头像、昵称、时间和酬金的一条收藏；isComMsg 不保存
	 */
	public ColEntity(String avatar, String nickname, String serve_time,
			String pay_amount, boolean isComMsg) {
		user = new User();
		user.setAvatar(avatar);
		user.setNickname(nickname);
		this.serve_time = serve_time;
		this.pay_amount = pay_amount;
	}
}
