/*
 * Holds the code, sid and message in static fields. One set of values is shared across the whole
 * process, and each setter overwrites it for every reader.
 */
package com.ralmezo.Notification;

public class NotificationLoginInfo {
	
	
	private static int code;
	private static String sid;
	private static String msg;
	
	public static int getCode() {
		return code;
	}
	public static void setCode(int code) {
		NotificationLoginInfo.code = code;
	}
	public static String getMsg() {
		return msg;
	}
	public static void setMsg(String msg) {
		NotificationLoginInfo.msg = msg;
	}
	public static String getSid() {
		return sid;
	}
	public static void setSid(String sid) {
		NotificationLoginInfo.sid = sid;
	}
	
	
}
