/*
 * Shows the signed-in account's full name and e-mail, read from the "SharedPref" preferences, in
 * the app's text font. Pressing back finishes the screen with its own exit animation.
 */
package phone;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zaldedex.pepee.R;

import utils.SimpleActivity;

// Shows the Google account saved at sign-in.
public class SettingsActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// This hands the "SharedPref" preferences to the inherited overload, and it comes before
		// prefs is read below.
		getSharedPreferences(getSharedPreferences("SharedPref", Context.MODE_PRIVATE));

		TextView accountName = (TextView) findViewById(R.id.settings_account_name);
		accountName.setTypeface(textFont);
		// An absent name gives an empty string, so with neither part stored the label is a single
		// space.
		accountName.setText(prefs.getString("accountFirstName", "") + " " + prefs.getString("accountLastName", ""));
		TextView accountEmail = (TextView) findViewById(R.id.settings_account_email);
		accountEmail.setTypeface(textFont);
		accountEmail.setText(prefs.getString("accountEmail", ""));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// overridePendingTransition must follow finish to set the exit animation: stay for the
		// screen returning, slide_out_up for this one.
		finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
	}

}
