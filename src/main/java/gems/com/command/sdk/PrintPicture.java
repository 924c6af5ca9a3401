/*
 * Turns a bitmap into one ESC/POS GS v 0 raster command: an 8-byte header, then one bit per dot,
 * packed row by row.
 */
package gems.com.command.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PrintPicture {
	/**
	 * 将图片转换成ESC/POS光栅位图打印指令 GS v 0
	 * @param bitmap 需要打印的图片
	 * @param nWidth 打印宽度(点)，超出图片右边的点为空白
	 * @param nMode m 0:正常 1:倍宽 2:倍高 3:倍宽倍高
	 * @return 打印数据
	 */
	public static byte[] POS_PrintBMP(Bitmap bitmap, int nWidth, int nMode) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Rounds up to whole bytes, so nWidth 10 gives 2.
		int rowBytes = (nWidth + 7) / 8;
		byte[] data = new byte[8 + rowBytes * h];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = (byte) nMode;
		// Width in bytes and height in dots are written low byte first.
		data[4] = (byte) rowBytes;
		data[5] = (byte) (rowBytes >> 8);
		data[6] = (byte) h;
		data[7] = (byte) (h >> 8);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			// Pixels beyond the image or past rowBytes*8 leave their bits zero.
			for (int x = 0; x < w && x < rowBytes * 8; x++) {
				int c = pixels[y * w + x];
				// A pixel is dark when its mean RGB value is under 128; alpha is ignored.
				if ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3 < 128) {
					// The leftmost dot is the high bit, so x=9 sets 0x40 in the row's second byte.
					data[8 + y * rowBytes + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		return data;
	}
}
