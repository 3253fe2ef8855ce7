/*
 * Shows the recommendation screen for one brand named in the starting intent, taking its
 * background, brand image, large logo and text from BrandRes. Applying, from the button or from
 * the action bar item, checks that the brand appears in the brand list passed by the caller; if it
 * does, the activity returns RESULT_OK with the brand under
 * BrandAssistantActivity.EXTRA_SELECTED_BRAND, otherwise a one-button dialog says the colour is
 * not compatible. Back also returns RESULT_OK, but with the close flag set to false and no brand.
 */
package de.solnelix.farbberater.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.utils.BrandRes;
import de.solnelix.farbberater.utils.DialogUtil;
import de.solnelix.farbberater.utils.FontUtil;

import java.util.ArrayList;

public class RecommendationActivity extends SherlockActivity {

    /**
     * Intent key holding the name of the brand to show; the same name is later looked up in
     * brandsList.
     */
    public static String EXTRA_BRAND = "extra_brand";

    private ImageView brandImage;
    private ImageView brandLogo;
    private TextView recommendation;
    private Button applyColor;
    private View root;
    /**
     * Brand names passed under ApplyColorActivity.EXTRA_BRANDS_LIST; only a brand found here can
     * be returned to the caller.
     */
    private ArrayList<String> brandsList;
    String currentBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setIcon(R.drawable.ab_logo);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_bg));
        getSherlock().getActionBar().setHomeButtonEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommendation_activity);

        brandsList = getIntent().getStringArrayListExtra(ApplyColorActivity.EXTRA_BRANDS_LIST);
        currentBrand = getIntent().getStringExtra(EXTRA_BRAND);

        // A null or empty brand name shows a toast and finishes the activity.
        if (TextUtils.isEmpty(currentBrand)) {
            Toast.makeText(this, R.string.recommendation_cant_find_brand, Toast.LENGTH_LONG).show();
            finish();
        }

        initView();
        setBrand(currentBrand);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MainActivity.AB_SHARE, Menu.NONE,
                getResources().getString(R.string.sherlock_options_item_share))
                .setIcon(R.drawable.ic_ab_done_selector)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    /**
     * The share item is enabled again each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        getSherlock().getActionBar().setHomeButtonEnabled(true);
        MenuItem itemShare = menu.findItem(MainActivity.AB_SHARE);
        itemShare.setEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // AB_SHARE applies the brand like the button does; home finishes without setting a result.
        switch (item.getItemId()) {
            case MainActivity.AB_SHARE:
                applyColor();
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    private void initView() {
        root = findViewById(R.id.recommendation_root);
        TextView recommendationTitle = (TextView) findViewById(R.id.recommendation_title);
        recommendationTitle.setTypeface(FontUtil.get(this, FontUtil.DANIEL_BK));
        recommendation = (TextView) findViewById(R.id.recommendation_text);
        recommendation.setTypeface(FontUtil.get(this, FontUtil.DANIEL_BK));
        brandImage = (ImageView) findViewById(R.id.recommendation_image);
        brandLogo = (ImageView) findViewById(R.id.recommendation_logo);
        applyColor = (Button) findViewById(R.id.recommendation_apply_button);
        applyColor.setTypeface(FontUtil.get(this, FontUtil.ROBOTO));
        applyColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor();
            }
        });
    }

    private void setBrand(String brand) {
        BrandRes brandRes = BrandRes.get(brand);
        // Resources are applied only for a known brand with positive background and image ids;
        // otherwise the layout keeps its own defaults.
        if(brandRes != null && brandRes.bg > 0 && brandRes.image > 0) {
            root.setBackgroundResource(brandRes.bg);
            brandImage.setImageResource(brandRes.image);
            brandLogo.setImageResource(brandRes.logoBig);
            recommendation.setText(getString(brandRes.recommendation));
        }
    }

    /**
     * Linear search with exact, case-sensitive equals; returns the first matching index, or -1
     * when the name is absent.
     */
    private int getBrandIdByName(String title) {
        for(int i = 0; i < brandsList.size(); i++) {
            if(brandsList.get(i).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    private void applyColor() {

        if (currentBrand != null) {
            int idBrand = getBrandIdByName(currentBrand);
            if (idBrand != -1) {
                final Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                intent.putExtra(BrandAssistantActivity.EXTRA_SELECTED_BRAND, currentBrand);
                finish();
            } else {
                // Shown when the brand is not in the caller's list; the null listener means OK
                // does nothing beyond the dialog's own handling.
                DialogUtil.showOneButtonsDialog(RecommendationActivity.this,
                        "",
                        getString(R.string.apply_color_activity_color_not_compatible_advisor),
                        getString(android.R.string.ok),
                        null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as a normal result, with the close flag false and no brand set.
        Intent intent = new Intent();
        intent.putExtra(BrandAssistantActivity.EXTRA_NEED_CLOSE_FLAG, false);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
