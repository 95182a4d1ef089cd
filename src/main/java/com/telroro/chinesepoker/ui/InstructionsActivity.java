package com.telroro.chinesepoker.ui;

import android.os.Bundle;

import com.telroro.chinesepoker.free.R;

/**
 * Activity that shows how to play
 */
public class InstructionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        // The Up arrow goes to BaseActivity.onOptionsItemSelected, which treats it as Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
