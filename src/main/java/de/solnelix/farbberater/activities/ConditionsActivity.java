/*
 * Shows a single fragment in conditions_frame, chosen by the int extra EXTRA_FRAGMENT_NUMBER:
 * InformationFragment for FRAGMENT_INFORMATION, otherwise a ConditionsFragment built with that
 * number. The static startActivity is the way callers launch it with that extra, and the Up button
 * behaves like Back.
 */
package de.solnelix.farbberater.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.fragment.ConditionsFragment;
import de.solnelix.farbberater.fragment.InformationFragment;

public class ConditionsActivity extends SherlockFragmentActivity {

	public static final String EXTRA_FRAGMENT_NUMBER = "EXTRA_FRAGMENT_NUMBER";

	public static final int FRAGMENT_INFORMATION = 0;

	public static void startActivity(final Context context, final int fragmentNumber) {
		final Intent intent = new Intent(context, ConditionsActivity.class);
		intent.putExtra(EXTRA_FRAGMENT_NUMBER, fragmentNumber);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_bg));
		getSupportActionBar().setIcon(R.drawable.ab_logo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		super.onCreate(savedInstanceState);

		// A missing extra defaults to 0, which selects InformationFragment.
		final int fragmentNumber = getIntent().getIntExtra(EXTRA_FRAGMENT_NUMBER, FRAGMENT_INFORMATION);

		setContentView(R.layout.conditions_activity);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState != null) {
			return;
		}

		Fragment fragment;
		if (fragmentNumber == FRAGMENT_INFORMATION) {
			fragment = new InformationFragment();
		} else {
			// Any other number, for example 2, is handed to ConditionsFragment unchanged.
			fragment = new ConditionsFragment(fragmentNumber);
		}
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		// The transaction is not added to the back stack, so Back leaves the activity instead of
		// removing the fragment.
		ft.add(R.id.conditions_frame, fragment);
		ft.commit();
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// With no back stack entries, this finishes the activity, returning to the screen that
			// launched it.
			this.onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

}
