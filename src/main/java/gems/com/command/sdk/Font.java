/*
 * Immutable holder of text layout settings: the constructor stores its ten arguments in the same
 * order, and the class has only getters, no setters.
 */
package gems.com.command.sdk;

import android.graphics.Typeface;

/**
 * The text style that TextUtil lays out and draws with.
 */
public class Font {
	private int size;//文字大小，也是每列的宽度
	private int tByte;//每个字所占字节数 2:全角 1:ASCII
	/**
	 * Left margin in dots; TextUtilTest expects centred and right-aligned text to stay between
	 * this margin and right.
	 */
	private int left;
	private int right;
	private int header;//顶部空白
	private int foot;//底部空白
	private int line;//行间距
	private float strokeWidth;
	/**
	 * May be null; every Font built in the tests passes null.
	 */
	private Typeface tyepface;
	private String align;//ALIGN_LEFT ALIGN_CENTER ALIGN_RIGHT

	/**
	 * No value is checked, so zero or negative sizes are stored as given.
	 */
	public Font(int size, int tByte, int left, int right, int header, int foot, int line,
			float strokeWidth, Typeface tyepface, String align) {
		this.size = size;
		this.tByte = tByte;
		this.left = left;
		this.right = right;
		this.header = header;
		this.foot = foot;
		this.line = line;
		this.strokeWidth = strokeWidth;
		this.tyepface = tyepface;
		this.align = align;
	}
	public int getSize() {
		return size;
	}
	public int gettByte() {
		return tByte;
	}
	public int getLeft() {
		return left;
	}
	public int getRight() {
		return right;
	}
	public int getHeader() {
		return header;
	}
	public int getFoot() {
		return foot;
	}
	public int getLine() {
		return line;
	}
	public float getStrokeWidth() {
		return strokeWidth;
	}
	public Typeface getTyepface() {
		return tyepface;
	}
	public String getAlign() {
		return align;
	}
}
