package com.braravik.framework.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 名称：DateUtils.java
 * </p>
 * <p>
 * 描述：日期工具
 * </p>
 */
public class DateUtils {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 当前年月 yyyyMM */
	public static String toMonthText() {
		return formatDate(new Date(), "yyyyMM");
	}

}
