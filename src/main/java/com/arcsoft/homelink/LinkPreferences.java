/*
 * Keeps the logon account, the password and the auto-login flag in the app's default
 * SharedPreferences, with a static getter and setter for each value.
 */
package com.arcsoft.homelink;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LinkPreferences
{

	public static final String NAME = "LinkPreferences";

	private static final String KEY_ACCOUNT = "logon.account";
	private static final String KEY_PASSWORD = "logon.password";
	private static final String KEY_ACCOUNT_STATUS = "logon.status";

	public static String getAccount(Context ctx)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns an empty string when no account has been saved.
		return sp.getString(KEY_ACCOUNT, "");
	}

	public static void setAccount(Context ctx, String account)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString(KEY_ACCOUNT, account);
		// commit writes the change to storage before this method returns.
		spEditor.commit();
	}

	public static String getPassword(Context ctx)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returns an empty string when no password has been saved.
		return sp.getString(KEY_PASSWORD, "");
	}

	public static void setPassword(Context ctx, String password)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString(KEY_PASSWORD, password);
		spEditor.commit();
	}

	public static boolean nextAutoLogin(Context ctx)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Defaults to false, so auto-login stays off until setNextAutoLogin(ctx, true) is called.
		return sp.getBoolean(KEY_ACCOUNT_STATUS, false);
	}

	public static void setNextAutoLogin(Context ctx, boolean autoFlag)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putBoolean(KEY_ACCOUNT_STATUS, autoFlag);
		spEditor.commit();
	}

}
