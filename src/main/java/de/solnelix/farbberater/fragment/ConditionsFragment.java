/*
 * Shows one legal text, the imprint, terms or privacy page, as an HTML asset in a WebView under a
 * title in Roboto. The position comes from the arguments bundle. onCreate maps it to an asset URL
 * and a title string, and onCreateView then loads both. A position other than 1 to 3 matches no
 * case, so textPath and title stay null.
 */
package de.solnelix.farbberater.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.utils.FontUtil;

public class ConditionsFragment extends Fragment {

  /**
   * InformationFragment sends these values through ConditionsActivity. The default position of 0
   * matches none of them.
   */
  public static final int FRAGMENT_IMPRINT = 1;
  public static final int FRAGMENT_TERMS = 2;
  public static final int FRAGMENT_PRIVACY = 3;

  private static final String PATH = "file:///android_asset/";
  private static final String ARG_POSITION = "position";

  private String textPath;
  private String title;
  private int position = 0;
  
  /**
   * The system rebuilds the fragment with this constructor; onCreate then takes the position from
   * the arguments that the other constructor set.
   */
  public ConditionsFragment(){}

  /**
   * The position goes into the arguments bundle as well as the field, because onCreate overwrites
   * the field from the arguments.
   */
  public ConditionsFragment(int position) {
     this.position = position;
     Bundle arguments = new Bundle();
     arguments.putInt(ARG_POSITION, position);
     setArguments(arguments);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      position = getArguments().getInt(ARG_POSITION);
    }
    switch (position) {
    case FRAGMENT_IMPRINT:
      textPath = PATH + "conditions_imprint.html";
      title = getResources().getString(R.string.conditions_impressum_title);
      break;
    case FRAGMENT_TERMS:
      textPath = PATH + "conditions_terms.html";
      title = getResources().getString(R.string.conditions_nutzung_title);      
      break;
    case FRAGMENT_PRIVACY:
      textPath = PATH + "conditions_privacy.html";
      title = getResources().getString(R.string.conditions_datenschutz_title);      
      break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.conditional_fragment, container, false);
    WebView webView = (WebView) rootView.findViewById(R.id.conditional_fragment_webview);
    TextView titleView = (TextView) rootView.findViewById(R.id.conditional_fragment_title);
    titleView.setTypeface(FontUtil.get(getActivity(), FontUtil.ROBOTO));
    titleView.setText(title);

    // transparent background on webview
    webView.setBackgroundColor(0x00000000);

    // The page is loaded from a file URL under the asset path, and scripts in it are allowed to
    // run.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAllowFileAccess(true);

    // load text from assets
    webView.setInitialScale(250);
    webView.loadUrl(textPath);

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
