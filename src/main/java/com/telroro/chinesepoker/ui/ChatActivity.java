/*
 * Chat screen for the last joined room. Send is enabled only while the trimmed text is non-empty,
 * and the keyboard's Done or Send action also sends. It sets the shared chatIsShowing flag on
 * create and clears it on destroy. A public message makes it fetch messages after the chat room's
 * last known id; the reply is loaded into the shared chat room, marked read, saved and shown in
 * the list fragment.
 */
package com.telroro.chinesepoker.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.fragments.ChatListFragment;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;

public class ChatActivity extends BaseInternetActivity implements TextView.OnEditorActionListener, TextWatcher{
    private View sendButton;
    private EditText messageText;

    @Override
    public void onCreate(Bundle icicle){
        super.onCreate(icicle);
        this.setContentView(R.layout.activity_chat);

        this.sendButton = this.findViewById(R.id.btn_action_send);
        this.messageText = (EditText) this.findViewById(R.id.message_text);

        this.sendButton.setEnabled(false);
        this.messageText.addTextChangedListener(this);
        this.messageText.setOnEditorActionListener(this);

        // Shared game manager flag, set here and cleared in onDestroy.
        GameManager.getInstance().chatIsShowing = true;
    }

    @Override
    public boolean shouldBeLogged() {
        return true;
    }

    @Override
    protected void onDestroy() {
        GameManager.getInstance().chatIsShowing = false;
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Blank text is not sent, but the action is still reported handled, so the keyboard action
        // is consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
            if (this.messageText.getText().toString().trim().length() > 0)
                this.onSendMessageClick(v);
            handled = true;
        }

        return handled;
    }

    /**
     * The text is trimmed, so "  hi " is sent as "hi". Clearing the field fires onTextChanged,
     * which disables Send again.
     */
    public void onSendMessageClick(View view) {
        String message = this.messageText.getText().toString();
        message = message.trim();
        this.messageText.setText("");

        SFSManager.getInstance(this).sendChatMessage(message, SFSManager.getLastJoinedRoom());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text such as "   " keeps Send disabled.
        this.sendButton.setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException{
        if (event.getType().equals(SFSEvent.PUBLIC_MESSAGE)) {
            // Requests only messages after the chat room's last known message id.
            SFSManager.getInstance(this).retrieveChatMessagesForRoom(SFSManager.getLastJoinedRoom(), GameManager.getInstance().chatRoom.lastMessageId);
        } else if (event.getType().equals(SFSEvent.EXTENSION_RESPONSE)
                && event.getArguments().get("cmd").toString().equals("retrieveChatMessages")) {
            // update chatRoom with the messages
            GameManager.getInstance().chatRoom.loadFromSFSObject((SFSObject) event.getArguments().get("params"));
            // Marks every loaded message as read by copying the last id, then saves it.
            GameManager.getInstance().chatRoom.lastMessageIdRead = GameManager.getInstance().chatRoom.lastMessageId;
            GameManager.getInstance().chatRoom.saveToDB(); // update last message read
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // update chat list on fragment
                    try {
                        ((ChatListFragment) ChatActivity.this.getSupportFragmentManager().findFragmentById(R.id.chat_messages_list_fragment))
                                .createListAdapter();
                    } catch (Exception e) {
                        // chat list is not yet visible
                    }
                }
            });
        }
        // Runs for every event, after the chat handling above.
        super.dispatch(event);
    }
}
