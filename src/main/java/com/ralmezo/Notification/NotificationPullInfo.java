/*
 * Keeps, as shared static state, the message ids from the latest pull reply along with its code
 * and msg. The service clears the list, fills it in reply order, and then walks it by index with
 * getCount and getSid.
 */
package com.ralmezo.Notification;

import java.util.ArrayList;

public class NotificationPullInfo {
	private static int code;
	private static String msg;
	private static ArrayList<String> msgSids = new ArrayList<String>();
	public static int getCode() {
		return code;
	}
	public static void setCode(int code) {
		NotificationPullInfo.code = code;
	}
	public static String getMsg() {
		return msg;
	}
	public static void setMsg(String msg) {
		NotificationPullInfo.msg = msg;
	}
	
	public static void ClearMsgSids(){
		msgSids.clear();
	}
	
	public static void AddSid(String sid){
		msgSids.add(sid);
	}
	
	public static int getCount(){
		return  msgSids.size();
	}
	
	public static String getSid(int index){
		return msgSids.get(index);
	}
}
