/*
 * Holds a user's profile and login fields as public, mutable fields with getters and setters. The
 * two-argument constructor merges a social-network profile with the web_user and web_password
 * credentials from a server JSON reply. print() writes every field to the debug log but masks
 * ePassword.
 */
package com.talrinia.androidemotion.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
	public String email;
	public int userid;
	public String first_name;
	public String last_name;
	/**
	 * birthday and platform start as empty strings rather than null, so their getters return ""
	 * until they are set.
	 */
	public String birthday = "";
	public String gender;
	public String social_network_id;
	public String eUsername, ePassword;
	public String password;
	public String platform = "";
	/**
	 * app has a default value and no setter, so getApp returns it unless the public field is
	 * assigned directly.
	 */
	public String app = "wshopping";
	public boolean verified;

	public UserData() {
	}
	
	/**
	 * Copies email, names, gender, birthday, platform and social network id from user, then reads
	 * eUsername and ePassword from the JSON keys web_user and web_password. userid, password and
	 * verified are not copied, so they keep their defaults (0, null, false), and user must not be
	 * null.
	 */
	public UserData(UserData user, JSONObject jsonUser) {
		try {
			this.setEmail(user.getEmail());
			this.setFirst_name(user.getFirst_name());
			this.setLast_name(user.getLast_name());
			this.setGender(user.getGender());
			this.setBirthday(user.getBirthday());
			this.setPlatform(user.getPlatform());
			this.setSocial_network_id(user.getSocial_network_id());
			// If web_user is missing, getString throws and the catch leaves both credentials null;
			// if only web_password is missing, eUsername is already set when the exception is
			// caught.
			this.setEUsername(jsonUser.getString("web_user"));
			this.setEPassword(jsonUser.getString("web_password"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getEmail() {
		return this.email;
	}
	
	public int getUserid() {
		return userid;
	}
	
	public void setUserid(int userid) {
		this.userid = userid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getSocial_network_id() {
		return social_network_id;
	}

	public void setSocial_network_id(String social_network_id) {
		this.social_network_id = social_network_id;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * The primitive field is autoboxed on return; passing a null Boolean to setVerified throws
	 * NullPointerException when it is unboxed.
	 */
	public Boolean getVerified() {
		return verified;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getEPassword() {
		return this.ePassword;
	}

	public void setEPassword(String password) {
		this.ePassword = password;
	}

	public String getEUsername() {
		return this.eUsername;
	}

	public void setEUsername(String username) {
		this.eUsername = username;
	}
	
	public String getApp() {
		return this.app;
	}
	
	public void print() {
		Log.d("UserData Printing", "******************");
		Log.d("UserData Printing", "- Userid: " + userid);
		Log.d("UserData Printing", "- Email: " + email);
		Log.d("UserData Printing", "- first_name: " + first_name);
		Log.d("UserData Printing", "- last_name: " + last_name);
		Log.d("UserData Printing", "- gender: " + gender);
		Log.d("UserData Printing", "- birthday: " + birthday);
		Log.d("UserData Printing", "- platform: " + platform);
		Log.d("UserData Printing", "- verified: " + verified);
		Log.d("UserData Printing", "- social_network_id: " + social_network_id);
		Log.d("UserData Printing", "- eUsername: " + eUsername);
		// Logs "****" when a password is set and "null" otherwise, so the value itself never
		// reaches the log.
		Log.d("UserData Printing", "- ePassword: " + (ePassword != null ? "****" : null));
		Log.d("UserData Printing", "******************");
		
	}

}
