/*
 * Formats the current time with the given SimpleDateFormat pattern, using a new formatter on each
 * call.
 */
package com.dz.ad.dex.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtil {

	/**
	 * 将现在的时间按指定格式输出
	 * @param format 格式
	 * @return
	 */
	public static String formatNow(String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}

}
