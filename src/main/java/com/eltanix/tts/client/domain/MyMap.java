/*
 * A HashMap with typed getters that convert stored values on read, plus a toJson helper built on
 * org.json. A missing key gives null, or the supplied default for getlong. A conversion failure
 * prints an error and returns null or the default instead of throwing.
 */
package com.eltanix.tts.client.domain;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyMap<K, V> extends HashMap<K, V> {
	public String getString(K key) {
		V val = get(key);
		if (val == null) {
			return null;
		} else {
			return val.toString();
		}
	}
	
	public List<?> getList(K key) {
		V val = get(key);
		if (val == null) {
			return null;
		} else {
			// This is an unchecked cast: a value that is not a List throws ClassCastException
			// here, unlike the date and long getters, which catch errors.
			return (List<?>)val;
		}
	}
	
	public Date getDate(K key) {
		return this.getDate(key, "yyyy-MM-dd HH:mm:ss");
	}

	public Date getDate(K key, String format) {
		try {
			V val = get(key);

			if (val == null) {
				return null;
			} else if (val instanceof Date) {
				return (Date) val;
			}

			// A value that is not a Date is parsed from its toString with the given pattern. A new
			// SimpleDateFormat is made on each call, so no formatter instance is shared between
			// threads.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(val.toString());
		} catch (Exception e) {
			System.err.println("[ERROR] 获取日期类型失败");
			return null;
		}
	}

	public long getlong(K key,long defaultVal) {
		try {
			V val = get(key);

			if (val == null) {
				return defaultVal;
			} 

			// Numbers and numeric strings both go through toString, so 42 and "42" both give 42,
			// while "4.2" fails and yields defaultVal.
			return Long.parseLong(val.toString());
		} catch (Exception e) {
			System.err.println("[ERROR] 获取long类型失败");
			return defaultVal;
		}
	}
	
	public String toJson() {
		return new JSONObject(this).toString();
	}
}
