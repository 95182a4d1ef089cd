/*
 * ORMLite entity for one row of the "GameNotification" table, holding a room id, the host and
 * current player usernames, a room name, a type code and a long date value.
 */
package com.telroro.chinesepoker.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "GameNotification")
public class GameNotification implements Serializable {
	
	private static final long serialVersionUID = -3890053938706754122L;

	@DatabaseField(generatedId = true)
	public long id;
	
	@DatabaseField(columnName = "RoomId")
	public int roomId;
	
	@DatabaseField(columnName = "Name")
	public String hostUsername;
	
	@DatabaseField(columnName = "Date")
	public long date;

	@DatabaseField(columnName = "Type")
	public int type;
	
	@DatabaseField(columnName = "CurrentPlayer")
	public String currentPlayerUsername;
	
	@DatabaseField(columnName = "RoomName")
	public String roomName;
	
	/**
	 * Starts true for every new instance.
	 */
	@DatabaseField(columnName = "PendingNotification")
	public boolean isPending = true;
}
