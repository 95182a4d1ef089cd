/*
 * Runs a password-reset request: joins the public zone on creation, sends the entered username on
 * submit, and logs out without renewing the client on destroy. The inherited task string links the
 * steps. A submit made while disconnected stores "reconnect", and the later connection and login
 * events read it to send the request once the client is back.
 */
package com.telroro.chinesepoker.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;

public class ForgotPasswordActivity extends BaseInternetActivity {
	TextView username;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_forgot_password);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		SFSManager.getInstance(this).enterPublicZone();
		
		username = (TextView)findViewById(R.id.text_username);
	}

	@Override
	protected void onDestroy() {
		SFSManager.getInstance(this).logoutWithoutClientRenew();
		super.onDestroy();
	}

	/**
	 * Also called from dispatch with a null view after a reconnect, so the view argument is never
	 * read.
	 */
	public void onSubmitClick(View view) {
		String usernameText = username.getText().toString();
		if (usernameText.isEmpty())
			AlertFragmentHelper.showAlertDialog(this, getString(R.string.error_forgot_password));
		else {
			if (SFSManager.sfsClient.isConnected()) {
				task = "submit";
				SFSManager.getInstance(this).resendPassword(username.getText().toString());
			} else {
				task = "reconnect";
				SFSManager.getInstance(this).reconnect();
			}
		}
	}
	
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		super.dispatch(event);
		
		// After a reconnect the task stays "reconnect", so the LOGIN event that follows is
		// recognised as the one that should resend the request.
		if (event.getType().equals(SFSEvent.CONNECTION) && isConnectionSuccessful(event)) {
			if (!task.equals("reconnect"))
				task = "login";
			SFSManager.getInstance(this).enterPublicZone();
		} else if (event.getType().equals(SFSEvent.LOGIN) && task.equals("reconnect")) {
			task = "submit";
			// Re-reads the username field; being connected now, this path sends the request and
			// sets the task to "submit" again.
			onSubmitClick(null);
		} else if (event.getType().equals(SFSEvent.EXTENSION_RESPONSE) && task.equals("submit")) {
			SFSObject errorObj = (SFSObject) event.getArguments().get("params");
			// Both spellings of the status count as failure; any other status shows the toast
			// through runOnUiThread.
			if (errorObj.getUtfString("status").equals("Error") || errorObj.getUtfString("status").equals("error"))
				AlertFragmentHelper.showAlertDialog(this, errorObj.getUtfString("errorMsg"));
			else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ForgotPasswordActivity.this, "Password sent to your email account.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	@Override
	public boolean shouldBeLogged() {
		return false;
	}
	
}
