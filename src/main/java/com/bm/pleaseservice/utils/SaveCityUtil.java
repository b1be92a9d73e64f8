/*
 * Stores and reads the current city name in a private SharedPreferences file whose name and key
 * are both CURRENT_CITY.
 */
package com.bm.pleaseservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
* 保存当前城市的共享参数操作的工具类
*/

public  class SaveCityUtil {
    //当前城市的共享参数文件名及键
    public static final String CURRENT_CITY = "CURRENT_CITY";

    //sharedPreferences对象
    private static SharedPreferences sp;
    private static Editor editor;


    private SaveCityUtil(){}

    //保存
    public static void save(Context context, String city){
        // sp and editor are cached statically on first use, so later calls reuse them whatever
        // Context is passed.
        if(sp == null) {
            sp = context.getSharedPreferences(CURRENT_CITY, Activity.MODE_PRIVATE);
        }
        if(editor == null){
            editor = sp.edit();
        }

        editor.putString(CURRENT_CITY, city);
        editor.commit();
    }

    //获取
    public static String  get(Context context){
        if(sp == null) {
            sp = context.getSharedPreferences(CURRENT_CITY, Activity.MODE_PRIVATE);
        }
        // Returns "" when no city has been saved yet.
        return sp.getString(CURRENT_CITY, "");
    }

}
