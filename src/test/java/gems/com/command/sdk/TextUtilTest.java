/*
 * Robolectric tests that pin down how TextUtil breaks text into rows, sizes and aligns the drawn
 * bitmap, and wraps it in a GS v 0 raster command, plus how PrintPicture packs dots. transferText
 * is called only after FormatText has set the rows. Two tests replace demo.jpg with a directory to
 * check that a failed save still returns a result.
 */
package gems.com.command.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextPaint;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {
	/**
	 * Every Font here is 24 dots with no header, foot or stroke, so only byte width, margins, gap
	 * and alignment vary.
	 */
	private static Font font(int tByte, int left, int right, int line, String align) {
		return new Font(24, tByte, left, right, 0, 0, line, 0, null, align);
	}

	/**
	 * Keeps the first getHeigt() entries, so equality checks see just the counted rows.
	 */
	private static String[] rows(TextUtil util) {
		return Arrays.copyOf(util.getContext(), util.getHeigt());
	}

	/** The first and last column with a dark pixel. */
	private static int[] ink(Bitmap b) {
		// Only the red channel is read; a bitmap with no dark pixel yields {width, -1}.
		int min = b.getWidth(), max = -1;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (Color.red(b.getPixel(x, y)) < 128) {
					min = Math.min(min, x);
					max = Math.max(max, x);
				}
			}
		}
		return new int[] {min, max};
	}

	/**
	 * Bytes 6 and 7 form a little-endian height; masking stops sign extension, so 0x2C,0x01 gives
	 * 300.
	 */
	private static int rasterHeight(byte[] data) {
		return (data[6] & 0xFF) | (data[7] & 0xFF) << 8;
	}

	@Test
	public void formatTextFillsRowsByPaperAndCharacterWidth() throws Exception {
		String text = "0123456789abcdefXYZ\nhi";
		TextUtil util = new TextUtil();
		// At 384 dots and 24 per character, 16 characters fit, so the 19-character line breaks
		// after 'f'.
		util.FormatText(font(2, 0, 0, 0, "ALIGN_LEFT"), text, false);
		assertEquals(384, util.getWIDTH());
		assertArrayEquals(new String[] {"0123456789abcdef", "XYZ", "hi"}, rows(util));
		// true doubles the width to 768, room for 32 characters, so the line stays whole.
		util.FormatText(font(2, 0, 0, 0, "ALIGN_LEFT"), text, true);
		assertEquals(768, util.getWIDTH());
		assertArrayEquals(new String[] {"0123456789abcdefXYZ", "hi"}, rows(util));
		// With tByte 1 the same 19 characters fit in one 384-dot row.
		util.FormatText(font(1, 0, 0, 0, "ALIGN_LEFT"), text, false);
		assertArrayEquals(new String[] {"0123456789abcdefXYZ", "hi"}, rows(util));
		// A line of exactly two rows gives no empty third row.
		util.FormatText(font(2, 0, 0, 0, "ALIGN_LEFT"), "0123456789abcdef0123456789abcdef", false);
		assertArrayEquals(new String[] {"0123456789abcdef", "0123456789abcdef"}, rows(util));
	}

	@Test
	public void transferTextDrawsTheRowsAndSavesTheImage() throws Exception {
		TextUtil util = new TextUtil();
		util.FormatText(font(2, 0, 0, 0, "ALIGN_LEFT"), "Hello\nWorld", false);
		Bitmap b = util.transferText();
		assertEquals(384, b.getWidth());
		assertTrue(ink(b)[1] >= 0);
		File image = new File(Environment.getExternalStorageDirectory(), "demo.jpg");
		// transferText is expected to write its image to demo.jpg under external storage.
		assertTrue(image.length() > 0);
		// A bitmap that can't be saved is still returned.
		assertTrue(image.delete() && image.mkdir());
		assertNotNull(util.transferText());
	}

	@Test
	public void transferTextMakesRoomForTheGapBetweenRows() throws Exception {
		TextUtil util = new TextUtil();
		util.FormatText(font(2, 0, 0, 0, "ALIGN_LEFT"), "one\ntwo\nthree", false);
		int noGap = util.transferText().getHeight();
		util.FormatText(font(2, 0, 0, 12, "ALIGN_LEFT"), "one\ntwo\nthree", false);
		// Each of the three rows adds one 12-dot gap, the last included, so height grows by 36.
		assertEquals(noGap + 3 * 12, util.transferText().getHeight());
	}

	@Test
	public void transferTextAlignsWithinTheMargins() throws Exception {
		TextUtil util = new TextUtil();
		util.FormatText(font(2, 10, 30, 0, "ALIGN_RIGHT"), "Hello", false);
		int right = ink(util.transferText())[1];
		// The text must end between dot 350 and 354: 384 - 30 with 4 dots of slack.
		assertTrue(right + " ends inside the right margin", right <= 384 - 30 && right >= 384 - 30 - 4);
		util.FormatText(font(2, 100, 0, 0, "ALIGN_CENTER"), "Hello", false);
		int[] ink = ink(util.transferText());
		// Centring between a left margin of 100 and the 384-dot edge gives a midpoint of (100 +
		// 384) / 2 = 242.
		assertEquals(242, (ink[0] + ink[1]) / 2.0, 4);
	}

	@Test
	public void printXtext1GivesARasterOfTheText() {
		byte[] data = new TextUtil().printXtext1(font(2, 0, 0, 0, "ALIGN_LEFT"), "Hello", false);
		// Mode 0, then 48 bytes per row (384 / 8), low byte first.
		assertArrayEquals(new byte[] {0x1D, 0x76, 0x30, 0, 48, 0}, Arrays.copyOf(data, 6));
		assertTrue(rasterHeight(data) > 0);
		assertEquals(8 + 48 * rasterHeight(data), data.length);
		// Empty text gives null, not an empty raster.
		assertNull(new TextUtil().printXtext1(font(2, 0, 0, 0, "ALIGN_LEFT"), "", false));
	}

	@Test
	public void drawCanvasWrapsALongFirstColumnIntoAnExtraRow() throws Exception {
		byte[] shortRow = new TextUtil().drawCanvas("Tea->1->2->2.00;", 40, 20, 24, 576);
		byte[] longRow = new TextUtil().drawCanvas(
				"A very long croissant name with almond filling->1->2->2.00;", 40, 20, 24, 576);
		assertNotNull(shortRow);
		// 72 bytes per row is 576 dots divided by 8.
		assertEquals(72, shortRow[4]);
		assertEquals(8 + 72 * rasterHeight(shortRow), shortRow.length);
		// The height above a fixed 20 dots doubles when the first column wraps: a short row of 80
		// means a long row of 140.
		assertEquals(2 * (rasterHeight(shortRow) - 20) + 20, rasterHeight(longRow));
		// Nothing after "<>" leaves the right column empty.
		assertNotNull(new TextUtil().drawCanvas("A very long croissant name with almond filling<>;", 40, 20, 24, 576));
		// Printer bytes that can't be saved as an image are still returned.
		File image = new File(Environment.getExternalStorageDirectory(), "demo.jpg");
		assertTrue(image.delete() && image.mkdir());
		assertNotNull(new TextUtil().drawCanvas("Tea->1->2->2.00;", 40, 20, 24, 576));
	}

	@Test
	public void intelPrintPlacesColumnsByTheCanvasWidth() {
		Bitmap b = Bitmap.createBitmap(384, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		TextPaint paint = new TextPaint();
		paint.setTextSize(24);
		new TextUtil().intelPrint(new Canvas(b), new String[] {"Total<>9.20"}, paint, 40);
		// The right column should end within 4 dots of 374, 10 short of the 384-dot canvas.
		assertEquals(384 - 10, ink(b)[1], 4);
	}

	@Test
	public void posPrintBmpSetsDarkDotsMostSignificantBitFirst() {
		Bitmap b = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		b.setPixel(0, 0, Color.BLACK);
		b.setPixel(9, 1, Color.BLACK);
		// nWidth 16 gives two bytes a row: dot (0,0) is 0x80 in byte 8, dot (9,1) is 0x40 in byte
		// 8 + 2 + 1 = 11.
		assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 0x40},
				Arrays.copyOfRange(PrintPicture.POS_PrintBMP(b, 16, 0), 8, 12));
		// Dots past nWidth are left out.
		assertArrayEquals(new byte[] {1, 0, 2, 0, (byte) 0x80, 0},
				Arrays.copyOfRange(PrintPicture.POS_PrintBMP(b, 8, 0), 4, 10));
	}
}
