/*
 * Holds one set of game rules as an ORMLite row and converts it to and from JSON. The constructor
 * fills in defaults and creates the four linked point objects, which the table stores by id
 * through foreign columns. toJsonString puts the scalar rules and the naturals bonuses into one
 * flat object, nests each line's royalties through their own toJson, and wraps the result under
 * "ruleConfigurationEntity". buildFromJson expects that same wrapper and shape, and writes the
 * values back into this instance and its existing linked objects. Booleans travel as the integers
 * 1 and 0.
 */
package com.telroro.chinesepoker.model;

import com.telroro.chinesepoker.util.JSONFields;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// This class is used for storing data and synchronising this data with a database
@DatabaseTable(tableName = "RuleConfiguration")
public class RuleConfiguration implements Serializable, JSONFields {
	private static final long serialVersionUID = -839635748076566092L;
	
	/**
	 * Assigned by ORMLite on insert and stays 0 until then; equals and hashCode use this value
	 * alone.
	 */
	@DatabaseField(generatedId = true)
	public int id;

	/**
	 * Only the linked row's id goes into this column; foreignAutoRefresh makes ORMLite load that
	 * row's fields when this configuration is read, and the same holds for the other foreign
	 * fields below.
	 */
	@DatabaseField(columnName = "BottomLineRoyaltiesId", foreign = true, foreignAutoRefresh = true)
	public FiveCardRoyaltyPoints bottomLineRoyalties;

	@DatabaseField(columnName="CrissCross")
	public boolean crissCross;

	@DatabaseField(columnName="HighOnly")
	public boolean highOnly;

	@DatabaseField(columnName = "Fantasyland")
	public boolean fantasyland;

	@DatabaseField(columnName = "HandsSetFaceUp")
	public boolean handsSetFaceUp;

	@DatabaseField(columnName="IsPreferredConfig")
	public boolean isPreferredConfiguration;

	@DatabaseField(columnName="Name")
	public String name;

	@DatabaseField(columnName="NaturalsAllowed")
	public boolean naturalsAllowed;

	@DatabaseField(columnName="NaturalsEnhanced")
	public boolean naturalsEndHand;

	@DatabaseField(columnName = "NaturalsPointsId", foreign = true, foreignAutoRefresh = true)
	public NaturalsBonusPoints naturalsPoints;

	@DatabaseField(columnName="NumberCardsPassed")
	public int numberOfPassedCards;

	@DatabaseField(columnName="NumberCardsStarting")
	public int numberOfStartingCards;

	@DatabaseField(columnName="OnlyHigherRoyalty")
	public boolean onlyHigherRoyalty;

	@DatabaseField(columnName="PointsPerLine")
	public int pointsPerLine;

	@DatabaseField(columnName="TimerEnabled")
	public boolean playTimerEnabled;

	@DatabaseField(columnName="TimerMaxTime")
	public int playTimerMaxTime;

	@DatabaseField(columnName="Rounds")
	public int rounds;

	@DatabaseField(columnName="ScoopPoints")
	public int scoopPoints;

	@DatabaseField(columnName="SurrenderAllowed")
	public boolean surrenderAllowed;

	@DatabaseField(columnName="SurrenderPoints")
	public int surrenderPoints;

	@DatabaseField(columnName = "MiddleLineRoyaltiesId", foreign = true, foreignAutoRefresh = true)
	public FiveCardRoyaltyPoints middleLineRoyalties;

	@DatabaseField(columnName = "TopLineRoyaltiesId", foreign = true, foreignAutoRefresh = true)
	public ThreeCardRoyaltyPoints topLineRoyalties;

