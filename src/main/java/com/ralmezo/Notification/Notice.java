package com.ralmezo.Notification;

/**
 * One row of the Notification table. isRead holds the Flag column (0 unread, 1 read); check is the
 * selection in NoticeActivity's edit mode and is not stored.
 */
public class Notice {
	private int id;
	private String title;
	private String content;
	private String time;
	private String type;
	private int isRead;
	private boolean check;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
}
