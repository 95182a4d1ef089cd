/*
 * Drives account creation against the SmartFox server as a small state machine kept in the
 * inherited task string. On creation it logs into the public zone with task "login", and a
 * successful LOGIN moves task to "register". A sign-up click validates the form, builds a ChpkUser
 * and asks whether the account should be private; either answer sends it to registerUser. A
 * successful register response logs out. The resulting LOGOUT logs into the private zone with the
 * form's credentials, and the USER_VARIABLES_UPDATE that follows saves them encrypted and opens
 * the lounge.
 */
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
import android.widget.Toast;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.ChpkUser;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.DeviceUuidFactory;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;

/**
 * Activity that manages the sign up of the user
 */
public class SignUpActivity extends BaseInternetActivity implements IEventListener,
        AlertFragmentHelper.AlertFragmentInterface {

    /**
     * Log tag taken from the class name, so it is "SignUpActivity".
     */
    private final static String TAG = SignUpActivity.class.getSimpleName();

    private EditText name;
    private EditText lastName;
    private EditText username;
    private EditText password;
    private EditText verifyPassword;
    private EditText email;
    private CheckBox checkShowPass;
    private CheckBox checkTerms;
    /**
     * User built at the last sign-up click; the account-type dialog callbacks set its privacy and
     * register it, so it must be set before the prompt appears.
     */
    private ChpkUser user;

    /*
     * (non-Javadoc)
     *
     * @see com.telroro.chinesepoker.ui.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView readTerms = (TextView) findViewById(R.id.read_terms_text);
        readTerms.setText(Html.fromHtml(getString(R.string.sign_up_read_terms_and_conditions)));
        readTerms.setMovementMethod(LinkMovementMethod.getInstance());

        // For the first time go to public lobby SFS zone
        task = "login";
        // The registration request is sent later from the public zone, so the client logs in there
        // first; the LOGIN that answers this call finds task "login".
        SFSManager.getInstance(this).enterPublicZone();

        // Sign-up stays disabled until the terms box is checked; the listener below keeps the
        // button's enabled state equal to the box's state.
        findViewById(R.id.btn_sign_up).setEnabled(false);

        name = (EditText) findViewById(R.id.text_name);
        lastName = (EditText) findViewById(R.id.text_last_name);

        username = (EditText) findViewById(R.id.text_username);
        password = (EditText) findViewById(R.id.text_password);
        verifyPassword = (EditText) findViewById(R.id.text_verify_password);
        email = (EditText) findViewById(R.id.text_email);

        checkTerms = (CheckBox) findViewById(R.id.read_terms);
        checkTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                findViewById(R.id.btn_sign_up).setEnabled(isChecked);
            }
        });

        checkShowPass = (CheckBox) findViewById(R.id.show_password);
        // Applies the show-password toggle to both password fields, so the password and its
        // confirmation are always shown or hidden together.
        checkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    verifyPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    // Only a focused field gets its cursor moved back to the end of its text after
                    // the input type changes.
                    if (password.isFocused()) {
                        password.setSelection(password.getText().length());
                    }
                    if (verifyPassword.isFocused()) {
                        verifyPassword.setSelection(verifyPassword.getText().length());
                    }
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    verifyPassword.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (password.isFocused()) {
                        password.setSelection(password.getText().length());
                    }
                    if (verifyPassword.isFocused()) {
                        verifyPassword.setSelection(verifyPassword.getText().length());
                    }
                }
            }
        });
    }

    /**
     * Leaves the current SFS zone and opens the sign-in screen before the default back handling
     * closes this activity.
     */
    @Override
    public void onBackPressed() {
        SFSManager.getInstance(this).logout();
        startActivity(new Intent(this, SignInActivity.class));
        super.onBackPressed();
    }

    /**
     * Method that calls the server side logic in order to create the profile
     */
    public void onSignUpClick(View v) {
        // We validate the fields first
        if (validateFields()) {
            // then we create the user object
            user = loadUserFromFields();
            // connect the client to SFS server
            if (!SFSManager.sfsClient.isConnected()) {
                // When the client is offline, task "reconnect" makes the CONNECTION and LOGIN
                // events below call this method again once the public zone is reached. That second
                // call runs validation again and, now connected, shows the prompt.
                task = "reconnect";
                SFSManager.getInstance(this).reconnect();
            } else {
                // Finally if the account is valid we ask the user to creat a normal or private account
                AlertFragmentHelper.showPrompt(this, getString(R.string.sign_up_profile_type_body),
                        this, R.id.dlg_account_type,
                        getString(R.string.sign_up_profile_type_title), getString(R.string.yes), getString(R.string.no));
            }
        }
    }

    /**
     * Event listener handler
     */
    @Override
    public void dispatch(BaseEvent evt) throws SFSException {

        super.dispatch(evt);

        final String type = evt.getType();
        if (type.equals(SFSEvent.CONNECTION)) {
            if (isConnectionSuccessful(evt)) {
                // A reconnect started by a sign-up click keeps its task, so the following LOGIN
                // resumes the sign-up; any other successful connection starts a plain public
                // login.
                if (!task.equals("reconnect")) {
                    task = "login";
                }

                SFSManager.getInstance(this).enterPublicZone();
            }
        } else if (type.equals(SFSEvent.LOGIN) && task.equals("login")) {

            // Public zone reached, so a later extension response is read as the reply to
            // registration.
            task = "register";
        } else if (type.equals(SFSEvent.LOGIN) && task.equals("reconnect")) {

            // Example: offline click sets task to "reconnect", CONNECTION succeeds and enters the
            // public zone, this LOGIN sets task to "register" and calls onSignUpClick, which now
            // shows the account-type prompt.
            task = "register";
            onSignUpClick(null);
        } else if (type.equals(SFSEvent.LOGIN) && task.equals("privateLogin")) {
            Log.d(TAG, "Logged in private zone");
            // Loading the buddy list after the private login is what leads to the
            // USER_VARIABLES_UPDATE branch below.
            SFSManager.getInstance(this).initBuddyList();
        } else if (type.equals(SFSEvent.EXTENSION_RESPONSE) && task.equals("register")) {
            Log.d(TAG, "User created");

            // The server's reply arrives in the "params" argument; its "status" decides success,
            // and "errorMsg" carries the text shown on failure.
            final SFSObject errorObj = (SFSObject) evt.getArguments().get("params");

            // The error status is matched in two casings, "Error" and "error"; any other status
            // counts as success.
            if (errorObj.getUtfString("status").equals("Error") || errorObj.getUtfString("status").equals("error")) {
                AlertFragmentHelper.showAlertDialog(this, errorObj.getUtfString("errorMsg"));
            } else {
                // The toast is posted to the UI thread, so it shows whichever thread delivers this
                // event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SignUpActivity.this,
                                R.string.message_user_created, Toast.LENGTH_SHORT).show();
                    }
                });

                // Logging out here produces the LOGOUT handled next, which logs the new user into
                // the private zone.
                SFSManager.getInstance(this).logoutWithoutClientRenew();
            }
        } else if (type.equals(SFSEvent.LOGOUT)) {

            // The next LOGIN event is then treated as the private-zone login.
            task = "privateLogin";

            // Credentials are read again from the form fields, not from the user built at click
            // time.
            ChpkUser user = loadUserFromFields();
            SFSManager.getInstance(this).enterPrivateZone(user.name, user.password);
        } else if (type.equals(SFSEvent.USER_VARIABLES_UPDATE)) {
            // Save encrypted username and password
            ChpkUser user = loadUserFromFields();
            // Saved under the same "name" and "password" keys that the sign-in screen reads when
            // it starts.
            SystemPreferencesHelper.saveEncryptPreference(this, "name", user.name);
            SystemPreferencesHelper.saveEncryptPreference(this, "password", user.password);
            startActivity(new Intent(this, LoungeRoomActivity.class));
            finish();
        }
    }

    /**
     * Copies the current text of every form field into a new ChpkUser and adds this device's UUID.
     * It does no validation, and isPrivate and buddyPin are left at their defaults.
     */
    private ChpkUser loadUserFromFields() {

        DeviceUuidFactory fact = new DeviceUuidFactory(this);
        ChpkUser user = new ChpkUser();
        user.name = username.getText().toString();
        user.email = email.getText().toString();
        user.firstName = name.getText().toString();
        user.lastName = lastName.getText().toString();
        user.password = password.getText().toString();
        user.uuid = fact.getDeviceUuid().toString();

        return user;
    }

    /**
     * This method validates the sign up fields and shows an alert with the first error found.
     */
    private boolean validateFields() {
        // An empty string means no check has failed; each check below replaces it with the message
        // for the first rule broken.
        String error = "";
        // We validate the fields here
        if (name.getText().toString().isEmpty()) {
            error = getString(R.string.error_first_name);
        } else if (lastName.getText().toString().isEmpty()) {
            error = getString(R.string.error_last_name);
        } else if (username.getText().toString().isEmpty()) {
            error = getString(R.string.error_username);
        } else if (username.getText().toString().contains(" ")) {
            error = getString(R.string.error_username_empty_space);
        } else if (password.getText().toString().length() < 6) {
            error = getString(R.string.error_password);
        } else if (!password.getText().toString().equals(verifyPassword.getText().toString())) {
            error = getString(R.string.error_password_no_match);
        } else if (!isValidEmailAddress(email.getText().toString())) {
            error = getString(R.string.error_email);
        }

        // Only the first error found is shown; for example, a missing first name hides any email
        // problem.
        boolean isValid = false;

        if (error.isEmpty()) {
            isValid = true;
        } else {
            AlertFragmentHelper.showAlertDialog(this, error);
        }

        return isValid;
    }

    /**
     * Email validation by regex expresion
     */
    public static boolean isValidEmailAddress(String email) {

        // ^ = the beginning of string
        // [_A-Za-z0-9-\\+]+ = letters, digits, underscore, dash or plus
        // (\\.[_A-Za-z0-9-]+)* = optional dot separated parts
        // $ = the end of string
        Pattern pattern = null;
        Matcher matcher = null;

        String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // The pattern is compiled on every call.
        pattern = Pattern.compile(emailPattern);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public boolean shouldBeLogged() {
        return false;
    }

    @Override
    public void doPositiveClick(int dialogId) {
        // Choosing yes makes the account private and gives it a random buddy PIN from 0 to 9999
        // before registering.
        if (dialogId == R.id.dlg_account_type) {
            user.isPrivate = true;
            user.buddyPin = new SecureRandom().nextInt(10000);
            SFSManager.getInstance(this).registerUser(user);
        }
    }

    @Override
    public void doPositiveClick(int dialogId, Bundle extra) {

    }

    @Override
    public void doNegativeClick(int dialogId) {
        // Choosing no registers the same user as a public account with no buddy PIN assigned.
        if (dialogId == R.id.dlg_account_type) {
            user.isPrivate = false;
            SFSManager.getInstance(this).registerUser(user);
        }
    }
}
