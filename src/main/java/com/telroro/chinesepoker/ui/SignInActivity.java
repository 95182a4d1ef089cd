package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.telroro.chinesepoker.util.Utils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;

/**
 * Activity to manage sign in of the user
 */
public class SignInActivity extends BaseInternetActivity {

    /**
     * Extra holding a parcelable Intent to start after sign in; when it is absent, the lounge room
     * is opened.
     */
    public static final String RETURN_INTENT = "return_intent";
    /**
     * Extra that turns automatic sign in with saved credentials on or off. It counts as true when
     * missing.
     */
    public static final String SHOULD_AUTOSIGNIN = "auto_signin";

    private Intent returnIntent;

    private EditText username;
    private EditText password;
    private CheckBox checkShowPass;

    private boolean isAutoSignIn;
    private String usernameTxt;
    private String passwordTxt;


    /**
     * Reacts to Facebook session changes. Only an opened session goes on to the sign-up handler,
     * which gets a null view.
     */
    protected Session.StatusCallback facebookSignUpCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
            if (session.isOpened()) {
                onFacebookSignUpClick(null);
            }
        }
    };

    /**
     * Counts automatic sign-in attempts after login errors. It is reset to 1 once the user
     * variables arrive.
     */
    private int numberOfTries = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView forgotPass = (TextView) findViewById(R.id.forgot_password);
        forgotPass.setText(Html.fromHtml(getString(R.string.sign_in_forgot_password)));
        forgotPass.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read in onResume, so the return intent and auto sign-in flag are taken again each time
        // the activity comes to the front.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            returnIntent = extras.getParcelable(RETURN_INTENT);
        }

        // Default destination when no return intent was passed.
        if (returnIntent == null) {
            returnIntent = new Intent(this, LoungeRoomActivity.class);
        }


        // Defaults to true both when the extra is missing and when there are no extras at all.
        isAutoSignIn = extras != null ? extras.getBoolean(SHOULD_AUTOSIGNIN, true) : true;

        username = (EditText) findViewById(R.id.text_username);
        password = (EditText) findViewById(R.id.text_password);
        checkShowPass = (CheckBox) findViewById(R.id.show_password);

        checkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Keeps the cursor at the end of the text after the input type changes.
                    password.setSelection(password.getText().length());
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password.setSelection(password.getText().length());
                }
            }
        });

        // Credentials saved after an earlier successful sign in. Either may be null when nothing
        // was stored.
        usernameTxt = SystemPreferencesHelper.getEncryptPreference(this, "name");
        passwordTxt = SystemPreferencesHelper.getEncryptPreference(this, "password");

        // If the user is already logged
        if (SFSManager.isLogged()) {
            // We close this activity and show the returnIntent
            goToReturnIntent();
        } else if (usernameTxt != null & passwordTxt != null &&
                !usernameTxt.isEmpty() && !passwordTxt.isEmpty()) {
            // Load the Username and Password saved in encrypted SharePreferences
            username.setText(usernameTxt);
            password.setText(passwordTxt);
            // If should Auto Sign in call the signin method
            if (isAutoSignIn) {
                SFSManager.resetInstance(this);
                signIn();
            }
        } else {
            // Not logged in and nothing saved, so the form is left for the user to fill in.
            setWaitScreen(false);
        }
    }


    /**
     * Method performed when the user press the Sign in button
     */
    public void onSignInClick(View v) {

        // Typed values replace the saved ones. They are written to preferences only once
        // USER_VARIABLES_UPDATE arrives.
        passwordTxt = password.getText().toString();
        usernameTxt = username.getText().toString();
        // And reset instances
        SFSManager.sfsClient = null;
        signIn();
    }

    /**
     * Launch the activity Sign up
     */
    public void onSignUpClick(View v) {
        startActivity(new Intent(this, SignUpActivity.class));
        // Finishing here keeps sign in off the back stack. SignUpActivity starts it again itself
        // on back.
        finish();
    }


    /**
     * Launch a facebook Sign up
     */
    public void onFacebookSignUpClick(View v) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                }
            });
        } else {
            // Without an open session a login is started. facebookSignUpCallback calls this method
            // again once the session opens.
            facebookLogin(facebookSignUpCallback);
        }
    }

    /**
     * Internal method to do the real logic of Sign in
     */
    protected void signIn() {

        // We validate the fields contents
        if (!passwordTxt.isEmpty() && !usernameTxt.isEmpty()) {
            // If SFS Client is connected we call the method login
            if (SFSManager.isConnected()) {
                // task tells dispatch which reply is expected: a LOGIN counts only while it is
                // "login", and a CONNECTION only while it is "reconnect".
                task = "login";
                setWaitScreen(true);
                SFSManager.getInstance(this).enterPrivateZone(usernameTxt, passwordTxt);
            } else {
                // Otherwise we first reconnect the client
                setWaitScreen(true);
                task = "reconnect";
                // When the CONNECTION event arrives with task "reconnect", dispatch calls signIn
                // again to log in.
                SFSManager.getInstance(this).reconnect();
            }
        } else { // If the fields has errors we show the user a message
            // Reached when either field is empty. Both must be non-null before signIn runs, since
            // isEmpty is called on them.
            setWaitScreen(false);
            AlertFragmentHelper.showAlertDialog(this, getString(R.string.error_login_fields));
        }
    }

    /**
     * Handler for SFSClient events
     */
    @Override
    public void dispatch(BaseEvent event) throws SFSException {

        super.dispatch(event);

        // Defaults to keeping the wait screen on. Only final outcomes turn it off: a shown error,
        // a completed sign in, a lost connection, or a CONNECTION not handled above.
        boolean showWaitScreen = true;

        // If the login was succesful
        if (event.getType().equals(SFSEvent.LOGIN) && task.equals("login")) {
            // we init the buddy list (Personal profile)
            SFSManager.getInstance(this).initBuddyList();
        } else if (event.getType().equals(SFSEvent.LOGIN_ERROR)) {
            // If the login has failed
            if (!isAutoSignIn) {
                // The error code is compared as a string against "6", "2" and "3".
                String errorCode = event.getArguments().get("errorCode").toString();
                // Error code 6: the user is already logged in
                if (errorCode.equals("6")) {
                    // Show the error message
                    AlertFragmentHelper.showAlertDialog(this, getString(R.string.error_already_logged));
                    // Error codes 2 and 3 share the same login error message
                } else if (errorCode.equals("2") | errorCode.equals("3")) {
                    // Show the error message
                    AlertFragmentHelper.showAlertDialog(this, getString(R.string.error_login));
                } else { // For any other scenario we show another message
                    AlertFragmentHelper.showAlertDialog(this, getString(R.string.error_connect_server));
                }
                // We hide the wait screen
                showWaitScreen = false;
                // After a shown error, later login errors also show a dialog instead of retrying.
                isAutoSignIn = false;

            } else {
                // In the case we are automatically trying to sign in (autosign in)
                showWaitScreen = true;
                // numberOfTries starts at 1 and is read before incrementing, so the first ten
                // errors keep isAutoSignIn true. On the eleventh it turns false, the retry still
                // runs, and the next error shows a dialog.
                Log.d("signInErrors", event.getArguments().get("errorMessage").toString());
                // We try ten times more
                isAutoSignIn = numberOfTries++ > 10 ? false : true;
                // And retry
                signIn();
            }
        } else if (event.getType().equals(SFSEvent.CONNECTION) && task.equals("reconnect")
                && isConnectionSuccessful(event)) {
            // If the reconnection was succesful we try to sign in
            signIn();
        } else if (event.getType().equals(SFSEvent.USER_VARIABLES_UPDATE)) {
            // The user variables were updated, so the user is logged in: save the credentials
            // and go on to the return intent
            isAutoSignIn = false;
            // Reset so a later automatic sign in gets its full ten retries again.
            numberOfTries = 1;
            // Credentials are stored only after the server has sent the user variables.
            SystemPreferencesHelper.saveEncryptPreference(this, "name", usernameTxt);
            SystemPreferencesHelper.saveEncryptPreference(this, "password", passwordTxt);
            showWaitScreen = false;
            goToReturnIntent();
        } else if (event.getType().equals(SFSEvent.CONNECTION_LOST) | event.getType().equals(SFSEvent.CONNECTION)) {
            // A CONNECTION not handled above also removes the wait screen, whether it failed or
            // task was not "reconnect".
            showWaitScreen = false;
        }
        setWaitScreen(showWaitScreen);
    }

    /**
     * We close the activity and open the return intent in a new instance
     */
    private void goToReturnIntent() {
        // Only redirect when the application is running and this activity is active
        if (Utils.isAppRunning(this) && isActive()) {
            // With CLEAR_TOP and NEW_TASK, an existing instance of the target in the task is
            // brought forward and the activities above it are cleared.
            startActivity(returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }

    @Override
    public boolean shouldBeLogged() {
        // Returns false because this screen is used before the user is logged in.
        return false;
    }
}
