package com.ixtania.founqforum.entity;

import java.io.Serializable;

/**
 * 用户荣誉类
 */
public class UserHonor implements Serializable{
	
	/**
	 * This version id is fixed, so streams written earlier stay readable after compatible field
	 * changes. User holds an instance of this class, so it must stay Serializable for a User with
	 * a non-null honor to serialize.
	 */
	private static final long serialVersionUID = -3009032387745487936L;
	private int honorID;
	private String honorName;
	private String honorDescription;
	private String honorImgUrl;
	/**
	 * @return the honorDescription
	 */
	public String getHonorDescription() {
		return honorDescription;
	}
	/**
	 * @return the honorID
	 */
	public int getHonorID() {
		return honorID;
	}
	/**
	 * @return the honorImgUrl
	 */
	public String getHonorImgUrl() {
		return honorImgUrl;
	}
	/**
	 * @return the honorName
	 */
	public String getHonorName() {
		return honorName;
	}
	/**
	 * @param honorDescription the honorDescription to set
	 */
	public void setHonorDescription(String honorDescription) {
		this.honorDescription = honorDescription;
	}
	/**
	 * @param honorID the honorID to set
	 */
	public void setHonorID(int honorID) {
		this.honorID = honorID;
	}
	/**
	 * @param honorImgUrl the honorImgUrl to set
	 */
	public void setHonorImgUrl(String honorImgUrl) {
		this.honorImgUrl = honorImgUrl;
	}
	/**
	 * @param honorName the honorName to set
	 */
	public void setHonorName(String honorName) {
		this.honorName = honorName;
	}
	/**
	 * @param honorID
	 * @param honorName
	 * @param honorDescription
	 * @param honorImgUrl
	 */
	public UserHonor(int honorID, String honorName, String honorDescription,
			String honorImgUrl) {
		// This is the only constructor, with no no-arg form, so every instance starts with all
		// four values supplied.
		super();
		this.honorID = honorID;
		this.honorName = honorName;
		this.honorDescription = honorDescription;
		this.honorImgUrl = honorImgUrl;
	}
	
}
