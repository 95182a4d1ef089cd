/*
 * Shows the about screen with the installed app's version name, and opens the instructions screen
 * from onInstructionsClick.
 */
package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;

public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_about);
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			((TextView) findViewById(R.id.text_side)).setText(pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// BaseActivity handles the Up arrow as a back press.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void onInstructionsClick(View v) {
		startActivity(new Intent(AboutActivity.this,
				InstructionsActivity.class));
	}
}
