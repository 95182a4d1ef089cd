/*
 * Holds the string names for stored fields, grouped by what they describe: rule configurations and
 * their royalty tables, natural-hand points, game and player state, hands, rounds and cards,
 * online game and chat data, timers, rooms, messages and purchase records. Interface fields are
 * implicitly public static final, so every user reads the same constant string. The string value,
 * not the constant's name, is what identifies a field. A constant can therefore be renamed without
 * touching stored data, but changing its value changes which field is meant.
 */
package com.telroro.chinesepoker.dbutils;

/**
 * Database field names.
 */
public interface DatabaseFields {

    /**
     * Names such as Name, State and Value carry no record type in the string itself, so what they
     * refer to depends on the record they are used with.
     */
    String ID = "id";
    String TYPE = "Type";
    String NAME = "Name";
    String STATE = "State";
    String VALUE = "Value";

    String RULE_CONFIGURATION_ID = "RuleConfigurationId";
    String INITIAL_NUMBER_OF_PLAYERS = "InitialNumberOfPlayers";
    String CRISS_CROSS = "CrissCross";
    String NATURALS_ALLOWED = "NaturalsAllowed";
    String SURRENDER_ALLOWED = "SurrenderAllowed";
    String IS_PREFERRED_CONFIG = "IsPreferredConfig";
    String POINTS_PER_LINE = "PointsPerLine";

    /**
     * The royalty names below are matched by their exact string value, so each value must stay as
     * written even where its wording differs from the constant's name.
     */
    String TOP_LINE_ROYALTIES_ID = "TopLineRoyaltiesId";
    String MIDDLE_LINE_ROYALTIES_ID = "MiddleLineRoyaltiesId";
    String BOTTOM_LINE_ROYALTIES_ID = "BottomLineRoyaltiesId";
    String CAN_BE_IN_FANTASYLAND = "CanBeInFantasyland";
    String CHAT_ROOM = "ChatRoom";
    String REMAIN_FANTASYLAND = "RemainFantasyland";
    String ENTER_FANTASYLAND = "EnterFantasyland";
    String ONLY_HIGHER_ROYALTY = "OnlyHigherRoyalty";
    String ROYALTY_THREE_OF_A_KIND = "RoyaltyThreeOfAKind";
    String ROYALTY_STRAIGHT = "RoyaltyStraight";
    String ROYALTY_FLUSH = "RoyaltyFulsh";
    String ROYALTY_FULL_HOUSE = "RoyaltyFullHouse";
    String ROYALTY_FOUR_OF_A_KIND = "RoyaltyFourOfAKind";
    String ROYALTY_STRAIGHT_FLUSH = "RoyaltyStraightFlush";
    String ROYALTY_ROYAL_FLUSH = "RoyaltyRoyalFulsh";
    /**
     * Has the same value as ROYALTY_THREE_OF_A_KIND, so both constants name one and the same
     * field.
     */
    String ROYALTY_THREE_OF_KIND = "RoyaltyThreeOfAKind";
    String ROYALTY_PAIR = "RoyaltyPair";
    String ROYALTY_TWO_PAIR = "RoyaltyTwoPair";
    /**
     * Per-rank royalty names hold the rank characters exactly as written; Royalty33 and Royalty55
     * are not in this run but are declared further down beside the points fields.
     */
    String ROYALTY_22 = "Royalty22";
    String ROYALTY_44 = "Royalty44";
    String ROYALTY_66 = "Royalty66";
    String ROYALTY_77 = "Royalty77";
    String ROYALTY_88 = "Royalty88";
    String ROYALTY_99 = "Royalty99";
    String ROYALTY_TT = "RoyaltyTT";
    String ROYALTY_JJ = "RoyaltyJJ";
    String ROYALTY_QQ = "RoyaltyQQ";
    String ROYALTY_KK = "RoyaltyKK";
    String ROYALTY_AA = "RoyaltyAA";
    String ROYALTY_222 = "Royalty222";
    String ROYALTY_333 = "Royalty333";
    String ROYALTY_444 = "Royalty444";
    String ROYALTY_555 = "Royalty555";
    String ROYALTY_666 = "Royalty666";
    String ROYALTY_777 = "Royalty777";
    String ROYALTY_888 = "Royalty888";
    String ROYALTY_999 = "Royalty999";
    String ROYALTY_TTT = "RoyaltyTTT";
    String ROYALTY_JJJ = "RoyaltyJJJ";
    String ROYALTY_QQQ = "RoyaltyQQQ";
    String ROYALTY_KKK = "RoyaltyKKK";
    String ROYALTY_AAA = "RoyaltyAAA";

