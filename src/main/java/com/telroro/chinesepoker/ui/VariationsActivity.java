/*
 * Lists the saved rule configurations and opens the rules editor from two places. The
 * add-variation menu item starts that editor with nothing attached, for a new configuration. A
 * click on a list item starts the same editor with that RuleConfiguration attached under
 * "rule_config", so it can be edited.
 */
package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.ui.fragments.VariationsListBaseFragment;

/**
 * Activity that manages the listing of the available Rule configurations
 */
public class VariationsActivity extends BaseActivity implements VariationsListBaseFragment.VariationsListInterface {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_variations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.variations_menu, menu);
        return true;
    }

    /**
     * Handles only the add item itself and passes every other item to the base class, including,
     * presumably, the up arrow enabled in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;

        switch (item.getItemId()) {

            case (R.id.menu_add_variation):

                // No extra is attached, so the rules screen gets no configuration to edit.
                startActivity(new Intent(this, RulesActivity.class));
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * When click in a variation item we redirect the user to the rules activity to edit that variation
     */
    @Override
    public void onListItemClick(RuleConfiguration item) {

        Intent intent = new Intent(this, RulesActivity.class);
        // The configuration travels to the editor as an Intent extra, so RuleConfiguration must be
        // Parcelable or Serializable for this call to compile.
        intent.putExtra("rule_config", item);
        startActivity(intent);
    }
}
