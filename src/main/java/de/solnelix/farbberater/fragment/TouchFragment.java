/*
 * Hosts a TouchSurfaceView for placing the photo. When the view is created, it loads zoom, angle,
 * texture and mask from WizardActivity. When the fragment is destroyed, it writes the surface's
 * offset, zoom and angle back and sets startSettingsIsSet, so the next visit restores the
 * position. HighLightFragment reads the same fields in its onStart. If no mask exists yet, an
 * empty ARGB_8888 bitmap the size of the photo is created at that point.
 */
package de.solnelix.farbberater.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.activities.WizardActivity;
import de.solnelix.farbberater.surface.TouchSurfaceView;

public class TouchFragment extends SherlockFragment {

  public TouchSurfaceView touchSurfaceView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.touch_fragment_layout, container, false);
    touchSurfaceView = (TouchSurfaceView) root.findViewById(R.id.touch_fragment_glsurface);
    touchSurfaceView.requestFocus();
    touchSurfaceView.setFocusableInTouchMode(true);

    WizardActivity wizActivity = (WizardActivity) getActivity();
    touchSurfaceView.setZoom(wizActivity.stateZoom);
    touchSurfaceView.setAngle(wizActivity.stateAngle);
    // The saved angle is passed twice, once to setAngle and once to setStateAngle.
    touchSurfaceView.setStateAngle(wizActivity.stateAngle);
    touchSurfaceView.setTexture(wizActivity.photo);
    touchSurfaceView.setMask(wizActivity.mask);
    // The position is restored once it is set: by saveBitmapFromGl, or for a saved entry. On a new
    // photo's first visit, the surface keeps its own starting position.
    if (wizActivity.startSettingsIsSet)
      touchSurfaceView.setPosition(wizActivity.stateDx, wizActivity.stateDy);

    return root;
  }

  @Override
  public void onDestroy() {
    // This runs before super.onDestroy, while the fragment is still attached, so getActivity()
    // still returns the wizard.
    saveBitmapFromGl();
    super.onDestroy();
  }

  public Bitmap getTexturePreview() {
    return touchSurfaceView.getTexturePreview();
  }

  private void saveBitmapFromGl() {
    WizardActivity wizActivity = (WizardActivity) getActivity();
    wizActivity.stateDx = touchSurfaceView.getDx();
    wizActivity.stateDy = touchSurfaceView.getDy();
    wizActivity.stateZoom = touchSurfaceView.getZoom();
    wizActivity.stateAngle = touchSurfaceView.getAngle();
    wizActivity.startSettingsIsSet = true;
    // The mask is created only once and never replaced after that. For example, an 800 by 600
    // photo gets an 800 by 600 mask with every pixel transparent.
    if (wizActivity.mask == null)
      wizActivity.mask = Bitmap.createBitmap(wizActivity.photo.getWidth(), wizActivity.photo.getHeight(),
                                             Bitmap.Config.ARGB_8888);
  }
}
