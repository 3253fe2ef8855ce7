/*
 * Writes the invented data assets brands_list_0 .. brands_list_5, barcodes and brand_assistant
 * into src/main/assets with the app's own data classes. Run from the project root after a build:
 *   java -cp target/classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar tools/MakeAssets.java
 */

import de.solnelix.farbberater.data.AnswerData;
import de.solnelix.farbberater.data.BrandData;
import de.solnelix.farbberater.data.ColorData;
import de.solnelix.farbberater.data.QuestionData;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MakeAssets {

	// "blonde" first; the order of the other eleven is the order of utils/BrandRes
	static final String[] BRANDS = { "blonde", "brillance", "brillance_creme", "color_ultimate",
			"country_colors", "diadem", "live", "million_color", "perfect_mousse", "poly_creme",
			"poly_toenung", "sensual_colors" };

	// code, title, colour, lightest and darkest hair tone (0 light blond .. 5 dark brown) it is offered for
	static final Object[][] SHADES = {
			{ "900", "Hellblond", 0xFFE8C882, 0, 3 },
			{ "660", "Kupferrot", 0xFFB4462A, 0, 5 },
			{ "300", "Dunkelbraun", 0xFF4A2C1C, 2, 5 } };
	static final Object[][] BLONDE_SHADES = {
			{ "1000", "Platinblond", 0xFFF2E6C8, 0, 3 },
			{ "920", "Goldblond", 0xFFE0B060, 0, 3 } };
	// offered for brown tones only, so this brand is left out for the blond ones
	static final Object[][] SENSUAL_SHADES = {
			{ "550", "Mahagoni", 0xFF6E2430, 3, 5 },
			{ "400", "Mittelbraun", 0xFF6A4430, 3, 5 } };

	public static void main(String[] args) throws Exception {
		for (int tone = 0; tone < 6; tone++) {
			ArrayList<BrandData> brands = new ArrayList<BrandData>();
			for (int b = 0; b < BRANDS.length; b++) {
				String key = BRANDS[b];
				Object[][] shades = key.equals("blonde") ? BLONDE_SHADES
						: key.equals("sensual_colors") ? SENSUAL_SHADES : SHADES;
				ArrayList<ColorData> list = new ArrayList<ColorData>();
				for (Object[] s : shades) {
					boolean offered = tone >= (Integer) s[3] && tone <= (Integer) s[4];
					// each brand's shades differ a little in red
					int colour = (Integer) s[2] - (b << 18);
					list.add(new ColorData((String) s[0], (String) s[1], offered ? colour : 0, key));
				}
				brands.add(new BrandData(key, list));
			}
			write("brands_list_" + tone, brands);
		}

		HashMap<String, HashMap<String, String>> barcodes = new HashMap<String, HashMap<String, String>>();
		barcode(barcodes, "4000000000016", "diadem", "660");
		barcode(barcodes, "4000000000023", "brillance", "900");
		barcode(barcodes, "4000000000030", "blonde", "920");
		barcode(barcodes, "4000000000047", "live", "300");
		// a shade this brand does not have
		barcode(barcodes, "4000000000054", "poly_creme", "999");
		write("barcodes", barcodes);

		ArrayList<QuestionData> questions = new ArrayList<QuestionData>();
		questions.add(question("Was möchten Sie mit Ihrer Farbe erreichen?",
				next("Graue Haare abdecken", 1), next("Neue Farbe ausprobieren", 2)));
		questions.add(question("Wie lange soll die Farbe halten?",
				brand("Dauerhaft", "diadem"), brand("Einige Wochen", "live")));
		questions.add(question("Welche Richtung gefällt Ihnen?",
				brand("Heller, blonder", "blonde"), brand("Intensiv und glänzend", "brillance"),
				brand("Sanft und dunkel", "sensual_colors")));
		write("brand_assistant", questions);
	}

	static void barcode(HashMap<String, HashMap<String, String>> map, String code, String brand, String shade) {
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("Brand", brand);
		entry.put("Shade", shade);
		map.put(code, entry);
	}

	static QuestionData question(String title, AnswerData... answers) {
		QuestionData q = new QuestionData(title);
		for (AnswerData a : answers) {
			q.getAnswersList().add(a);
		}
		return q;
	}

	static AnswerData next(String text, int target) {
		AnswerData a = new AnswerData();
		a.setAnswerString(text);
		a.setTarget(target);
		return a;
	}

	static AnswerData brand(String text, String key) {
		AnswerData a = new AnswerData();
		a.setAnswerString(text);
		a.setBrand(true);
		a.setNewBrands(key);
		return a;
	}

	static void write(String name, Object data) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("src/main/assets/" + name));
		out.writeObject(data);
		out.close();
	}
}
