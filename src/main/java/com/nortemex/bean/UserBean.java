/*
 * Plain holder for one user's profile, with every field kept as a String and no parsing or
 * validation; the all-argument constructor fills all thirteen fields at once, the empty one leaves
 * them null for setters, and each field has a matching getter and setter.
 */
package com.nortemex.bean;

public class UserBean {
	
	/**
	 * Fields are package-private, so code in the same package can read and write them without the
	 * accessors; nothing here rejects null or empty values.
	 */
	String id;
	String username;
	String nickname;
	String photo;
	String email;
	String realname;
	String mobile;
	String intro;
	/**
	 * Kept as text with no fixed encoding; whatever string a caller supplies is stored as is.
	 */
	String male;
	String birthday;
	String address;
	String accountType;
	String addTime;

	public UserBean() {
	}

	/**
	 * Arguments are assigned in declaration order; since all are Strings, swapping two positions
	 * still compiles and silently stores values in the wrong fields.
	 */
	public UserBean(String id, String username, String nickname, String photo,
			String email, String realname, String mobile, String intro, String male,
			String birthday, String address, String accountType, String addTime) {
		this.id = id;
		this.username = username;
		this.nickname = nickname;
		this.photo = photo;
		this.email = email;
		this.realname = realname;
		this.mobile = mobile;
		this.intro = intro;
		this.male = male;
		this.birthday = birthday;
		this.address = address;
		this.accountType = accountType;
		this.addTime = addTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getMale() {
		return male;
	}

	public void setMale(String male) {
		this.male = male;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

}
