package com.telroro.chinesepoker.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.telroro.chinesepoker.free.R;

/**
 * Activity that shows the terms and conditions
 */
public class TermsAndConditionsActivity extends BaseActivity {

    /**
     * Creates and loads the web view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // We load the file placed in the asset folder
        WebView myWebView = (WebView) findViewById(R.id.terms_webview);
        myWebView.loadUrl("file:///android_asset/" + getTermsAndConditionsFileName());
    }

    /**
     * Get file name for the terms and conditions from the string resources
     */
    private String getTermsAndConditionsFileName() {

        return getString(R.string.terms_and_conditions_file_name);
    }
}
