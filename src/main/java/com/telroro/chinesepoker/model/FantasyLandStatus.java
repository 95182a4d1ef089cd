/*
 * Records whether a player is in fantasy land for a given round and seat. It is stored through
 * ORMLite and converted to and from a JSON object in which the flag is written as 1 or 0.
 */
package com.telroro.chinesepoker.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all information about fantasy land, like what round number was and if the player is in.
 *
 */
@DatabaseTable(tableName = "FantasyLandStatus")
public class FantasyLandStatus implements Serializable  {
	
	private static final long serialVersionUID = -5004614700335381728L;

	@DatabaseField(generatedId=true)
	public int id;
	
	@DatabaseField(columnName = "PlayerId", foreign = true, foreignAutoRefresh = true)
	Player player;

	@DatabaseField(columnName = "Position")
	int position;

	@DatabaseField(columnName = "IsInFantasyLand")
	boolean isInFantasyLand;

	@DatabaseField(columnName = "RoundNumber")
	int roundNumber;

	public FantasyLandStatus(Player player, int roundNumber,
			boolean isInFantasyLand) {
		this.player = player;
		// Copies the player's position at construction, so later changes to the player are not
		// reflected here.
		this.position = player.position;
		this.isInFantasyLand = isInFantasyLand;
		this.roundNumber = roundNumber;
	}
	
	public FantasyLandStatus() {}
	
	public JSONObject toJson() {
		JSONObject status = new JSONObject();
		try {
			status.put("roundNumber", this.roundNumber);
			status.put("inFantasyLand",
					this.isInFantasyLand ? 1 : 0);
			status.put("position", this.position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public FantasyLandStatus loadFromJson(JSONObject fantasyLandStatus, Player player) {
		try {
		// Any flag other than 1 reads as false. A missing key stops the read at that point: fields
		// set before it keep their new values, and the rest, including player, stay as they were.
		// The error is printed rather than thrown, and this object is still returned.
		this.isInFantasyLand = (fantasyLandStatus
				.getInt("inFantasyLand")== 1);
		this.roundNumber = fantasyLandStatus
				.getInt("roundNumber");
		this.position = fantasyLandStatus.getInt("position");
		this.player = player;
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
