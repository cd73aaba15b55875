package com.ixtania.founqforum.entity;

/**
 * 论坛用户信息
 */
public class UserInfoSimple {
	private int uid;
    private String nickname;
    private int badge;
    private UserLevel userLevel;
    private String userImg;
    private UserHonor userHonor;
    
	/**
	 * This constructor must remain accessible to subclasses and take no arguments. The
	 * Serializable subclasses need it to rebuild these fields during deserialization.
	 */
	public UserInfoSimple() {
		super();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Uses getClass rather than instanceof. A UserInfoSimple therefore never equals a subclass
		// instance with the same uid, and two subclass instances are equal only if their classes
		// match.
		if (o == null || getClass() != o.getClass())
			return false;

		UserInfoSimple that = (UserInfoSimple) o;

		// Identity is uid alone; nickname, badge, userLevel, userImg and userHonor are ignored.
		return !(uid != that.uid);

	}

	/**
	 * @return the badge
	 */
	public int getBadge() {
		return badge;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @return the uid
	 */
	public int getUid() {
		return uid;
	}

	/**
	 * @return the userHonor
	 */
	public UserHonor getUserHonor() {
		return userHonor;
	}

	/**
	 * @return the userImg
	 */
	public String getUserImg() {
		return userImg;
	}

	/**
	 * @return the userLevel
	 */
	public UserLevel getUserLevel() {
		return userLevel;
	}

	/**
	 * Returns uid, so equal objects hash alike. Changing uid through setUid while the object is in
	 * a HashSet or used as a map key makes it unfindable.
	 */
	@Override
	public int hashCode() {
		return uid;
	}

	/**
	 * @param badge the badge to set
	 */
	public void setBadge(int badge) {
		this.badge = badge;
	}

	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * @param userHonor the userHonor to set
	 */
	public void setUserHonor(UserHonor userHonor) {
		this.userHonor = userHonor;
	}

	/**
	 * @param userImg the userImg to set
	 */
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	/**
	 * @param userLevel the userLevel to set
	 */
	public void setUserLevel(UserLevel userLevel) {
		this.userLevel = userLevel;
	}

	/**
	 * @param uid
	 * @param nickname
	 * @param badge
	 * @param userLevel
	 * @param userImg
	 */
	public UserInfoSimple(int uid, String nickname, int badge,
			UserLevel userLevel, String userImg) {
		// With this form userHonor stays null.
		super();
		this.uid = uid;
		this.nickname = nickname;
		this.badge = badge;
		this.userLevel = userLevel;
		this.userImg = userImg;
	}

	/**
	 * @param uid
	 * @param nickname
	 * @param badge
	 * @param userLevel
	 * @param userImg
	 * @param userHonor 用户荣誉
	 */
	public UserInfoSimple(int uid, String nickname, int badge,
			UserLevel userLevel, String userImg, UserHonor userHonor) {
		super();
		this.uid = uid;
		this.nickname = nickname;
		this.badge = badge;
		this.userLevel = userLevel;
		this.userImg = userImg;
		this.userHonor = userHonor;
	}
}