	/**
	 * ORMLite builds instances through this no-argument constructor before filling in stored
	 * columns, so these values are what any field the database does not set keeps.
	 */
	public RuleConfiguration() {
		super();
		this.name = "Unnamed";
		this.numberOfStartingCards = 5;
		this.playTimerMaxTime = 600;
		this.pointsPerLine = 1;
		this.rounds = 10;
		this.scoopPoints = 3;
		this.handsSetFaceUp = true;
		// The linked point objects are created here so that buildFromJson can fill them in place;
		// their ids stay 0 until they are saved.
		bottomLineRoyalties = new FiveCardRoyaltyPoints();
		middleLineRoyalties = new FiveCardRoyaltyPoints();
		topLineRoyalties = new ThreeCardRoyaltyPoints();
		naturalsPoints = new NaturalsBonusPoints();
		// The three-card class leaves both fantasyland values at 0, so these lines set them for
		// the top line.
		topLineRoyalties.enterFantasyland = 20;
		topLineRoyalties.remainFantasyland = 23;
		// The middle-line royalties are twice the bottom-line ones: straight 4 against 2, flush 8
		// against 4, up to royal flush 50 against 25.
		middleLineRoyalties.remainFantasyland = 3;
		middleLineRoyalties.royaltyThreeOfAKind = 2;
		middleLineRoyalties.royaltyStraight = 4;
		middleLineRoyalties.royaltyFlush = 8;
		middleLineRoyalties.royaltyFullHouse = 12;
		middleLineRoyalties.royaltyFourOfAKind = 20;
		middleLineRoyalties.royaltyStraightFlush = 30;
		middleLineRoyalties.royaltyRoyalFlush = 50;
		bottomLineRoyalties.remainFantasyland = 2;
		bottomLineRoyalties.royaltyStraight = 2;
		bottomLineRoyalties.royaltyFlush = 4;
		bottomLineRoyalties.royaltyFullHouse = 6;
		bottomLineRoyalties.royaltyFourOfAKind = 10;
		bottomLineRoyalties.royaltyStraightFlush = 15;
		bottomLineRoyalties.royaltyRoyalFlush = 25;
		fantasyland = true;
	}

	@Override
	public boolean equals(Object o) {
		// Any other field is ignored, so two configurations with the same id are equal even if
		// their rules differ.
		if (o instanceof RuleConfiguration)
			return ((RuleConfiguration) o).id == id;
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Returns a string rather than a JSONObject, shaped as {"ruleConfigurationEntity": {...}},
	 * which is the shape buildFromJson reads back.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		JSONObject rule = new JSONObject();
		try {
			json.put("crissCross", crissCross ? 1 : 0);
			json.put("fantasyland", fantasyland ? 1 : 0);
			json.put("handsSetFaceUp", handsSetFaceUp ? 1 : 0);
			// This flag is inverted on the wire: true is written as 0 and false as 1, and
			// buildFromJson undoes this, so both sides must change together.
			json.put("highOnly", highOnly ? 0 : 1);
			json.put("isPreferredConfiguration", isPreferredConfiguration ? 1 : 0);
			json.put("name", name);
			json.put("naturalsAllowed", naturalsAllowed ? 1 : 0);
			// The naturals bonuses sit directly in the rule object, not nested, unlike the
			// royalties below.
			json.put("naturalsBonusDragon", naturalsPoints.naturalsBonusDragon);
			json.put("naturalsBonusNoBroadway", naturalsPoints.naturalsBonusNoBroadway);
			json.put("naturalsBonusSixPairs", naturalsPoints.naturalsBonusSixPairs);
			json.put("naturalsBonusThreeFlushes", naturalsPoints.naturalsBonusThreeFlushes);
			json.put("naturalsBonusThreeStraights", naturalsPoints.naturalsBonusThreeStraights);
			json.put("naturalsEndHand", naturalsEndHand ? 1 : 0);
			json.put("numberOfPassedCards", numberOfPassedCards);
			json.put("numberOfStartingCards", numberOfStartingCards);
			json.put("onlyHigherRoyalty", onlyHigherRoyalty ? 1 : 0);
			json.put("playTimerEnabled", playTimerEnabled ? 1 : 0);
			json.put("playTimerMaxTime", playTimerMaxTime);
			json.put("pointsPerLine", pointsPerLine);
			json.put("rounds", rounds);
			json.put("scoopPoints", scoopPoints);
			json.put("surrenderAllowed", surrenderAllowed ? 1 : 0);
			json.put("surrenderPoints", surrenderPoints);
			// Royalties
			json.put("topLineRoyalties", topLineRoyalties.toJson());
			json.put("middleLineRoyalties", middleLineRoyalties.toJson());
			json.put("bottomLineRoyalties", bottomLineRoyalties.toJson());
			rule.put("ruleConfigurationEntity", json);
		} catch (JSONException e) {
			// If a put fails before the wrapper is added, the outer object stays empty and the
			// method returns "{}".
			e.printStackTrace();
		}
		return rule.toString();
	}

