/*
 * Joins image paths into one string split by "@-@", and splits that string back.
 */
package com.meltavel.jiaoshi.sqlLite;

import android.util.Log;

import com.example.mainlibrary.utils.common.StringUtil;

import org.json.JSONArray;

public class QuesionsListItem {
    /**
     * Each non-empty entry gets the url prefix. For example, ["a.jpg",""] with url "u/" gives
     * "u/a.jpg@-@@-@".
     */
    public static String getImageStr(JSONArray list,String url){
        String ret="";
        if(list!=null&&list.length()>0){
            for(int i=0;i<list.length();i++){
                String str=list.optString(i);
                if(StringUtil.isEmpty(str)){
                }else{
                    str=url+str;
                    ret+=str;
                }
                  ret+="@-@";
            }
        }
        Log.e("图片=",ret);
        return ret;
    }
    public static String[]resolveImageStr(String str){
      if( StringUtil.isEmpty(str)){
          return null;
      }else{
          return str.split("@-@");
      }
    }
}
