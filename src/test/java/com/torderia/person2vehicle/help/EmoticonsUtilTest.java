/*
 * Feeds getEmojiText one string that holds a single emoji, the same emoji twice in a row, a flag
 * built from two surrogate pairs, a keycap sequence and a plain digit. It then checks the exact
 * UTF-16 range of each ImageSpan that comes back. A second call with plain text shows that no
 * spans are carried over from the first.
 */
package com.torderia.person2vehicle.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EmoticonsUtil.getEmojiText turns emoji codes in a text into image spans. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonsUtilTest {

	/**
	 * Returns the span's start and end offsets; the asserts join them as "start,end" so a failure
	 * shows both numbers.
	 */
	private static int[] range(Spannable s, ImageSpan span) {
		return new int[]{s.getSpanStart(span), s.getSpanEnd(span)};
	}

	@Test
	public void eachEmojiBecomesOneImageSpanPairsIncluded() {
		Context context = RuntimeEnvironment.getApplication();
		String car = "\uD83D\uDE97", smile = "\uD83D\uDE00", spain = "\uD83C\uDDEA\uD83C\uDDF8", one = "1\u20E3";
		// Offsets in UTF-16 units: "Mi " fills 0–2, so the first pair sits at 3–5. After " y ",
		// the two equal emoji take 8–10 and 10–12, a space sits at 12, the flag's two pairs take
		// 13–17 and the keycap's digit plus its mark take 17–19.
		Spannable text = EmoticonsUtil.getEmojiText(context, "Mi " + car + " y " + smile + smile + " " + spain + one + " 1");
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(5, spans.length);
		// getSpans promises no order, so the spans are sorted by start offset before they are
		// compared by index.
		java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
		assertEquals("3,5", range(text, spans[0])[0] + "," + range(text, spans[0])[1]);
		assertEquals("8,10", range(text, spans[1])[0] + "," + range(text, spans[1])[1]);
		assertEquals("10,12", range(text, spans[2])[0] + "," + range(text, spans[2])[1]);
		assertEquals("13,17", range(text, spans[3])[0] + "," + range(text, spans[3])[1]); // flag: one span over both
		assertEquals("17,19", range(text, spans[4])[0] + "," + range(text, spans[4])[1]); // keycap; the lone 1 has none
		assertNotNull(spans[0].getDrawable());
		// patterns of an earlier text are not kept
		assertEquals(0, EmoticonsUtil.getEmojiText(context, "Sin nada").getSpans(0, 8, ImageSpan.class).length);
	}
}