	/**
	 * Takes the outer wrapper object and updates this instance in place; id is never read, so the
	 * database identity is kept.
	 */
	public RuleConfiguration buildFromJson(JSONObject json) {
		try {
			JSONObject rule = json.getJSONObject("ruleConfigurationEntity");
			// Only exactly 1 reads as true; any other integer, such as 2, reads as false.
			crissCross = rule.getInt("crissCross") == 1 ? true : false;
			fantasyland = rule.getInt("fantasyland") == 1 ? true : false;
			handsSetFaceUp = rule.getInt("handsSetFaceUp") == 1 ? true : false;
			// The reverse of the encoding in toJsonString: only 0 reads as true.
			highOnly = rule.getInt("highOnly") == 0 ? true : false;
			isPreferredConfiguration = rule.getInt("isPreferredConfiguration") == 1 ? true : false;
			name = rule.getString("name");
			naturalsAllowed = rule.getInt("naturalsAllowed") == 1 ? true : false;
			// Writes into the existing naturalsPoints object instead of replacing it, which keeps
			// its id and foreign link.
			naturalsPoints.naturalsBonusDragon = rule.getInt("naturalsBonusDragon");
			naturalsPoints.naturalsBonusNoBroadway = rule.getInt("naturalsBonusNoBroadway");
			naturalsPoints.naturalsBonusSixPairs = rule.getInt("naturalsBonusSixPairs");
			naturalsPoints.naturalsBonusThreeFlushes = rule.getInt("naturalsBonusThreeFlushes");
			naturalsPoints.naturalsBonusThreeStraights = rule.getInt("naturalsBonusThreeStraights");
			naturalsEndHand = rule.getInt("naturalsEndHand") == 1 ? true : false;
			numberOfPassedCards = rule.getInt("numberOfPassedCards");
			numberOfStartingCards = rule.getInt("numberOfStartingCards");
			onlyHigherRoyalty = rule.getInt("onlyHigherRoyalty") == 1 ? true : false;
			playTimerEnabled = rule.getInt("playTimerEnabled") == 1 ? true : false;
			playTimerMaxTime = rule.getInt("playTimerMaxTime");
			pointsPerLine = rule.getInt("pointsPerLine");
			rounds = rule.getInt("rounds");
			scoopPoints = rule.getInt("scoopPoints");
			surrenderAllowed = rule.getInt("surrenderAllowed") == 1 ? true : false;
			surrenderPoints = rule.getInt("surrenderPoints");
			// Parse royalties for each line
			topLineRoyalties.buildFromJson(rule.getJSONObject("topLineRoyalties"));
			middleLineRoyalties.buildFromJson(rule.getJSONObject("middleLineRoyalties"));
			bottomLineRoyalties.buildFromJson(rule.getJSONObject("bottomLineRoyalties"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns this so a caller can chain the call, for example new
		// RuleConfiguration().buildFromJson(json).
		return this;
	}

	/**
	 * Parses the string and passes it on; if parsing fails, nothing on this object changes.
	 */
	public void buildFromJson(String stringValue) {
		try {
			JSONObject json = new JSONObject(stringValue);
			buildFromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
