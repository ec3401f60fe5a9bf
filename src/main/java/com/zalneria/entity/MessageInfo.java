package com.zalneria.entity;

import java.io.Serializable;

/**
 * An alarm record or a system message. id is the device id, alarmId the record's own id; isNew
 * is the unread flag kept in the local record files.
 */
public class MessageInfo implements Serializable {

	/**
	 * Changing this makes objects serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as "", so the getters return null only after a setter is given null.
	 */
	private String name = "";
	private int type;
	private String message = "";
	private String time = "";
	private String id = "";
	private String alarmId = "";
	private boolean isNew;

	public MessageInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
