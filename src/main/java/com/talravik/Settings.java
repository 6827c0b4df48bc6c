/*
 * Reads and writes string and boolean values in the app's default SharedPreferences, obtained
 * through the activity passed to the constructor. Named accessors for balance, caller id, login,
 * password and last name map to fixed keys. Every setter commits synchronously, and a missing key
 * reads as an empty string.
 */
package com.talravik;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {

	private Activity currentActivity;
	public static final String PREFS_NAME = "MyPrefsFile";
	private String login;
	private String password;
	
	public Settings(Activity currentActivity)
	{
	  	this.currentActivity = currentActivity;
	}
	
	public String getItem(String KeyName)
	{
		String ret = "";
		
		SharedPreferences sipSettings = PreferenceManager.getDefaultSharedPreferences(this.currentActivity);
		
	    // A missing key reads back as "", which willTryLogin treats as unset.
	    ret = sipSettings.getString(KeyName, "");
		
		return ret;
	}
	
	public void setItem(String KeyName, String Value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.currentActivity);
		// commit() writes synchronously on the calling thread and returns only when the write has
		// finished.
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(KeyName, Value);

		// Commit the edits!
		editor.commit();
	}
	
	public String getBalance()
	{
		return getItem("bln");
	}

	public void setBalance(String Balance)
	{
		setItem("bln", Balance);
	}
	
	public String getCallerID()
	{
		return getItem("pref_username_key");
	}
	
	public void setCallerID(String CallerID)
	{
		setItem("pref_username_key", CallerID);
	}
	
	public void setBooleanItem(String KeyName, Boolean Value)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.currentActivity);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean(KeyName, Value);

		// Commit the edits!
		editor.commit();
	}
	
	public String getLogin() {
		return getItem("lgn");
	}

	public String getPwd() {
		return getItem("pref_passwd_key");
	}
	
	public void setLogin(String Login) {
		setItem("lgn", Login);
		// Saving a login also stores a fixed domain value under pref_domain_key.
		setItem("pref_domain_key", "011now.com:5090");
	}

	public void setPwd(String Password) {
		setItem("pref_passwd_key", Password);
	}
	
	/**
	 * True only when both the stored login and the stored password are non-empty; as a side
	 * effect, both values are cached in fields.
	 */
	public boolean willTryLogin() {
		this.login = getLogin(); 
		this.password = getPwd();
		return !"".equals(this.login) && !"".equals(this.password);
	}
	
	public String getLastName() {
		return getItem("LastName");
	}
	
	public void setLastName(String LastName) {
		setItem("LastName", LastName);
	}

}
