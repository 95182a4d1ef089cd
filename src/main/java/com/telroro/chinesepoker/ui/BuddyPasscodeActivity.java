/*
 * Screen where the player enters a passcode to send a friend request to the user named in the
 * intent, which also carries that user's hand bank and email. Add is enabled only for exactly four
 * characters. Tapping it sends a buddy invite, and dispatch waits for the "addBuddy" extension
 * reply. An OK status confirms, adds a local buddy entry, returns RESULT_OK and closes; any other
 * reply reports a wrong passcode and re-enables Add. Every event also goes to the parent dispatch.
 */
package com.telroro.chinesepoker.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;

public class BuddyPasscodeActivity extends BaseGameActivity implements IEventListener {
    private String username;
    private EditText textPasscode;
    private Button addBtn;
    private int handBank;
    private String email;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        this.setContentView(R.layout.activity_buddy_passcode);

        this.username = this.getIntent().getStringExtra("username");
        // Defaults to 0 when the extra is missing.
        this.handBank = this.getIntent().getIntExtra("hand_bank", 0);
        this.email = this.getIntent().getStringExtra("email");

        this.textPasscode = (EditText) this.findViewById(R.id.passcode_text);
        this.addBtn = (Button) this.findViewById(R.id.btn_add);


        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length must be exactly four: "123" leaves Add disabled, "1234" enables it,
                // "12345" disables it again.
                addBtn.setEnabled(s.length() == 4);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        textPasscode.addTextChangedListener(watcher);
    }

    @Override
    protected void onGameManagerRestored() {
        // do nothing
    }

    public void onAddClick(View view) {
        // Disabled with the wait screen shown until the server answers; the failure branch of
        // dispatch enables it again.
        this.addBtn.setEnabled(false);
        this.setWaitScreen(true);

        // Parsed as a number, so leading zeros drop: "0123" is sent as 123.
        int passcode = Integer.parseInt(this.textPasscode.getText().toString());
        SFSManager.getInstance(this).sendBuddyInvite(this.username, passcode);
    }

    public void onCancelClick(View view) {
        this.onBackPressed();
    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        if (event.getType().equals(SFSEvent.EXTENSION_RESPONSE)) {
            SFSObject params = (SFSObject) event.getArguments().get("params");
            String command = event.getArguments().get("cmd").toString();

            // OK replies to commands other than "addBuddy" are ignored here.
            if (params.containsKey("status") && params.getUtfString("status").equals("OK")) {
                if (command.equals("addBuddy")) {
                    AlertFragmentHelper.showAlertDialog(this, this.getString(R.string.message_friend_request_sent));
                    // add my buddy to the list
                    SFSBuddy newBuddy = new SFSBuddy(0, this.username);
                    List<BuddyVariable> variables = new ArrayList<BuddyVariable>();
                    variables.add(new SFSBuddyVariable("$hand_bank", this.handBank, 2));
                    variables.add(new SFSBuddyVariable("$email", this.email, 4));
                    newBuddy.setVariables(variables);
                    SFSManager.getInstance(this).getBuddyList().add(newBuddy);
                    // Tells the calling screen the request went through.
                    this.setResult(RESULT_OK);
                    this.finish();
                    this.setWaitScreen(false);
                }
            } else if (command.equals("addBuddy")) { // display incorrect passcode
                AlertFragmentHelper.showAlertDialog(this, getString(R.string.passcode_incorrect));
                // The button change is posted to the UI thread.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addBtn.setEnabled(true);
                    }
                });
                this.setWaitScreen(false);
            }
        }
        // Runs for every event, after this screen's own handling.
        super.dispatch(event);
    }
}
