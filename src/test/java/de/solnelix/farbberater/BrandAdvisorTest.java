/*
 * Robolectric tests of the colour screen's barcode button and its brand advisor, reusing
 * ApplyColorActivityTest's helpers. Each started activity is built on its own from the intent its
 * starter recorded, so results are carried back by hand through returnResult. The tests cover a
 * known barcode, unknown or unfitting barcodes, a recommendation that switches the brand, and a
 * recommendation for a brand the colour screen left out. The messages are compared as whole German
 * strings.
 */
package de.solnelix.farbberater;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.solnelix.farbberater.activities.ApplyColorActivity;
import de.solnelix.farbberater.activities.BrandAssistantActivity;
import de.solnelix.farbberater.activities.RecommendationActivity;

import net.sourceforge.zbar.android.ZbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import static de.solnelix.farbberater.ApplyColorActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrandAdvisorTest {

    private static String dialogMessage() {
        // Reads the message of the most recent AlertDialog; each later dialog replaces what this
        // returns.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Delivers the finished activity's result to the one that started it. */
    private static void returnResult(Activity from, Activity to, IntentForResult started) {
        // Passes the original request intent so the receiver matches it to its request code; the
        // result code and data are whatever the finished activity set.
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void scannedBarcodeShowsItsBrandAndShade() throws Exception {
        ApplyColorActivity a = open();
        a.findViewById(R.id.apply_color_activity_barcode_button).performClick();
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // The scanner is built from exactly the intent the barcode button started for a result.
        ZbarActivity scanner = Robolectric.buildActivity(ZbarActivity.class, scan.intent).setup().get();
        // The scanner's content is a form whose first child is the code field and whose second
        // child submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("4000000000016");
        form.getChildAt(1).performClick();
        // Handing the scanner's result back moves the colour screen to the brand and shade the
        // code belongs to.
        returnResult(scanner, a, scan);

        assertEquals("660 Kupferrot", label(a));
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals(R.drawable.diadem_logo, topLogo(a));
        // Null means no AlertDialog was shown at any point in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unknownBarcodeAndShadeTheBrandLacksGiveTheirOwnDialogs() throws Exception {
        ApplyColorActivity a = open();
        a.findViewById(R.id.apply_color_activity_barcode_button).performClick();
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();

        // A hand-made result intent with an extra_barcode skips the scanner; the same request
        // intent can be delivered again and again.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("extra_barcode", "123"));
        assertEquals("Zum Barcode 123 wurde keine Marke gefunden.", dialogMessage());
        // live's 300 is not offered for medium blond; poly_creme has no 999 at all
        for (String code : new String[] {"4000000000047", "4000000000054"}) {
            // Each delivery replaces the latest dialog, so every message is checked right after
            // its own delivery.
            shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("extra_barcode", code));
            assertEquals("Die Nuance zum Barcode " + code + " passt nicht zu deiner Haarfarbe.", dialogMessage());
        }
        // Rejected codes leave the colour screen on its first shade.
        assertEquals("900 Hellblond", label(a));
    }

    @Test
    public void advisorRecommendsABrandAndTheColourScreenSwitchesToIt() throws Exception {
        ApplyColorActivity a = open();
        // Starting on page 1 shows that applying a recommendation resets the pager to page 0.
        pager(a).setCurrentItem(1);
        a.findViewById(R.id.apply_color_activity_advisor_button).performClick();
        IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        BrandAssistantActivity advisor = Robolectric.buildActivity(BrandAssistantActivity.class, asked.intent).setup().get();
        TextView question = (TextView) advisor.findViewById(R.id.brand_assistant_quastion);
        ListView answers = (ListView) advisor.findViewById(R.id.brand_assistant_list_answer);

        // Answering and then pressing back must bring back the first question, so back steps
        // through the questions instead of leaving.
        shadowOf(answers).performItemClick(1);
        assertEquals("Welche Richtung gefällt Ihnen?", question.getText().toString());
        advisor.onBackPressed();
        assertEquals("Was möchten Sie mit Ihrer Farbe erreichen?", question.getText().toString());
        shadowOf(answers).performItemClick(0);
        // After answer 0 the next question offers two answers, and answer 1 leads to the live
        // recommendation.
        assertEquals(2, answers.getCount());
        shadowOf(answers).performItemClick(1);

        IntentForResult recommended = shadowOf(advisor).getNextStartedActivityForResult();
        RecommendationActivity r = Robolectric.buildActivity(RecommendationActivity.class, recommended.intent).setup().get();
        assertEquals(R.drawable.ic_live, res(((ImageView) r.findViewById(R.id.recommendation_image)).getDrawable()));
        assertEquals(R.drawable.live_logo, res(((ImageView) r.findViewById(R.id.recommendation_logo)).getDrawable()));
        assertEquals(r.getString(R.string.recommendation_live_text),
                ((TextView) r.findViewById(R.id.recommendation_text)).getText().toString());

        // Apply sets a result that the advisor passes on before finishing, and the colour screen
        // then switches to live at its first shade.
        r.findViewById(R.id.recommendation_apply_button).performClick();
        returnResult(r, advisor, recommended);
        assertTrue(advisor.isFinishing());
        returnResult(advisor, a, asked);
        assertEquals(R.drawable.live_logo, topLogo(a));
        assertEquals(0, pager(a).getCurrentItem());
        assertEquals("900 Hellblond", label(a));
    }

    @Test
    public void brandNotInTheListGivesADialogAndBackReturnsToTheQuestion() throws Exception {
        ApplyColorActivity a = open();
        a.findViewById(R.id.apply_color_activity_advisor_button).performClick();
        BrandAssistantActivity advisor = Robolectric.buildActivity(BrandAssistantActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView answers = (ListView) advisor.findViewById(R.id.brand_assistant_list_answer);
        // Answer 1 and then answer 2 recommend a brand that is missing from the colour screen's
        // list.
        shadowOf(answers).performItemClick(1);
        // sensual_colors offers nothing for medium blond, so the colour screen left it out
        shadowOf(answers).performItemClick(2);
        IntentForResult recommended = shadowOf(advisor).getNextStartedActivityForResult();
        RecommendationActivity r = Robolectric.buildActivity(RecommendationActivity.class, recommended.intent).setup().get();

        r.findViewById(R.id.recommendation_apply_button).performClick();
        // For such a brand, apply shows the not-compatible dialog and the recommendation stays
        // open.
        assertEquals(r.getString(R.string.apply_color_activity_color_not_compatible_advisor), dialogMessage());
        assertFalse(r.isFinishing());

        // Leaving the recommendation with back, without applying, keeps the advisor open on its
        // second question.
        r.onBackPressed();
        returnResult(r, advisor, recommended);
        assertFalse(advisor.isFinishing());
        assertEquals("Welche Richtung gefällt Ihnen?",
                ((TextView) advisor.findViewById(R.id.brand_assistant_quastion)).getText().toString());
        // The first back returns to the first question; only the second one finishes the advisor.
        advisor.onBackPressed();
        advisor.onBackPressed();
        assertTrue(advisor.isFinishing());
    }
}
