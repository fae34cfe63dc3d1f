/*
 * Reads and writes the logged-in user's profile values in the "loginInfo" preference group through
 * SharedPreferencesUtil, with one static setter or getter per key. The keys pair province and city
 * ids and names, education and subject ids and names, plus a boolean login flag. Getters return 0,
 * "" or false when a key has never been written, so callers cannot tell an unset value from a
 * stored zero or empty string.
 */
package com.meltavel.jiaoshi.myUtil;

import android.content.Context;

/**
 * 登录信息工具类
 * 保存登录信息
 */

public class UserInfoUtil 
{
	/**************省市id*****************/
	public static void saveProvinceId(Context mContext, int provinceId)
	{
		// Every setter writes to the same "loginInfo" group that LoginUilt.saveLoginInfo fills.
		// Key names must match their getters exactly.
		SharedPreferencesUtil.saveIntPreference(mContext, 
				"loginInfo", "global_ProvinceId", provinceId);
	}
	public static void saveCityId(Context mContext, int cityId)
	{
		SharedPreferencesUtil.saveIntPreference(mContext, 
				"loginInfo", "global_CityId", cityId);
	}
	public static int getProvinceId(Context context)
	{
		// Returns 0 until a province id has been saved.
		return SharedPreferencesUtil.getIntPreference(context, "loginInfo",
				"global_ProvinceId", 0);
	}
	public static int getCityId(Context context)
	{
		return SharedPreferencesUtil.getIntPreference(context, "loginInfo",
				"global_CityId", 0);
	}
	
	/**************省市中文名称*****************/
	public static void saveProvinceName(Context mContext, String provinceName)
	{
		SharedPreferencesUtil.saveStringPreference(mContext, 
				"loginInfo", "global_Province", provinceName);
	}
	public static void saveCityName(Context mContext, String cityName)
	{
		SharedPreferencesUtil.saveStringPreference(mContext, 
				"loginInfo", "global_City", cityName);
	}
	public static String getProvinceName(Context mContext)
	{
		// Returns an empty string until a province name has been saved.
		return SharedPreferencesUtil.getStringPreference(mContext, "loginInfo",
				"global_Province", "");
	}
	
	public static String getCityName(Context mContext)
	{
		return SharedPreferencesUtil.getStringPreference(mContext, "loginInfo",
				"global_City", "");
	}
	

	/**************学段科目id*****************/
	public static void saveEducationId(Context mContext, int educationId)
	{
		SharedPreferencesUtil.saveIntPreference(mContext, "loginInfo",
				"global_EducationId", educationId);
	}
	public static void saveSubjectId(Context mContext, int subjectId)
	{
		SharedPreferencesUtil.saveIntPreference(mContext, 
				"loginInfo", "global_SubjectId", subjectId);
	}
	
	
	/**************学段科目*****************/
	public static void saveEducation(Context mContext, String education)
	{
		SharedPreferencesUtil.saveStringPreference(mContext, 
				"loginInfo", "global_Education", education);
	}

	public static void saveSubject(Context mContext, String subject)
	{
		SharedPreferencesUtil.saveStringPreference(mContext, 
				"loginInfo", "global_Subject", subject);
	}
	
	
	
	public static int getEducationId(Context mContext)
	{
		// Returns 0 until saveEducationId has run. The same holds for getSubjectId below.
		return SharedPreferencesUtil.getIntPreference(mContext, "loginInfo", 
				"global_EducationId", 0);
	}
	public static int getSubjectId(Context mContext)
	{
		return SharedPreferencesUtil.getIntPreference(mContext, "loginInfo", 
				"global_SubjectId", 0);
	}
	public static String getEducation(Context mContext)
	{
		return SharedPreferencesUtil.getStringPreference(mContext,
				"loginInfo", "global_Education", "");
	}
	public static String getSubject(Context mContext)
	{
		return SharedPreferencesUtil.getStringPreference(mContext,
				"loginInfo", "global_Subject", "");
	}
	
	
	/*********登录***********/
	public static void saveLoginStatus(Context mContext, boolean isLogin) {
		// The login flag is stored under the key "global_SessionId", the same key getLoginStatus
		// reads.
		SharedPreferencesUtil.saveBooleanPreference(mContext, 
				"loginInfo", "global_SessionId", isLogin);
	}
	public static boolean getLoginStatus(Context mContext)
	{
		// Returns false until saveLoginStatus(true) has run.
		return SharedPreferencesUtil.getBooleanPreference(mContext,
				"loginInfo", "global_SessionId", false);
	}
}
