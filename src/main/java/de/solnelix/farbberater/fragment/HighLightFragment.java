/*
 * Lets the user paint or erase a mask over the photo on a DrawSurfaceView, using three brush sizes
 * and three modes: highlight, erase and zoom. onStart resets the buttons to highlight mode with
 * the current brush size. It then passes the activity's saved zoom, angle, offset, photo and mask
 * to the surface. The listeners keep the three mode buttons exclusive, and they enable the brush
 * buttons only in highlight and erase modes. checkIsEmpty and getMaskPreview pass calls straight
 * through to the surface.
 */
package de.solnelix.farbberater.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.activities.WizardActivity;
import de.solnelix.farbberater.surface.DrawSurfaceView;
import de.solnelix.farbberater.utils.FontUtil;

public class HighLightFragment extends SherlockFragment {
  public DrawSurfaceView drawSurfaceView;

  private ToggleButton minBrushButton;
  private ToggleButton mediumBrushButton;
  private ToggleButton maxBrushButton;
  private ToggleButton highlightButton;
  private ToggleButton eraseButton;
  private ToggleButton zoomButton;

  /**
   * Brush choice: 1 is minimum, 2 is medium and 3 is maximum. It starts at medium. Because it
   * lives in the field, the choice survives onStart and switching modes.
   */
  private int currentPaint = 2;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.highlight_fragment_layout, container, false);
    drawSurfaceView = (DrawSurfaceView) root.findViewById(R.id.highlight_fragment_draw_surface);

    minBrushButton = (ToggleButton) root.findViewById(R.id.highlight_fragment_min_brush_button);
    mediumBrushButton = (ToggleButton) root.findViewById(R.id.highlight_fragment_medium_brush_button);
    maxBrushButton = (ToggleButton) root.findViewById(R.id.highlight_fragment_max_brush_button);

    highlightButton = (ToggleButton) root.findViewById(R.id.highlight_fragment_highlight_button);
    highlightButton.setTypeface(FontUtil.get(getActivity(), FontUtil.ROBOTO));
    eraseButton = (ToggleButton) root.findViewById(R.id.highlight_fragment_erase_button);
    eraseButton.setTypeface(FontUtil.get(getActivity(), FontUtil.ROBOTO));
    zoomButton = (ToggleButton) root.findViewById(R.id.highlight_fragment_zoom_button);
    zoomButton.setTypeface(FontUtil.get(getActivity(), FontUtil.ROBOTO));

    initListeners();
    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
    // These calls only set up the buttons, leaving all three brush buttons enabled with just the
    // current one checked, and highlight checked. No mode or brush size is sent to the surface
    // here.
    disableCheckPaintsButtons();
    setCheckPaintsButtons();
    disableCheckTypeButtons();
    highlightButton.setChecked(true);
    // These values come from WizardActivity fields that TouchFragment.saveBitmapFromGl writes when
    // that fragment is destroyed.
    drawSurfaceView.setZoom(((WizardActivity) getActivity()).stateZoom);
    drawSurfaceView.setAngle(((WizardActivity) getActivity()).stateAngle);
    drawSurfaceView.setPosition(((WizardActivity) getActivity()).stateDx, ((WizardActivity) getActivity()).stateDy);
    drawSurfaceView.setSurface(((WizardActivity) getActivity()).photo, ((WizardActivity) getActivity()).mask);
  }

  private void initListeners() {

    // Each brush listener follows the same order. It disables the brush buttons, stores the new
    // choice, and re-enables them with only that choice checked. Only then does it pass the
    // matching size to the surface.
    minBrushButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        disableCheckPaintsButtons();
        currentPaint = 1;
        setCheckPaintsButtons();
        drawSurfaceView.setBrushSize(DrawSurfaceView.BRUSH_SIZE_MINIMUM, true);
      }
    });

    mediumBrushButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        disableCheckPaintsButtons();
        currentPaint = 2;
        setCheckPaintsButtons();
        drawSurfaceView.setBrushSize(DrawSurfaceView.BRUSH_SIZE_MEDIUM, true);
      }
    });

    maxBrushButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        disableCheckPaintsButtons();
        currentPaint = 3;
        setCheckPaintsButtons();
        drawSurfaceView.setBrushSize(DrawSurfaceView.BRUSH_SIZE_MAXIMUM, true);
      }
    });

    highlightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        disableCheckTypeButtons();
        highlightButton.setChecked(true);
        // Calling setCheckPaintsButtons here re-enables the brush buttons, which a previous zoom
        // click left disabled.
        setCheckPaintsButtons();
        drawSurfaceView.setMode(DrawSurfaceView.PAINT_MODE_DRAW);
        drawSurfaceView.setDrawPaint();
      }
    });

    eraseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        disableCheckTypeButtons();
        eraseButton.setChecked(true);
        setCheckPaintsButtons();
        drawSurfaceView.setMode(DrawSurfaceView.PAINT_MODE_ERASE);
        drawSurfaceView.setErasePaint();
      }
    });

    zoomButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // In zoom mode the brush buttons are disabled and all shown as checked. currentPaint is
        // left unchanged, so going back to highlight or erase restores the earlier brush size.
        disableCheckTypeButtons();
        disableCheckPaintsButtons();
        zoomButton.setChecked(true);
        drawSurfaceView.setMode(DrawSurfaceView.PAINT_MODE_ZOOM);
      }
    });
  }

  /**
   * With currentPaint set to 3, for example, only the maximum brush button ends up checked.
   */
  private void setCheckPaintsButtons() {
    minBrushButton.setEnabled(true);
    mediumBrushButton.setEnabled(true);
    maxBrushButton.setEnabled(true);
    minBrushButton.setChecked(currentPaint == 1);
    mediumBrushButton.setChecked(currentPaint == 2);
    maxBrushButton.setChecked(currentPaint == 3);
  }

  /**
   * Leaves all three brush buttons disabled and all checked. setCheckPaintsButtons undoes both.
   */
  private void disableCheckPaintsButtons() {
    minBrushButton.setEnabled(false);
    mediumBrushButton.setEnabled(false);
    maxBrushButton.setEnabled(false);
    minBrushButton.setChecked(true);
    mediumBrushButton.setChecked(true);
    maxBrushButton.setChecked(true);
  }

  /**
   * Clears all three mode buttons. Each caller then checks the one it needs.
   */
  private void disableCheckTypeButtons() {
    zoomButton.setChecked(false);
    eraseButton.setChecked(false);
    highlightButton.setChecked(false);
  }

  public boolean checkIsEmpty() {
    return drawSurfaceView.checkIsEmpty();
  }
  
  /**
   * The zoom and offset values go to the surface unchanged.
   */
  public Bitmap getMaskPreview (float zoom, float dx, float dy){
    return drawSurfaceView.getMaskPreview (zoom,dx,dy);
  }
}
