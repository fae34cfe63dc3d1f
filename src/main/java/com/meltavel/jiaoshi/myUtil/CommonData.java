/*
 * Holds app-wide mutable static values: a network-error hint and a test flag.
 */
package com.meltavel.jiaoshi.myUtil;

public class CommonData 
{
	public static String NONETHINT = "亲，网络有点问题哦！";
	public static boolean isInTest=false;//测试状态
}
