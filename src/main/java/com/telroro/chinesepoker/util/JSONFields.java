/*
 * Defines string constants for JSON field names in one interface, so code that writes and code
 * that reads the same JSON share one spelling. Each value is the constant's name in camel case,
 * and JSON keys are case-sensitive. The values are compile-time constants, which Java copies into
 * each class that uses them; after changing one, every such class has to be recompiled, or it
 * keeps the old key.
 */
package com.telroro.chinesepoker.util;

/**
 * Interface fields are public, static and final whether or not those modifiers are written; a
 * class can also implement this interface to use the names unqualified.
 */
public interface JSONFields {
	public static final String RULE_CONFIGURATION_ENTITY = "ruleConfigurationEntity";
	public static final String NAME = "name";
	public static final String NUMBER_OF_PASSED_CARDS = "numberOfPassedCards";
	/**
	 * The value spells FaceUp with a capital U, unlike the constant name's FACEUP, so match JSON
	 * against the value, not the name.
	 */
	public static final String HANDS_SET_FACEUP = "handsSetFaceUp";
	/**
	 * fantasyland is one lower-case word here, while the ENTER_ and REMAIN_ keys carry a capital F
	 * after their prefix.
	 */
	public static final String FANTASYLAND = "fantasyland";
	public static final String ENTER_FANTASYLAND = "enterFantasyland";
	public static final String POINTS_PER_LINE = "pointsPerLine";
	public static final String TOP_LINE_ROYALTIES = "topLineRoyalties";
	public static final String MIDDLE_LINE_ROYALTIES = "middleLineRoyalties";
	public static final String BOTTOM_LINE_ROYALTIES = "bottomLineRoyalties";
	public static final String SCOOP_POINTS = "scoopPoints";
	public static final String REMAIN_FANTASYLAND = "remainFantasyland";
	public static final String SURRENDER_ALLOWED = "surrenderAllowed";
	public static final String SURRENDER_POINTS = "surrenderPoints";
	public static final String CRISS_CROSS = "crissCross";
	public static final String NATURALS_ALLOWED = "naturalsAllowed";
	public static final String NATURALS_END_HAND = "naturalsEndHand";
	public static final String ONLY_HIGHER_ROYALTY = "onlyHigherRoyalty";
	public static final String HIGH_ONLY = "highOnly";
	public static final String NATURALS_BONUS_SIX_PAIRS = "naturalsBonusSixPairs";
	public static final String NATURALS_BONUS_THREE_STRAIGHTS = "naturalsBonusThreeStraights";
	public static final String NATURALS_BONUS_THREE_FLUSHES = "naturalsBonusThreeFlushes";
	public static final String NATURALS_BONUS_DRAGON = "naturalsBonusDragon";
	public static final String NATURALS_BONUS_NO_BROADWAY = "naturalsBonusNoBroadway";
	/**
	 * The value keeps the is prefix of the constant name.
	 */
	public static final String IS_PREFERRED_CONFIGURATION = "isPreferredConfiguration";
	public static final String NUMBER_OF_STARTING_CARDS = "numberOfStartingCards";
	public static final String PLAY_TIMER_ENABLED = "playTimerEnabled";
	public static final String PLAY_TIMER_MAX_TIME = "playTimerMaxTime";
	public static final String ROUNDS = "rounds";
	/**
	 * From here to the end every key is royalty followed by the constant's suffix; the order of
	 * the constants carries no meaning, since each is referenced by name.
	 */
	public static final String ROYALTY_ROYAL_FLUSH = "royaltyRoyalFlush";
	public static final String ROYALTY_STRAIGHT_FLUSH = "royaltyStraightFlush";
	public static final String ROYALTY_FOUR_OF_A_KIND = "royaltyFourOfAKind";
	public static final String ROYALTY_FULL_HOUSE = "royaltyFullHouse";
	public static final String ROYALTY_FLUSH = "royaltyFlush";
	public static final String ROYALTY_STRAIGHT = "royaltyStraight";
	public static final String ROYALTY_THREE_OF_A_KIND = "royaltyThreeOfAKind";
	public static final String ROYALTY_TWO_PAIR = "royaltyTwoPair";
	/**
	 * Rank letters and digits are copied unchanged, upper case kept: ROYALTY_JJJ is royaltyJJJ and
	 * ROYALTY_999 is royalty999.
	 */
	public static final String ROYALTY_JJJ = "royaltyJJJ";
	public static final String ROYALTY_KKK = "royaltyKKK";
	public static final String ROYALTY_QQQ = "royaltyQQQ";
	public static final String ROYALTY_AAA = "royaltyAAA";
	public static final String ROYALTY_TTT = "royaltyTTT";
	public static final String ROYALTY_999 = "royalty999";
	public static final String ROYALTY_888 = "royalty888";
	public static final String ROYALTY_777 = "royalty777";
	public static final String ROYALTY_666 = "royalty666";
	public static final String ROYALTY_555 = "royalty555";
	public static final String ROYALTY_444 = "royalty444";
	public static final String ROYALTY_333 = "royalty333";
	public static final String ROYALTY_222 = "royalty222";
	/**
	 * The two-character keys follow the same pattern as the three-character ones above.
	 */
	public static final String ROYALTY_JJ = "royaltyJJ";
	public static final String ROYALTY_KK = "royaltyKK";
	public static final String ROYALTY_QQ = "royaltyQQ";
	public static final String ROYALTY_AA = "royaltyAA";
	public static final String ROYALTY_TT = "royaltyTT";
	public static final String ROYALTY_99 = "royalty99";
	public static final String ROYALTY_88 = "royalty88";
	public static final String ROYALTY_77 = "royalty77";
	public static final String ROYALTY_66 = "royalty66";
	public static final String ROYALTY_55 = "royalty55";
	public static final String ROYALTY_44 = "royalty44";
	public static final String ROYALTY_33 = "royalty33";
	public static final String ROYALTY_22 = "royalty22";
	public static final String ROYALTY_PAIR = "royaltyPair";

}
