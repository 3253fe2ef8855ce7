/*
 * Lets the user pick a photo from their Facebook albums and hands it back to the calling activity
 * as a cached file. onCreate builds the views and asks FbUtil for the album list. The albums
 * callback fills the spinner and loads the first album's photos, and picking an album in the
 * spinner loads that album's photos. The photo callback fills the grid and hides the progress
 * frame. Tapping a grid cell looks the image up in the AQuery file cache and, if it is there,
 * finishes with RESULT_OK. An auth error shows a toast and closes the screen, and the button
 * either logs out or reloads the albums.
 */
package de.solnelix.farbberater.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.adapters.FbAlbumImageAdapter;
import de.solnelix.farbberater.fb.dto.AlbumItem;
import de.solnelix.farbberater.fb.dto.PhotoItem;
import de.solnelix.farbberater.utils.FbUtil;

import java.io.File;
import java.util.ArrayList;

public class FbPhotoGalleryActivity extends SherlockActivity {

    /**
     * Key of the result extra; its value is a java.io.File, stored as a Serializable.
     */
    public static final String EXTRA_FILE_FB_RESULT = "extra_file_fb_result";
    private ArrayAdapter<AlbumItem> albumArrayAdapter;
    private GridView photoGallery;
    private FrameLayout progress;
    private Spinner albumsSpinner;
    private FbAlbumImageAdapter photoGridAdapter;
    private Button fbBtn;
    private View noAlbumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setIcon(R.drawable.ab_logo);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_bg));
        getSherlock().getActionBar().setHomeButtonEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_photo_activity_layout);
        // initViews must run before initListeners and startLoadAlbums, because both use the view
        // fields it sets.
        initViews();
        initListeners();
        startLoadAlbums();
    }

    private void startLoadAlbums() {
        // Each request gets a new FbUtil, which reports to the albums callback or to the auth
        // error callback.
        FbUtil fbUtil = new FbUtil(this, new MyFbAlbumsCallback(), new MyFbAuthErrorCallback());
        fbUtil.getFbAlbums();
    }

    private void startLoadPhoto(String albumId) {
        FbUtil fbUtil = new FbUtil(this, new MyFbPhotoCallback(), new MyFbAuthErrorCallback());
        fbUtil.getFbPhotos(albumId);
    }

    private class MyFbAlbumsCallback implements FbUtil.LoadAlbumsCallback {

        @Override
        public void onLoad(ArrayList<AlbumItem> albums) {
            // The adapter is created before the empty check, so albumArrayAdapter is set whenever
            // this callback has run, even with no albums.
            albumArrayAdapter = new ArrayAdapter<AlbumItem>(FbPhotoGalleryActivity.this, R.layout.facebook_spinner_item, albums);
            if ((albums != null) && (albums.size() > 0)) {
                setViewWithAlbum();
                startLoadPhoto(albums.get(0).getId());
            } else {
                setViewWithoutAlbum();
            }
            // Albums only arrive for a logged-in user, so the button now offers logout;
            // changeStateAuth relies on this to switch the label back after a login.
            fbBtn.setText(R.string.fb_activity_btn_logout);
            albumsSpinner.setAdapter(albumArrayAdapter);

        }
    }

    private class MyFbAuthErrorCallback implements FbUtil.AuthErrorCallback {

        @Override
        public void onError() {
            // setResult is never called on this path, so the caller gets the default
            // RESULT_CANCELED with no data.
            Toast.makeText(FbPhotoGalleryActivity.this, getString(R.string.fb_activity_auth_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private class MyFbPhotoCallback implements FbUtil.LoadPhotoCallback {

        @Override
        public void onLoad(ArrayList<PhotoItem> photos) {
            // A null or empty list keeps the previous grid adapter and its photos, but the
            // progress frame is hidden in both cases.
            if ((photos != null) && (photos.size() > 0)) {
                photoGridAdapter = new FbAlbumImageAdapter(FbPhotoGalleryActivity.this, photos);
                photoGallery.setAdapter(photoGridAdapter);
            }
            setVisibilityProgressBar(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item, so unmatched items are also reported as handled.
        return true;
    }

    private void finishThisActivity(File file) {
        Intent result = new Intent();
        result.putExtra(EXTRA_FILE_FB_RESULT, file);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void initListeners() {
        photoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AQuery aq = new AQuery(FbPhotoGalleryActivity.this);
                // getCachedFile finds only an image AQuery has already stored for that URL and
                // returns null otherwise; in that case the toast shows just the tapped position.
                File file = aq.getCachedFile(photoGridAdapter.getItem(position).getSourceUrl());
                if (file != null)
                    finishThisActivity(file);
                else
                    Toast.makeText(FbPhotoGalleryActivity.this, "" + position, Toast.LENGTH_SHORT).show();
            }
        });

        albumsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
                // MyFbPhotoCallback.onLoad hides this again once the photos arrive.
                setVisibilityProgressBar(View.VISIBLE);
                // The selected spinner entry is cast to AlbumItem, and its id picks the album to
                // load.
                startLoadPhoto(((AlbumItem) albumsSpinner.getItemAtPosition(pos)).getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        fbBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeStateAuth();
            }
        });
    }

    private void initViews() {
        photoGallery = (GridView) findViewById(R.id.fb_photo_activity_gridview);
        progress = (FrameLayout) findViewById(R.id.fb_photo_activity_progress_frame);
        albumsSpinner = (Spinner) findViewById(R.id.fb_photo_activity_spinner);
        fbBtn = (Button) findViewById(R.id.fb_photo_activity_logout_btn);
        noAlbumView = findViewById(R.id.no_albom);
    }

    private void setVisibilityProgressBar(int visibleCode) {
        progress.setVisibility(visibleCode);
    }

    private void changeStateAuth() {
        // The albums callback is passed so that the login branch's getFbAlbums refills the spinner
        // and resets the button label to logout.
        FbUtil fbUtil = new FbUtil(this, new MyFbAlbumsCallback(), new MyFbAuthErrorCallback());
        if (fbUtil.isAuth()) {
            fbUtil.logout();
            fbBtn.setText(R.string.fb_activity_btn_login);
            if (photoGridAdapter != null)
                photoGridAdapter.clear();
            setViewWithoutAlbum();
            // albumArrayAdapter is created only in MyFbAlbumsCallback.onLoad, so it is still null
            // when the user logs out before the albums have come.
            if (albumArrayAdapter != null) {
                albumArrayAdapter.clear();
                // After logout the list holds a single placeholder with id "-1" and the no-albums
                // text.
                albumArrayAdapter.add(new AlbumItem("-1", getString(R.string.fb_activity_no_albums),""));
            }

        } else
            fbUtil.getFbAlbums();
    }

    /**
     * Hides and disables the spinner, stretches the button to full width, hides the progress frame
     * and shows the no-album view.
     */
    private void setViewWithoutAlbum() {
        albumsSpinner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fbBtn.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        fbBtn.setLayoutParams(params);
        albumsSpinner.setEnabled(false);
        setVisibilityProgressBar(View.GONE);
        noAlbumView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses setViewWithoutAlbum, but leaves the progress frame as it is;
     * MyFbPhotoCallback.onLoad hides it once the photos have loaded.
     */
    private void setViewWithAlbum() {
        albumsSpinner.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fbBtn.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        fbBtn.setLayoutParams(params);
        albumsSpinner.setEnabled(true);
        noAlbumView.setVisibility(View.GONE);
    }
}
