/*
 * One page of a six-page intro, showing a background image and a text in Helvetica bold chosen by
 * a position from 0 to 5. onCreate reads the position from the arguments under "position" and maps
 * it to resource ids through setPosition. onCreateView then applies those ids to the image and the
 * text.
 */
package de.solnelix.farbberater.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.utils.FontUtil;

public class IntroFragment extends Fragment {
  
  public static final String POSITION_EXTRA = "position";
  /**
   * Filled by setPosition. When there are no arguments, onCreate leaves these ids alone, so a
   * value set earlier by calling setPosition directly is kept.
   */
  public int backgroundId;
  public int idText;
  
  /**
   * For example, position 2 selects intro_3 and intro_third. A position outside 0 to 5 leaves both
   * ids at 0, so onCreateView would ask for resource 0.
   */
  public void setPosition(int position) {
    switch (position) {
      case 0:
        backgroundId = R.drawable.intro_1;
        idText = R.string.intro_first;
        break;
      case 1:
        backgroundId = R.drawable.intro_2;
        idText = R.string.intro_second;
        break;
      case 2:
        backgroundId = R.drawable.intro_3;
        idText = R.string.intro_third;
        break;
      case 3:
        backgroundId = R.drawable.intro_4;
        idText = R.string.intro_fourth;
        break;
      case 4:
        backgroundId = R.drawable.intro_5;
        idText = R.string.intro_fifth;
        break;
      case 5:
        backgroundId = R.drawable.intro_6;
        idText = R.string.intro_sixth;
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // A missing key gives position 0, the first page.
      int position = args.getInt(POSITION_EXTRA, 0);
      setPosition(position);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    View rootView = inflater.inflate(R.layout.intro_fragment, container, false);

    ImageView imageView = (ImageView) rootView.findViewById(R.id.intro_fragment_imageview);
    imageView.setBackgroundResource(backgroundId);

    TextView textView = (TextView) rootView.findViewById(R.id.intro_fragment_textview);
    textView.setTypeface(FontUtil.get(getActivity(), FontUtil.HELVETICA_BOLD));
    textView.setText(getResources().getString(idText));

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
