/*
 * Holds a user's account and session details as plain fields; ViewUserInfoSaxHandler fills some of
 * them, and no setter checks its input.
 */
package com.gardanex.hbookstore;

public class UserInfo {
	private String userName;
	private String userPassword;
	private String deviceId;
	/**
	 * Both flags stay false until their setters are called.
	 */
	private boolean isAutoLogin;
	private boolean isRememberPassword;
	private String sessionId;
	private String balance;
	private String oldpwd;
	private String email;
	private String phone;
	private String devNum;

	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}
	public boolean isAutoLogin() {
		return isAutoLogin;
	}
	public void setRememberPassword(boolean isRememberPassword) {
		this.isRememberPassword = isRememberPassword;
	}
	public boolean isRememberPassword() {
		return isRememberPassword;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getSessionId() {
		return sessionId;
	}

	public void setBalance(String balance){
		this.balance=balance;
	}
	public String getBalance(){
		return balance;
	}
	public void setEmail(String email){
		this.email=email;
	}
	public String getEmail(){
		return email;
	}
	public void setPhone(String phone){
		this.phone=phone;
	}
	public String getPhone(){
		return phone;
	}
	public void setDevNum(String devNum){
		this.devNum=devNum;
	}
	public String getDevNum(){
		return devNum;
	}

	/**
	 * True only when userName and userPassword are both non-null and non-empty; for example, a
	 * name with an empty password gives false. No other field is checked.
	 */
	public boolean isExist() {
		return userName!=null&&!"".equals(userName)&&userPassword!=null&&!"".equals(userPassword);
	}
	public String getOldpwd() {
		return oldpwd;
	}
	public void setOldpwd(String oldpwd) {
		this.oldpwd = oldpwd;
	}
}
