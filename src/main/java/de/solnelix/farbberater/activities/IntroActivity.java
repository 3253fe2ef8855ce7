/*
 * Shows the intro pages in a ViewPager backed by IntroAdapter. It opens at the page index passed
 * in the EXTRA_ID_ITEM extra, or at the adapter's default page. Both the Done action item and the
 * home button close the activity.
 */
package de.solnelix.farbberater.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.adapters.IntroAdapter;

public class IntroActivity extends SherlockFragmentActivity {

	/**
	 * Intent extra key holding the page index to open.
	 */
	public static final String EXTRA_ID_ITEM = "id_item";

	private IntroAdapter mAdapter;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_bg));
	    getSupportActionBar().setIcon(R.drawable.ab_logo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSherlock().getActionBar().setHomeButtonEnabled(true);
	    
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity);

		// The adapter gets the support fragment manager, which is why this activity extends
		// SherlockFragmentActivity.
		mAdapter = new IntroAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		Bundle extra = getIntent().getExtras();
		
		if(extra != null){
			
			// getInt returns 0 when the key is missing, so extras without this key open the first
			// page.
			int id = extra.getInt(EXTRA_ID_ITEM);
			
	        mPager.setCurrentItem(id);
			
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // "Done" item, shown in the action bar if there is room
            menu.add(Menu.NONE, MainActivity.AB_DONE, Menu.NONE, getResources().getString(R.string.sherlock_options_item_done))
                    .setIcon(R.drawable.ic_ab_done_selector)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case MainActivity.AB_DONE:
                // Finish the intro
            	finish();
                break;
            case android.R.id.home:
            	finish();
                break;
            default:
                break;
        }
        // Returns true for every item, including unmatched ones, so each of them is reported as
        // handled.
        return true;
    }

}
