package com.ixtania.founqforum.entity;

/**
 * This class is Serializable through User but declares no version id of its own. Its id is
 * therefore computed from the class shape and changes with any member change. guildSimple must be
 * Serializable when non-null.
 */
public class UserInfoFull extends User {
	private GuildSimple guildSimple;

	/**
	 * @return the guildSimple
	 */
	public GuildSimple getGuildSimple() {
		return guildSimple;
	}

	/**
	 * @param guildSimple
	 *            the guildSimple to set
	 */
	public void setGuildSimple(GuildSimple guildSimple) {
		this.guildSimple = guildSimple;
	}

	/**
	 * @param uid
	 * @param platformId
	 * @param token
	 * @param nickname
	 * @param badge
	 * @param userImg
	 * @param isBindMobile
	 * @param sex
	 * @param birthday
	 * @param introduce
	 * @param point
	 * @param accPoint
	 * @param userLevel
	 * @param status
	 * @param registerTime
	 * @param guildId
	 * @param userHonor
	 */
	public UserInfoFull(int uid, String platformId, String token,
			String nickname, int badge, String userImg, int isBindMobile,
			int sex, String birthday, String introduce, int point,
			int accPoint, UserLevel userLevel, int status, String registerTime,
			int guildId, UserHonor userHonor, GuildSimple guildSimple) {
		// Delegates in User's parameter order; only guildSimple is kept here.
		super(uid, platformId, token, nickname, badge, userImg, isBindMobile,
				sex, birthday, introduce, point, accPoint, userLevel, status,
				registerTime, guildId, userHonor);
		this.guildSimple = guildSimple;
	}

}
