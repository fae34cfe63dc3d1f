/*
 * Copies the region, education and subject fields of a login response into stored preferences
 * through UserInfoUtil, then marks the user as logged in.
 */
package com.meltavel.jiaoshi.myUtil;

import android.content.Context;

import com.example.mainlibrary.utils.json.JsonBaseBean;

import org.json.JSONObject;

/**
 * 保存登录信息
 */

public class LoginUilt 
{
	
	/**
	 * 保存登录信息
	 */
	public static void saveLoginInfo(Context mContext, JsonBaseBean baseBean)
	{
 		// Reads the bean's "data" object. optInt gives 0 and optString gives "" for any missing
 		// field, and those defaults are stored as they are.
 		JSONObject jsonObject=baseBean.getJsonData().optJSONObject("data");
		int global_ProvinceId=jsonObject.optInt("provinceId");
		int global_CityId=jsonObject.optInt("cityId");
		String global_Province=jsonObject.optString("province");
		String global_City=jsonObject.optString("city");
		int global_EducationId=jsonObject.optInt("educationId");
		int global_SubjectId=jsonObject.optInt("subjectId");
		String global_Education=jsonObject.optString("education");
		String global_Subject=jsonObject.optString("subject");
		
		UserInfoUtil.saveProvinceId(mContext, global_ProvinceId);
		UserInfoUtil.saveCityId(mContext, global_CityId);
		
		UserInfoUtil.saveProvinceName(mContext, global_Province);
		UserInfoUtil.saveCityName(mContext, global_City);
		
		UserInfoUtil.saveEducationId(mContext, global_EducationId);
		UserInfoUtil.saveSubjectId(mContext, global_SubjectId);
		
		UserInfoUtil.saveEducation(mContext, global_Education);
		UserInfoUtil.saveSubject(mContext, global_Subject);
		// The login flag is written last, after every profile field.
		UserInfoUtil.saveLoginStatus(mContext, true);
	}
}
