package com.telroro.chinesepoker.util.comparators;

import com.telroro.chinesepoker.model.ChatMessage;

import java.util.Comparator;

/**
 * Orders chat messages by the server's message id, oldest first.
 */
public class ChatMessageComparator implements Comparator<ChatMessage> {
    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        return lhs.messageId - rhs.messageId;
    }
}
