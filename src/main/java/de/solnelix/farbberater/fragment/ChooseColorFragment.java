/*
 * Lets the user pick one of six hair shades while the wizard's photo preview is shown, and stores
 * the choice in the hosting WizardActivity's pickedColor field. onCreateView looks up the views,
 * then builds colorInfoList, then attaches the click listeners, and finally restores an earlier
 * pick. Each button's listener calls selectColor with its shade constant. selectColor uses that
 * constant directly as an index into colorInfoList, so the constants and the list order must stay
 * in step.
 */
package de.solnelix.farbberater.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.activities.WizardActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooseColorFragment extends SherlockFragment {

  /**
   * Six sample drawables, numbered 0 to 5 like the shade constants below.
   */
  public static final int RES_ID[] = {
      R.drawable.hair_sample_0,
      R.drawable.hair_sample_1,
      R.drawable.hair_sample_2,
      R.drawable.hair_sample_3,
      R.drawable.hair_sample_4,
      R.drawable.hair_sample_5};

  /**
   * These constants are list indexes into colorInfoList and also the value written to pickedColor,
   * so they must stay 0 to 5 in list order.
   */
  public static final int LIGHT_BLOND = 0;
  public static final int MEDIUM_BLOND = 1;
  public static final int DARK_BLOND = 2;

  public static final int LIGHT_BROWN = 3;
  public static final int MEDIUM_BROWN = 4;
  public static final int DARK_BROWN = 5;

  /**
   * Built by initColorInfo in constant order, so colorInfoList.get(id).colorId equals id for every
   * shade.
   */
  private List<ColorInfo> colorInfoList;

  private ImageView image;
  private TextView colorTextView;
  private ToggleButton lightBlondButton;
  private ToggleButton mediumBlondButton;
  private ToggleButton darkBlondButton;
  private ToggleButton lightBrownButton;
  private ToggleButton mediumBrownButton;
  private ToggleButton darkBrownButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.choose_color_fragment_layout, container, false);

    colorTextView = (TextView) rootView.findViewById(R.id.choose_color_fragment_colorname);
    image = (ImageView) rootView.findViewById(R.id.choose_color_fragment_photo);
    image.setImageBitmap(((WizardActivity) getActivity()).photoPreview);

    lightBlondButton = (ToggleButton) rootView.findViewById(R.id.choose_color_fragment_light_blond_button);
    mediumBlondButton = (ToggleButton) rootView.findViewById(R.id.choose_color_fragment_medium_blond_button);
    darkBlondButton = (ToggleButton) rootView.findViewById(R.id.choose_color_fragment_dark_blond_button);
    lightBrownButton = (ToggleButton) rootView.findViewById(R.id.choose_color_fragment_light_brown_button);
    mediumBrownButton = (ToggleButton) rootView.findViewById(R.id.choose_color_fragment_medium_brown_button);
    darkBrownButton = (ToggleButton) rootView.findViewById(R.id.choose_color_fragment_dark_brown_button);

    // initColorInfo has to come after the findViewById calls, because each ColorInfo keeps a
    // reference to its button; called earlier, every stored button would be null.
    initColorInfo();
    initListeners();

    // A negative value skips the restore. Otherwise, for example, 4 re-checks the medium brown
    // button and shows its name when the view is created again.
    int pickedColor = ((WizardActivity) getActivity()).pickedColor;
    if (pickedColor >= 0) {
      selectColor(pickedColor);
    }

    return rootView;
  }

  private void initListeners() {

    lightBlondButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectColor(LIGHT_BLOND);
      }
    });

    mediumBlondButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectColor(MEDIUM_BLOND);
      }
    });

    darkBlondButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectColor(DARK_BLOND);
      }
    });

    lightBrownButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectColor(LIGHT_BROWN);
      }
    });

    mediumBrownButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectColor(MEDIUM_BROWN);
      }
    });

    darkBrownButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectColor(DARK_BROWN);
      }
    });
  }

  private void initColorInfo() {
    colorInfoList = new ArrayList<>();
    colorInfoList.add(new ColorInfo(LIGHT_BLOND, R.string.light_blond, lightBlondButton));
    colorInfoList.add(new ColorInfo(MEDIUM_BLOND, R.string.medium_blond, mediumBlondButton));
    colorInfoList.add(new ColorInfo(DARK_BLOND, R.string.dark_blond, darkBlondButton));
    colorInfoList.add(new ColorInfo(LIGHT_BROWN, R.string.light_brown, lightBrownButton));
    colorInfoList.add(new ColorInfo(MEDIUM_BROWN, R.string.medium_brown, mediumBrownButton));
    colorInfoList.add(new ColorInfo(DARK_BROWN, R.string.dark_brown, darkBrownButton));
  }

  /**
   * Writes the shade into the activity, shows its name from the string resource and updates the
   * buttons. An id outside 0 to 5 makes colorInfoList.get throw IndexOutOfBoundsException.
   */
  private void selectColor(int id) {
    ((WizardActivity) getActivity()).pickedColor = colorInfoList.get(id).colorId;
    colorTextView.setText(colorInfoList.get(id).descriptionResId);
    toggleColorButton(id);
  }

  /**
   * Every other button is unchecked and the chosen one is then checked. A ToggleButton that is
   * already checked switches itself off when clicked, so the final setChecked(true) keeps exactly
   * one shade checked.
   */
  private void toggleColorButton(int id) {
    for (int i = 0; i < colorInfoList.size(); i++) {
      if (i != id) {
        colorInfoList.get(i).button.setChecked(false);
      }
    }
    colorInfoList.get(id).button.setChecked(true);
  }

  /**
   * Links a shade index to its name resource and its toggle button, so selectColor and
   * toggleColorButton can work by index alone.
   */
  public class ColorInfo {
    public int colorId;
    public int descriptionResId;
    public ToggleButton button;

    public ColorInfo(int colorId, int descriptionResId, ToggleButton button) {
      this.colorId = colorId;
      this.descriptionResId = descriptionResId;
      this.button = button;
    }
  }
}
