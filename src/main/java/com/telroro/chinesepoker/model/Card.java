/*
 * Stores one playing card through ORMLite as a suit and a face value, together with its game,
 * hand, row position and a random guid. It converts the card to and from a 0–51 index ordered
 * spades, hearts, clubs, diamonds. It also maps the card to PokerLib's suit bits and its 0–12
 * rank.
 */
package com.telroro.chinesepoker.model;

import com.telroro.chinesepoker.evaluator.PokerLib;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "Card")
public class Card implements Serializable {
	private static final long serialVersionUID = -7573194355827424432L;

	public enum CardType {
		Diamonds('d'), Clubs('c'), Hearts('h'), Spades('s');
		public char identifier;

		CardType(char identifier) {
			this.identifier = identifier;
		}
	}
	
	public enum CardPosition {
		TopCard('t'), MiddleCard('m'), BottomCard('b'), UnassignedCard('u'), PassedCard('p'), DeckCard('d');
		public char identifier;

		CardPosition(char identifier) {
			this.identifier = identifier;
		}
	}
	
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(columnName = "GameId", foreign = true, foreignAutoRefresh = true)
	public Game game;
	
	
	@DatabaseField(columnName = "HandId", foreign = true, foreignAutoRefresh = true, defaultValue = "-1")
	public Hand hand;
	
	@DatabaseField(columnName = "Guid")
	public String guid = UUID.randomUUID().toString();

	@DatabaseField(columnName = "IsLastCardPlayed")
	public boolean isLastCardPlayed;

	/**
	 * ENUM_INTEGER stores the ordinal, so reordering the enum constants remaps stored rows;
	 * unknown values load as the named default.
	 */
	@DatabaseField(columnName = "Type", dataType = DataType.ENUM_INTEGER, unknownEnumName = "Diamonds")
	public CardType type;
	
	@DatabaseField(columnName = "Position", dataType = DataType.ENUM_INTEGER, unknownEnumName="UnassignedCard")
	public CardPosition position;

	@DatabaseField(columnName = "Value")
	public int value;
	

	/**
	 * This is not a database field, so it is never stored.
	 */
	public int column;
	
	public Card(Game game, Hand hand) {
		this.game = game;
		this.hand = hand;
	}

	public Card() {
	}

	/**
	 * Maps values 2–14 to PokerLib ranks 0–12.
	 */
	public int getRank() {
		return (value - 2);
	}

	public int getValueForiOS() {
		// Spades add 0, hearts 13, clubs 26 and diamonds 39; for example, a value of 12 in clubs
		// is rank 10 and index 36.
		int val = getRank();
		switch (type) {
		case Diamonds:
			val += 39;
			break;
		case Clubs:
			val += 26;
			break;
		case Hearts:
			val += 13;
			break;
		case Spades:
		default:
		}

		return val;
	}

	public void setValueFromiOS(int i) {
		// Reverses getValueForiOS; an index of 52 or more leaves type and value unchanged.
		if (i < 13) {
			type = CardType.Spades;
			// 13 = spades
			value = i + 2;
		} else if (i < 26) {
			type = CardType.Hearts;
			// 13 = spades, 13 = hearts
			value = i - 13 + 2;
		} else if (i < 39) {
			type = CardType.Clubs;
			// 13 = spades, 13 = hearts, 13 = clubs
			value = i - 26 + 2;
		} else if (i < 52) {
			// 13 = spades, 13 = hearts, 13 = clubs, rest are diamonds
			type = CardType.Diamonds;
			value = i - 39 + 2;
		}
	}
	
	public int getSuit() {
		int suit = 0;
		// A null type makes this switch throw NullPointerException.
		switch (type) {
		case Spades:
			suit = PokerLib.SPADE;
			break;
		case Hearts:
			suit = PokerLib.HEART;
			break;
		case Clubs:
			suit = PokerLib.CLUB;
			break;
		case Diamonds:
			suit = PokerLib.DIAMOND;
			break;
		}
		return suit;
	}
	
	 @Override
	 public boolean equals(Object other) {
	     // Compares only value and type, ignoring id, guid and position.
	     return other instanceof Card && ((Card)other).value == value && ((Card)other).type == type ;
	 }
}