    /**
     * The values of the natural-hand names need not repeat the constant's wording:
     * NATURALS_BONUS_SIX_PAIRS maps to "SixPairs", with no Bonus or Naturals part.
     */
    String NATURALS_POINTS_ID = "NaturalsPointsId";
    String NATURALS_BONUS_DRAGON = "BonusDragon";
    String NATURALS_BONUS_SIX_PAIRS = "SixPairs";
    String NATURALS_BONUS_NO_BROADWAY = "BonusNoBroadway";
    String NATURALS_THREE_STRAIGHTS = "ThreeStraights";
    String NATURALS_THREE_FLUSHES = "ThreeFlushes";
    String NATURALS_ENDHAND = "NaturalsEnhanced";

    String POINTS = "Points";
    String ROYALTY_55 = "Royalty55";
    String ROYALTY_33 = "Royalty33";
    String HIGH_ONLY = "HighOnly";
    String SCOOP_POINTS = "ScoopPoints";
    String SURRENDER_POINTS = "SurrenderPoints";

    String PLAY_TIME_REMAINING = "PlayTimeRemaining";
    String NUMBER_CARDS_STARTING = "NumberCardsStarting";
    String NUMBER_CARDS_PASSED = "NumberCardsPassed";
    String BUTTON_POSITION = "ButtoPosition";
    String IS_COMPUTER_PLAYER = "IsComputerPlayer";
    String IS_ONLINE_GAME = "IsOnlineGame";

    /**
     * ROW and COLUMN are separate names, so a card's place is kept as two fields apart from
     * POSITION.
     */
    String HANDS = "Hands";
    String HAND_ID = "HandId";
    String HANDS_SET_FACEUP = "HandsSetFaceUp";
    String POSITION = "Position";
    String DECK_TOP = "DeckTop";
    String SWAP_EXECUTED = "SwapExecuted";
    String FANTASYLAND = "Fantasyland";
    String IS_IN_FANTASY_LAND = "IsInFantasyLand";
    String REQUIRES_EXTRA_ROUND = "RequiresExtraRound";
    String PLAYER_ID = "PlayerId";
    String PLAYER_POSITION = "PlayerPosition";
    String HAS_ENDED = "HasEnded";
    String IS_SURRENDERED = "IsSurrendered";

    String NUMBER = "Number";
    String ROUNDS = "Rounds";
    String ROUND_ID = "RoundId";
    String ROUND_NUMBER = "RoundNumber";

    String IS_REVEALED = "IsRevealed";

    String ROW = "Row";
    String COLUMN = "Column";
    String IS_LAST_CARD_PLAYED = "IsLastCardPlayed";

    String GUID = "Guid";
    String LAST_MESSAGE_ID = "LastMessageId";
    String LAST_MESSAGE_ID_READ = "LastMessageIdRead";
    String PENDING_MESSAGES = "PendingMessages";
    String USERNAME = "Username";
    String PENDING_NOTIFICATION = "PendingNotification";
    String TURN_VERSION = "TurnVersion";
    String CURRENT_PLAYER = "CurrentPlayer";
    String HAS_LEFT = "HasLeft";
    String DRAW_ROTATION_END_SET_CARD_COUNT = "DrawRotationEndCardSetCount";

    /**
     * Timer settings are two separate names: one for whether the timer is enabled and one for its
     * maximum time.
     */
    String TIMER_ENABLED = "TimerEnabled";
    String TIMER_MAX_TIME = "TimerMaxTime";

    String ROOM_ID = "RoomId";
    String ROOM_NAME = "RoomName";

    String GAME_ID = "GameId";
    String MESSAGE = "Message";
    String SENDER = "Sender";
    String DATE = "Date";
    String MESSAGE_ID = "MessageId";

    /**
     * Every purchase name starts with Purchase, so none of them share a string with the unprefixed
     * names such as STATE or TYPE.
     */
    String PURCHASE_STATE = "PurchaseState";
    String PURCHASE_SIGNATURE = "PurchaseSignature";
    String PURCHASE_SKU = "PurchaseSku";
    String PURCHASE_DEVELOPER_PAYLOAD = "PurchaseDeveloperPayload";
    String PURCHASE_ORIGINAL_JSON = "PurchaseOriginalJson";
    String PURCHASE_ITEM_TYPE = "PurchaseItemType";
    String PURCHASE_PACKAGE_NAME = "PurchasePackageName";
    String PURCHASE_ORDER_ID = "PurchaseOrderId";
    String PURCHASE_TOKEN = "PurchaseToken";
    String PURCHASE_TIME = "PurchaseTime";

}
