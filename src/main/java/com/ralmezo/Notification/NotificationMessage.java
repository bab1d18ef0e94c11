/*
 * Holds one message as process-wide static state, so only one current message exists at a time.
 * The service's read parser fills the fields for each message it fetches, or resets them through
 * Init when the reply has no message or fails to parse. The read loop then turns the type into
 * notification text and copies body, time and type into a stored notice.
 */
package com.ralmezo.Notification;

public class NotificationMessage {
	private static int code;
	private static String msg;
	private static String Id;
	private static String MsgId;
	private static String From;
	private static String To;
	private static String MsgType;
	private static String Time;
	private static String Body;
	private static boolean isShow;
	/**
	 * Sets every field to zero, null or false, so getters after an empty or failed read report no
	 * message.
	 */
	public static void Init(){
		code = 0;
		msg = null;
		Id = null;
		MsgId = null;
		From = null;
		To = null;
		MsgType = null;
		Time = null;
		Body = null;
		isShow = false;
	}
	public static int getCode() {
		return code;
	}
	public static void setCode(int code) {
		NotificationMessage.code = code;
	}
	public static String getMsg() {
		return msg;
	}
	public static void setMsg(String msg) {
		NotificationMessage.msg = msg;
	}
	public static String getId() {
		return Id;
	}
	public static void setId(String id) {
		Id = id;
	}
	public static String getFrom() {
		return From;
	}
	public static void setFrom(String from) {
		From = from;
	}
	public static String getTo() {
		return To;
	}
	public static void setTo(String to) {
		To = to;
	}
	public static String getMsgType() {
		return MsgType;
	}
	public static void setMsgType(String msgType) {
		MsgType = msgType;
	}
	public static String getBody() {
		return Body;
	}
	public static void setBody(String body) {
		Body = body;
	}
	public static boolean isShow() {
		return isShow;
	}
	public static void setShow(boolean isShow) {
		NotificationMessage.isShow = isShow;
	}
	public static String getTime() {
		return Time;
	}
	public static void setTime(String time) {
		Time = time;
	}
	public static String getMsgId() {
		return MsgId;
	}
	public static void setMsgId(String msgId) {
		MsgId = msgId;
	}
	
}
