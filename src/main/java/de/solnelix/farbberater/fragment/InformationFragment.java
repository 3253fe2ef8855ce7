/*
 * Shows an information screen with a title and three buttons in Roboto. Each button opens
 * ConditionsActivity with a ConditionsFragment constant: imprint is 1, terms is 2 and privacy is
 * 3. initListeners runs only after the buttons have been looked up, because it uses the button
 * fields, which are null before that.
 */
package de.solnelix.farbberater.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.activities.ConditionsActivity;
import de.solnelix.farbberater.utils.FontUtil;

public class InformationFragment extends Fragment {

  private Button imprint;
  private Button terms;
  private Button privacy;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.information_fragment, container, false);

    TextView titleView = (TextView) rootView.findViewById(R.id.information_fragment_title);
    titleView.setTypeface(FontUtil.get(getActivity(), FontUtil.ROBOTO));
    imprint = (Button) rootView.findViewById(R.id.information_fragment_imprint);
    imprint.setTypeface(FontUtil.get(getActivity(), FontUtil.ROBOTO));
    terms = (Button) rootView.findViewById(R.id.information_fragment_terms);
    terms.setTypeface(FontUtil.get(getActivity(), FontUtil.ROBOTO));
    privacy = (Button) rootView.findViewById(R.id.information_fragment_privacy);
    privacy.setTypeface(FontUtil.get(getActivity(), FontUtil.ROBOTO));

    initListeners();
    return rootView;
  }

  /**
   * The constant passed here decides which HTML asset and title ConditionsFragment shows.
   * getActivity() is the context used to start the new activity.
   */
  private void initListeners() {
    imprint.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ConditionsActivity.startActivity(getActivity(), ConditionsFragment.FRAGMENT_IMPRINT);
      }
    });
    
    terms.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ConditionsActivity.startActivity(getActivity(), ConditionsFragment.FRAGMENT_TERMS);
      }
    });
    
    privacy.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ConditionsActivity.startActivity(getActivity(), ConditionsFragment.FRAGMENT_PRIVACY);
      }
    });
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
