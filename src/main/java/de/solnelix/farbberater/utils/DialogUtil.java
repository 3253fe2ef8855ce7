/*
 * Static helpers that build Android dialogs: a toast, a date picker seeded from a Calendar, alert
 * dialogs with one to three buttons, and progress dialogs. The show methods display their dialog
 * at once, while the create methods return it unshown, so the caller must call show() and later
 * dismiss it. The cancelable progress dialog is built from the plain one and then has cancelling
 * switched back on.
 */
package de.solnelix.farbberater.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import java.util.Calendar;

public class DialogUtil {
	public static final String PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG";
	public static final String TWOBUTTONS_DIALOG_TAG = "TWOBUTTONS_DIALOG";

	public static void showToast(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}

	public static void showDatePickerDialog(Context context, OnDateSetListener listener, Calendar calendar) {
		// Calendar.MONTH is zero-based, as DatePickerDialog also expects, so it is passed
		// unchanged: March gives 2.
		DatePickerDialog tpd = new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		tpd.show();
	}

	public static void showOneButtonsDialog(Context context, String title, String message, String firstButtonTitle,
			OnClickListener firstButtonListener) {
		// Cancelable, so the back button closes the dialog without calling the button listener.
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(true)
				.setPositiveButton(firstButtonTitle, firstButtonListener).create();
		dialog.show();
	}

	public static void showTwoButtonsDialog(Context context, String title, String message, String firstButtonTitle,
			String secondButtonTitle, OnClickListener firstButtonListener, OnClickListener secondButtonListener) {
		// The first button is the positive one and the second is the negative one.
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(true)
				.setPositiveButton(firstButtonTitle, firstButtonListener)
				.setNegativeButton(secondButtonTitle, secondButtonListener).create();
		dialog.show();
	}

	public static void showThreeButtonsDialog(Context context, String title, String message, String firstBtnTitle,
			String secondBtnTitle, String thirdBtnTitle, OnClickListener firstBtnListener,
			OnClickListener secondBtnListener, OnClickListener thirdBtnListener) {
		// The third button goes in the neutral slot, between the positive and negative buttons.
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(true)
				.setPositiveButton(firstBtnTitle, firstBtnListener).setNegativeButton(secondBtnTitle,
					secondBtnListener).setNeutralButton(thirdBtnTitle, thirdBtnListener).create();
		dialog.show();
	}

	public static Dialog createProgressDialog(Context context, int stringId) {
		// The id is resolved through context.getString; an unknown id throws
		// Resources.NotFoundException.
		return createProgressDialog(context, context.getString(stringId));
	}

	public static Dialog createProgressDialog(Context context, String dialogText) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(dialogText);
		// Shows a spinner with no progress value.
		dialog.setIndeterminate(true);
		// The back button cannot close it, so the caller has to dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static Dialog createCancelableProgressDialog(Context context, int stringId,
			OnCancelListener onCancelListener) {
		return createCancelableProgressDialog(context, context.getString(stringId), onCancelListener);
	}

	public static Dialog createCancelableProgressDialog(Context context, String dialogText,
			OnCancelListener onCancelListener) {
		Dialog dialog = createProgressDialog(context, dialogText);
		// Turns back on the cancelling that createProgressDialog switched off.
		dialog.setCancelable(true);
		// With a null listener, cancelling only closes the dialog.
		if (onCancelListener != null) {
			dialog.setOnCancelListener(onCancelListener);
		}
		return dialog;
	}
}
