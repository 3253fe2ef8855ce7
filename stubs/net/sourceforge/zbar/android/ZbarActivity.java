/*
 * Stand-in for the ZBar camera barcode scanner (a camera device, not rebuilt here): a plain screen
 * where the code that the scanner would read is typed. OK returns it as RESULT_OK with the String
 * extra "extra_barcode"; Back cancels.
 */
package net.sourceforge.zbar.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ZbarActivity extends Activity {

	public static final String EXTRA_BARCODE = "extra_barcode";

	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeText = new EditText(this);
		codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeText.setHint("Barcode");
		layout.addView(codeText);
		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_BARCODE, codeText.getText().toString()));
				finish();
			}
		});
		layout.addView(okButton);
		setContentView(layout);
	}
}
