/*
 * Lists the message kinds the app handles, each tied to a dotted string id, and finds a kind from
 * that id.
 */
package com.telroro.chinesepoker.util;

public enum MessageTypes {
    GENERIC_MESSAGE("message.generic"),
    GAME_REQUEST_MESSAGE("message.gameRequest"),
    GAME_ADDED_AS_FRIEND_MESSAGE("message.buddy"),
    GAME_IS_YOUR_TURN_MESSAGE("message.yourTurn"),
    GAME_CONTINUE_MESSAGE("message.continueRound"),
    GAME_END_GAME_MESSAGE("message.endGame"),
    OLD_VERSION_MESSAGE("message.oldversion");

    public String messageId;
    /**
     * Set to ordinal(), so it changes if constants are reordered or inserted; NotificationHelper
     * uses it as the notification id.
     */
    public int id;

    private MessageTypes(String messageId) {
        this.messageId = messageId;
        this.id = this.ordinal();
    }

    /**
     * Scans the constants in declaration order; an unknown or null id matches none and yields
     * null.
     */
    public static MessageTypes getMessageTypeByMessageId(String messageIdString) {
        for (MessageTypes messageTypeEnumItem : MessageTypes.values()) {
            if (messageTypeEnumItem.messageId.equals(messageIdString)) {
                return messageTypeEnumItem;
            }
        }

        return null;
    }
}
