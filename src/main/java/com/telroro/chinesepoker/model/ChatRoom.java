/*
 * Stores a chat room and its messages through ORMLite and merges new messages arriving in a
 * SmartFox SFSObject. loadFromSFSObject appends only entries newer than lastMessageId, sorts the
 * list with ChatMessageComparator and saves the room through DatabaseManager. getMessages turns
 * the eagerly loaded collection into an ArrayList, and later calls keep using that list.
 */
package com.telroro.chinesepoker.model;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.util.comparators.ChatMessageComparator;
import com.j256.ormlite.dao.EagerForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "ChatRoom")
public class ChatRoom {
	@DatabaseField(generatedId = true)
	public int id;
	
	@ForeignCollectionField(eager=true, maxEagerForeignCollectionLevel=5)
	private Collection<ChatMessage> messages;

	@DatabaseField(columnName="PendingMessages")
	public boolean pendingMessages;

	@DatabaseField(columnName="LastMessageIdRead")
	public int lastMessageIdRead;
	
	@DatabaseField(columnName="LastMessageId")
	public int lastMessageId;
	
	@DatabaseField(columnName="Username")
	public String userName;

	@DatabaseField(columnName="RoomName")
	public String roomName;
	
	public ChatRoom(String roomName) {
		this.roomName = roomName;
		this.messages = new ArrayList<ChatMessage>();
	}

	public ChatRoom() {
		this.messages = new ArrayList<ChatMessage>();
	}

	/**
	 * Pass an ArrayList here, since getMessages casts the field to one.
	 */
	public void setMessages(List<ChatMessage> messages) {
		this.messages = messages;
	}

	public List<ChatMessage> getMessages() {
		// Copies the loaded collection once and replaces the field with the copy, so additions go
		// to the copy.
		if (this.messages instanceof EagerForeignCollection) {	
			messages = new ArrayList<ChatMessage>(messages);
		}
		return (ArrayList<ChatMessage>) messages;
	}
	
	public void addMessage(ChatMessage message) {
		this.getMessages().add(message);
	}

	public void loadFromSFSObject(SFSObject params) {
		SFSArray chat = (SFSArray) params.getSFSArray("chat");
		ArrayList<String> messageAsArray;
		// Each entry is a string array of id, sender, date and text. Because lastMessageId rises
		// as entries are taken, an entry lower than an earlier one in the same batch is skipped:
		// starting from 5, ids 6, 8, 7 add only 6 and 8.
		for (int i = 0; i < chat.size(); i++) {
			messageAsArray = (ArrayList<String>) chat.getUtfStringArray(i);
			int msgId = Integer.parseInt(messageAsArray.get(0));
			if (lastMessageId < msgId) {
				ChatMessage message = new ChatMessage(this);
				message.messageId = msgId;
				message.sender = messageAsArray.get(1);
				message.date = messageAsArray.get(2);
				message.message = messageAsArray.get(3);
				lastMessageId = msgId;
				this.getMessages().add(message);
			}
		}
		Collections.sort(this.getMessages(), new ChatMessageComparator());
		saveToDB();
	}
	
	public void saveToDB() {
		DatabaseManager.getInstance().createOrUpdateChatRoom(this);
	}
}
