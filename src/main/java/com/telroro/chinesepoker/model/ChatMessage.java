/*
 * ORMLite row for one chat line, holding its server message id, text, sender and date string,
 * linked to its ChatRoom.
 */
package com.telroro.chinesepoker.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ChatMessage")
public class ChatMessage implements Serializable {
	
	private static final long serialVersionUID = 4177283459179934460L;

	@DatabaseField(generatedId=true)
	public int id;
	
	@DatabaseField(columnName="MessageId")
	public int messageId;
	
	@DatabaseField(columnName="Message")
	public String message;

	@DatabaseField(columnName="ChatRoom", foreign=true, foreignAutoRefresh=true)
	public ChatRoom chatRoom;
	
	@DatabaseField(columnName = "Sender")
	public String sender;
	
	@DatabaseField(columnName = "Date")
	public String date;
	
	/**
	 * Links the message to its room; the no-argument form exists so ORMLite can load rows.
	 */
	public ChatMessage(ChatRoom chatRoom) {
		this.chatRoom = chatRoom;
	}
	
	public ChatMessage(){}
}
