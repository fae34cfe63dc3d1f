/*
 * Shared constants and mutable static state: local table names, the API base URL, a login flag and
 * two score strings.
 */
package com.meltavel.jiaoshi;

import com.example.mainlibrary.GlobalVar;

public class MyGlobal extends GlobalVar {

	public static final String SQL_TABLE_R = "report";
	public static final String SQL_TABLE_N = "net_cach";
	public static final String SQL_TABLE_C = "collection";
	public static final String SQL_TABLE_Q = "questions";
	public static final String SQL_TABLE_D = "daily_statistics";

	public static boolean isLogin = false;

	// 网络相关
	public final static String SERVER_URL = "http://www.prep-app.example:8080/api/";

	public static String fSocre = "0";
	public static String tSocre = "0";

	/**
	 * Built once, when the class loads, from the inherited version value plus a fixed suffix.
	 */
	public static String sqlVersion =  version + "sqlVersion";
}
