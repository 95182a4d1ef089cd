package com.telroro.chinesepoker.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.InAppProductsActivity;

/**
 * Shows the app's dialogs as support DialogFragments. Callers may be on any thread (server
 * callbacks included): each dialog is added on the activity's UI thread.
 */
public class AlertFragmentHelper {
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DIALOG_ID = "dialog_id";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_LEAVE_ON_CANCEL = "leave_on_cancel";
    private static final String TAG_PREMIUM = "premium_feature_dialog";

    /**
     * Receives the answer of a prompt, with the dialog id given to showPrompt.
     */
    public interface AlertFragmentInterface {
        void doPositiveClick(int dialogId);

        void doPositiveClick(int dialogId, Bundle extra);

        void doNegativeClick(int dialogId);
    }

    /**
     * A message with an OK button.
     */
    public static void showAlertDialog(FragmentActivity activity, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        AlertFragment fragment = new AlertFragment();
        fragment.setArguments(args);
        show(activity, fragment, null);
    }

    /**
     * A question with a positive and a negative button, answered to the listener.
     */
    public static void showPrompt(FragmentActivity activity, String message, AlertFragmentInterface listener,
                                  int dialogId, String title, String positiveText, String negativeText) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putString(ARG_POSITIVE, positiveText);
        args.putString(ARG_NEGATIVE, negativeText);
        PromptFragment fragment = new PromptFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        show(activity, fragment, null);
    }

    /**
     * Tells the user that the content they are in needs a premium feature they have not bought,
     * and offers the store. With leaveOnCancel, cancelling leaves the current screen the way its
     * back key does.
     */
    public static void premiumFeatureRequired(FragmentActivity activity, String featureTitle, boolean leaveOnCancel) {
        showPremiumDialog(activity, activity.getString(R.string.util_premium_feature_required, featureTitle),
                leaveOnCancel);
    }

    /**
     * Tells the user that the option they chose is a premium feature they have not bought, and
     * offers the store.
     */
    public static void premiumFeatureNotAvailable(FragmentActivity activity, String featureTitle) {
        showPremiumDialog(activity, activity.getString(R.string.util_premium_feature_not_available, featureTitle),
                false);
    }

    private static void showPremiumDialog(FragmentActivity activity, String message, boolean leaveOnCancel) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_LEAVE_ON_CANCEL, leaveOnCancel);
        PremiumFeatureFragment fragment = new PremiumFeatureFragment();
        fragment.setArguments(args);
        // Tagged, so that repeated checks do not stack one dialog on another.
        show(activity, fragment, TAG_PREMIUM);
    }

    private static void show(final FragmentActivity activity, final DialogFragment fragment, final String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.isDestroyed() || (tag != null && fm.findFragmentByTag(tag) != null)) {
                    return;
                }
                fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
                if (tag != null) {
                    // Added now, so that the next request finds it by its tag.
                    fm.executePendingTransactions();
                }
            }
        });
    }

    public static class AlertFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }

    public static class PromptFragment extends DialogFragment {
        AlertFragmentInterface listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            final int dialogId = args.getInt(ARG_DIALOG_ID);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(args.getString(ARG_TITLE))
                    .setMessage(args.getString(ARG_MESSAGE))
                    .setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getListener().doPositiveClick(dialogId);
                        }
                    })
                    .setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getListener().doNegativeClick(dialogId);
                        }
                    })
                    .create();
        }

        private AlertFragmentInterface getListener() {
            // After the activity is recreated the fragment is rebuilt without its listener, which
            // was that activity.
            return listener != null ? listener : (AlertFragmentInterface) getActivity();
        }
    }

    public static class PremiumFeatureFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.util_premium_feature_title)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.util_premium_feature_store, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), InAppProductsActivity.class));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leaveIfAsked();
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            leaveIfAsked();
        }

        private void leaveIfAsked() {
            if (getArguments().getBoolean(ARG_LEAVE_ON_CANCEL) && getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }
}
