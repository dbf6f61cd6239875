/*
 * Writes and reads single string values in a named SharedPreferences file opened in private mode,
 * one call per value.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	/**************************************************
	 * Function: ModifySpFile
	 * Description:修改sp文件指定键值
	 * 
	 * Input: ctx
	 * spFileName       
	 * sKey
	 * sValue
	 * 
	 *************************************************/
	public static void ModifySpFile(Context ctx,String spFileName,String sKey,String sValue)//修改XML文件的函数
	{
		// Each call looks the file up by name, so a value written here is what GetSpValueByKey
		// returns for the same file name and key.
		SharedPreferences spFromFile = ctx.getSharedPreferences(spFileName, Context.MODE_PRIVATE);//获取指定XML文件的SharedPreferences对象实例
		SharedPreferences.Editor editor = spFromFile.edit();//得到编辑实例
		editor.putString(sKey, sValue);//写入一个键 -值对的string值
		// commit writes to storage synchronously on the calling thread before returning.
		editor.commit();   //改变之后进行提交
	}

	/**************************************************
	 * Function: GetSpValueByKey
	 * Description:获取指定sp文件指定键值的内容
	 * 
	 * Input: ctx
	 * spFileName       
	 * sKey
	 * sDefValue
	 * 
	 * Return:sp文件中指定键的值
	 * 
	 *************************************************/
	public static String GetSpValueByKey(Context ctx,String spFileName,String sKey,String sDefValue)
	{
		SharedPreferences spFromFile = ctx.getSharedPreferences(spFileName, Context.MODE_PRIVATE);//获取指定XML文件的SharedPreferences对象实例

		// This branch returns "" rather than sDefValue.
		if (spFromFile == null) {
			return "";
		}

		// sDefValue comes back when the key is missing.
		String sRet = spFromFile.getString(sKey, sDefValue);
		return sRet;
	}
}
