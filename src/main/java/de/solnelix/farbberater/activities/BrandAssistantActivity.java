/*
 * Guides the user through a tree of questions loaded from the serialized asset "brand_assistant"
 * until an answer names a brand. An answer either points to another question by its index in the
 * loaded list or carries a list of brands. A brand answer opens RecommendationActivity with that
 * brand and the brands list received from the caller. backStack records the visited question
 * indexes so that Back steps to the previous question. The recommendation's result is passed back
 * to this activity's caller as EXTRA_BRAND, and EXTRA_NEED_CLOSE_FLAG decides whether the
 * assistant closes.
 */
package de.solnelix.farbberater.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.adapters.AnswerAdapter;
import de.solnelix.farbberater.data.AnswerData;
import de.solnelix.farbberater.data.QuestionData;
import de.solnelix.farbberater.utils.FontUtil;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class BrandAssistantActivity extends SherlockActivity {

	private ListView answersListView;
	private TextView questionText;
	private ArrayList<QuestionData> questions;
	private ArrayList<AnswerData> answersList;
	private ArrayAdapter<AnswerData> answerAdapter;
	/**
	 * Holds question indexes starting with 0; the last element is the question currently on
	 * screen.
	 */
	private LinkedList<Integer> backStack = new LinkedList<Integer>();

	public static final String EXTRA_SELECTED_BRAND = "EXTRA_SELECTED_BRAND";
	private String selectedBrand;
	private ArrayList<String> brandsList;

	public static final String EXTRA_NEED_CLOSE_FLAG = "EXTRA_NEED_CLOSE_FLAG";
	/**
	 * Passed as the request code to startActivityForResult and matched in onActivityResult.
	 */
	public static final int RESULT_CODE_RECOMMENDATION = 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The action bar is configured before super.onCreate.
		getSupportActionBar().setIcon(R.drawable.ab_logo);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_bg));
		getSherlock().getActionBar().setHomeButtonEnabled(true);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.brands_assistant_activity);

		// Not used here except to pass it on to RecommendationActivity.
		this.brandsList = getIntent().getStringArrayListExtra(ApplyColorActivity.EXTRA_BRANDS_LIST);

		initView();
		initFirstQuestion();
		initListener();

	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	private void initListener() {
		answersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int pos, final long arg3) {
				final AnswerData currentAnswer = answerAdapter.getItem(pos);
				if (currentAnswer.isBrand()) {
					// Only the first brand in the answer's list is used.
					selectedBrand = currentAnswer.getBrandsList().get(0);
					final Intent intent = new Intent(BrandAssistantActivity.this, RecommendationActivity.class);
					intent.putExtra(RecommendationActivity.EXTRA_BRAND, selectedBrand);
					intent.putStringArrayListExtra(ApplyColorActivity.EXTRA_BRANDS_LIST, brandsList);
					startActivityForResult(intent, RESULT_CODE_RECOMMENDATION);
				} else {
					// Shows the target question, then pushes its index so that Back can return to
					// the current one.
					showAnswer(currentAnswer.getTarget());
					backStack.add(currentAnswer.getTarget());
				}
			}
		});

	}

	private void initView() {
		questionText = (TextView) this.findViewById(R.id.brand_assistant_quastion);
		questionText.setTypeface(FontUtil.get(this, FontUtil.ROBOTO_MEDIUM));
		answersListView = (ListView) findViewById(R.id.brand_assistant_list_answer);
	}

	@SuppressWarnings("unchecked")
	private void initFirstQuestion() {
		// The asset holds a serialized ArrayList of QuestionData. Index 0 is the first question,
		// and every answer target indexes into this list.
		questions = (ArrayList<QuestionData>) deserialize("brand_assistant");
		answersList = new ArrayList<AnswerData>();
		answersList.addAll(questions.get(0).getAnswersList());
		// The adapter shares answersList, so showAnswer replaces its contents in place and
		// notifies the adapter instead of creating a new one.
		answerAdapter = new AnswerAdapter(this, answersList);
		answersListView.setAdapter(answerAdapter);
		questionText.setText(questions.get(0).getTitle());
		backStack.add(0);
	}

	/**
	 * Reads a single Java-serialized object from the named asset; any exception is printed and
	 * null is returned.
	 */
	public Object deserialize(final String filename) {
		Object deserializedObject = null;
		try {
			final ObjectInputStream in = new ObjectInputStream(getResources().getAssets().open(filename));
			deserializedObject = in.readObject();
			in.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return deserializedObject;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		switch (requestCode) {
		case RESULT_CODE_RECOMMENDATION:
			if (resultCode == RESULT_OK) {
				final Bundle bundle = data.getExtras();
				// With no extras the assistant closes without setting a result; with extras, a
				// missing flag also means close.
				boolean needClose = true;
				String selectedBrand = "";
				if (bundle != null) {
					needClose = bundle.getBoolean(BrandAssistantActivity.EXTRA_NEED_CLOSE_FLAG, true);
					selectedBrand = bundle.getString(BrandAssistantActivity.EXTRA_SELECTED_BRAND);
				}
				// A result is only set for a non-empty brand; otherwise the caller receives
				// whatever result was set earlier, or the platform default RESULT_CANCELED.
				if (!TextUtils.isEmpty(selectedBrand)) {
					final Intent intent = new Intent();
					intent.putExtra(ApplyColorActivity.EXTRA_BRAND, selectedBrand);
					setResult(RESULT_OK, intent);
				}
				if (needClose) {
					finish();
				}
				break;
			}
			// a cancelled recommendation closes the assistant as well
		default:
			finish();
			break;
		}
	}

	/**
	 * -1 means no question, and the current list and title stay unchanged.
	 */
	private void showAnswer(final Integer target) {
		if (target != -1) {
			answersList.clear();
			answersList.addAll(questions.get(target).getAnswersList());
			questionText.setText(questions.get(target).getTitle());
			answerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// For example, with a stack of [0, 3, 5], Back removes 5 and shows question 3; with only
		// [0] left, Back closes the assistant.
		if (backStack.size() > 1) {
			backStack.removeLast();
			showAnswer(backStack.getLast());
		} else {
			finish();
		}
	}
}
