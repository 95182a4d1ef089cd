/*
 * Holds royalty points for each five-card hand category plus a remaining fantasyland count. These
 * are stored as ORMLite columns and copied to and from JSON under keys that match the field names.
 * The id is stored in the database but is never written to or read from JSON.
 */
package com.telroro.chinesepoker.model;

import com.telroro.chinesepoker.util.JSONFields;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores royalty points and saves them to the database.
 */
@DatabaseTable(tableName = "FiveCardRoyaltyPoints")
public class FiveCardRoyaltyPoints implements Serializable, JSONFields {
	private static final long serialVersionUID = 4185428054978351269L;

	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Column names are the stored schema, so changing a columnName breaks the match with tables
	 * already created under the old name.
	 */
	@DatabaseField(columnName = "RoyaltyStraightFlush")
	public int royaltyStraightFlush;

	@DatabaseField(columnName = "RoyaltyFourOfAKind")
	public int royaltyFourOfAKind;

	@DatabaseField(columnName = "RoyaltyFullHouse")
	public int royaltyFullHouse;

	@DatabaseField(columnName = "RoyaltyFulsh")
	public int royaltyFlush;

	@DatabaseField(columnName = "RoyaltyStraight")
	public int royaltyStraight;

	@DatabaseField(columnName = "RoyaltyThreeOfAKind")
	public int royaltyThreeOfAKind;

	@DatabaseField(columnName = "RoyaltyTwoPair")
	public int royaltyTwoPair;

	@DatabaseField(columnName = "RoyaltyPair")
	public int royaltyPair;

	@DatabaseField(columnName = "RoyaltyRoyalFulsh")
	public int royaltyRoyalFlush;

	@DatabaseField(columnName = "RemainFantasyland")
	public int remainFantasyland;

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			// JSON put errors are printed, and the partly filled object is still returned.
			obj.put("remainFantasyland", this.remainFantasyland);
			obj.put("royaltyFlush", this.royaltyFlush);
			obj.put("royaltyFourOfAKind", this.royaltyFourOfAKind);
			obj.put("royaltyFullHouse", this.royaltyFullHouse);
			obj.put("royaltyPair", this.royaltyPair);
			obj.put("royaltyRoyalFlush", this.royaltyRoyalFlush);
			obj.put("royaltyStraight", this.royaltyStraight);
			obj.put("royaltyStraightFlush", this.royaltyStraightFlush);
			obj.put("royaltyThreeOfAKind", this.royaltyThreeOfAKind);
			obj.put("royaltyTwoPair", this.royaltyTwoPair);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public void buildFromJson(JSONObject royalty) {
		try {
			// Reads the keys in this order and stops at the first one that is missing or not
			// numeric, printing the error. For example, if royaltyPair is missing,
			// remainFantasyland, royaltyFlush, royaltyFourOfAKind and royaltyFullHouse are
			// updated, and the later fields keep their old values.
			this.remainFantasyland = royalty.getInt("remainFantasyland");
			this.royaltyFlush = royalty.getInt("royaltyFlush");
			this.royaltyFourOfAKind = royalty.getInt("royaltyFourOfAKind");
			this.royaltyFullHouse = royalty.getInt("royaltyFullHouse");
			this.royaltyPair = royalty.getInt("royaltyPair");
			this.royaltyRoyalFlush = royalty.getInt("royaltyRoyalFlush");
			this.royaltyStraight = royalty.getInt("royaltyStraight");
			this.royaltyStraightFlush = royalty.getInt("royaltyStraightFlush");
			this.royaltyThreeOfAKind = royalty.getInt("royaltyThreeOfAKind");
			this.royaltyTwoPair = royalty.getInt("royaltyTwoPair");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
