/*
 * String helpers that avoid null results: getValue turns null into "" and trims, and
 * getStringValueInt parses a trimmed integer.
 */
package com.eldero.jis.expansion.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 转换类
 */
public class JisConvert {
	protected final Log logger = LogFactory.getLog(getClass());

	public String getValue(String strValue) {
		if (strValue == null)
			strValue = "";
		return strValue.trim();
	}

	public int getStringValueInt(String str) {
		int nResult = 0;
		try {
			// Null, the literal text "null" and blank input all count as 0; text such as "12a" or
			// a number beyond int range is logged and also gives 0.
			if (str == null || str.equals("null") || str.trim().length() == 0) {
				str = "0";
			}
			str = str.trim();

			nResult = Integer.parseInt(str);
			return nResult;
		} catch (Exception e) {
			logger.error(" JisConvert getStringValueInt  error!", e);
			return nResult;
		}
	}
}
