/*
 * Holds the royalty points for the three-card line, one field for each pair and each three of a
 * kind, as an ORMLite row and as JSON. The field initializers set pairs 66 to AA to 1 through 9
 * and trips 222 to AAA to 10 through 22, while pairs 22 to 55 and both fantasyland values start at
 * 0. toJson writes one key per field, and buildFromJson reads the same keys back into this
 * instance. Neither method touches id, so a JSON round trip keeps the row's database identity.
 */
package com.telroro.chinesepoker.model;

import com.telroro.chinesepoker.util.JSONFields;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "ThreeCardRoyaltyPoints")
public class ThreeCardRoyaltyPoints implements Serializable, JSONFields {
	private static final long serialVersionUID = -8792836823495283444L;

	/**
	 * Assigned by ORMLite on insert; this is the value a RuleConfiguration stores in its
	 * TopLineRoyaltiesId column.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Defaults to 0 here; RuleConfiguration's constructor sets it to 20 and remainFantasyland to
	 * 23.
	 */
	@DatabaseField(columnName = "EnterFantasyland")
	public int enterFantasyland;

	@DatabaseField(columnName = "RemainFantasyland")
	public int remainFantasyland;

	@DatabaseField(columnName = "Royalty22")
	public int royalty22;

	@DatabaseField(columnName = "Royalty33")
	public int royalty33;

	@DatabaseField(columnName = "Royalty44")
	public int royalty44;

	@DatabaseField(columnName = "Royalty55")
	public int royalty55;

	/**
	 * The pair values rise by one per rank from 66 = 1 to AA = 9, so a pair of kings defaults to 8
	 * points.
	 */
	@DatabaseField(columnName = "Royalty66")
	public int royalty66 = 1;

	@DatabaseField(columnName = "Royalty77")
	public int royalty77 = 2;

	@DatabaseField(columnName = "Royalty88")
	public int royalty88 = 3;

	@DatabaseField(columnName = "Royalty99")
	public int royalty99 = 4;

	@DatabaseField(columnName = "RoyaltyTT")
	public int royaltyTT = 5;

	@DatabaseField(columnName = "RoyaltyJJ")
	public int royaltyJJ = 6;

	@DatabaseField(columnName = "RoyaltyQQ")
	public int royaltyQQ = 7;

	@DatabaseField(columnName = "RoyaltyKK")
	public int royaltyKK = 8;

	@DatabaseField(columnName = "RoyaltyAA")
	public int royaltyAA = 9;

	/**
	 * The three-of-a-kind values continue the sequence from 10 for 222 up to 22 for AAA, each one
	 * more than the rank below.
	 */
	@DatabaseField(columnName = "Royalty222")
	public int royalty222 = 10;

	@DatabaseField(columnName = "Royalty333")
	public int royalty333 = 11;

	@DatabaseField(columnName = "Royalty444")
	public int royalty444 = 12;

	@DatabaseField(columnName = "Royalty555")
	public int royalty555 = 13;

	@DatabaseField(columnName = "Royalty666")
	public int royalty666 = 14;

	@DatabaseField(columnName = "Royalty777")
	public int royalty777 = 15;

	@DatabaseField(columnName = "Royalty888")
	public int royalty888 = 16;

	@DatabaseField(columnName = "Royalty999")
	public int royalty999 = 17;

	@DatabaseField(columnName = "RoyaltyTTT")
	public int royaltyTTT = 18;

	@DatabaseField(columnName = "RoyaltyJJJ")
	public int royaltyJJJ = 19;

	@DatabaseField(columnName = "RoyaltyQQQ")
	public int royaltyQQQ = 20;

	@DatabaseField(columnName = "RoyaltyKKK")
	public int royaltyKKK = 21;

	@DatabaseField(columnName = "RoyaltyAAA")
	public int royaltyAAA = 22;

	/**
	 * ORMLite needs this no-argument constructor to build rows it reads; the field initializers
	 * above supply the defaults.
	 */
	public ThreeCardRoyaltyPoints() {
		super();
	}

	/**
	 * Writes each pair key followed by its three-of-a-kind key; the order does not matter to
	 * JSONObject, but every key here must match a key that buildFromJson reads.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("enterFantasyland", enterFantasyland);
			json.put("remainFantasyland", remainFantasyland);
			json.put("royalty22", royalty22);
			json.put("royalty222", royalty222);
			json.put("royalty33", royalty33);
			json.put("royalty333", royalty333);
			json.put("royalty44", royalty44);
			json.put("royalty444", royalty444);
			json.put("royalty55", royalty55);
			json.put("royalty555", royalty555);
			json.put("royalty66", royalty66);
			json.put("royalty666", royalty666);
			json.put("royalty77", royalty77);
			json.put("royalty777", royalty777);
			json.put("royalty88", royalty88);
			json.put("royalty888", royalty888);
			json.put("royalty99", royalty99);
			json.put("royalty999", royalty999);
			json.put("royaltyTT", royaltyTT);
			json.put("royaltyTTT", royaltyTTT);
			json.put("royaltyJJ", royaltyJJ);
			json.put("royaltyJJJ", royaltyJJJ);
			json.put("royaltyQQ", royaltyQQ);
			json.put("royaltyQQQ", royaltyQQQ);
			json.put("royaltyKK", royaltyKK);
			json.put("royaltyKKK", royaltyKKK);
			json.put("royaltyAA", royaltyAA);
			json.put("royaltyAAA", royaltyAAA);
			// A fixed extra key with no backing field; buildFromJson does not read it.
			json.put("royaltyThreeOfAKind", 0); // Always 0 for the three-card line
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Updates this instance in place and returns nothing, unlike RuleConfiguration's version.
	 */
	public void buildFromJson(JSONObject json) {
		try {
			enterFantasyland = json.getInt("enterFantasyland");
			remainFantasyland = json.getInt("remainFantasyland");
			// Keys are read in this order, so if "royalty66" is missing, pairs and trips from 22
			// to 555 are updated and every later field keeps its previous value.
			royalty22 = json.getInt("royalty22");
			royalty222 = json.getInt("royalty222");
			royalty33 = json.getInt("royalty33");
			royalty333 = json.getInt("royalty333");
			royalty44 = json.getInt("royalty44");
			royalty444 = json.getInt("royalty444");
			royalty55 = json.getInt("royalty55");
			royalty555 = json.getInt("royalty555");
			royalty66 = json.getInt("royalty66");
			royalty666 = json.getInt("royalty666");
			royalty77 = json.getInt("royalty77");
			royalty777 = json.getInt("royalty777");
			royalty88 = json.getInt("royalty88");
			royalty888 = json.getInt("royalty888");
			royalty99 = json.getInt("royalty99");
			royalty999 = json.getInt("royalty999");
			royaltyTT = json.getInt("royaltyTT");
			royaltyTTT = json.getInt("royaltyTTT");
			royaltyJJ = json.getInt("royaltyJJ");
			royaltyJJJ = json.getInt("royaltyJJJ");
			royaltyQQ = json.getInt("royaltyQQ");
			royaltyQQQ = json.getInt("royaltyQQQ");
			royaltyKK = json.getInt("royaltyKK");
			royaltyKKK = json.getInt("royaltyKKK");
			royaltyAA = json.getInt("royaltyAA");
			royaltyAAA = json.getInt("royaltyAAA");
		} catch (JSONException e) {
			// The exception is only printed, so a caller cannot tell whether the values were fully
			// read.
			e.printStackTrace();
		}
	}
}
