/*
 * Renders text as a white bitmap with black glyphs and turns it into printer data through
 * PrintPicture.POS_PrintBMP, by two separate paths. In the first path, FormatText then
 * transferText (bundled in printXtext1), each newline-separated line is wrapped at a character
 * count derived from the Font and the paper width, and the rows are drawn with one alignment. In
 * the second path, drawCanvas takes ';'-separated rows with inline markers ('->', '<>', '@_C',
 * '@_L', '@__B'), getOptimizeArray re-wraps over-wide first fields, and intelPrint lays the fields
 * out in fixed pixel columns. Both paths also write the bitmap as a PNG to demo.jpg in external
 * storage.
 */
package gems.com.command.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextUtil {
    /**
     * Set by FormatText and read by transferText, so FormatText must run first; until then this is
     * null and transferText returns null.
     */
    private Font font;
    /**
     * Bitmap width for the drawCanvas path: drawCanvas sets it, intelPrint resets it from the
     * canvas, and getCenterMostBaseX reads it.
     */
    private int width;
    /**
     * Row buffer filled by FormatText. It holds at most 1024 rows, and a further row throws
     * ArrayIndexOutOfBoundsException. It is not cleared between calls, so only the first heigt
     * entries belong to the last call.
     */
    private String[] context = new String[1024];
    /**
     * Count of valid rows in context after the last FormatText.
     */
    private int heigt;//排版行程
    /**
     * Paper width in pixels: 768 for 80 mm, 384 otherwise, and 0 until FormatText runs.
     */
    private int WIDTH=0;
	/**
	 * 将需要排版的文本数据通过格式划排版数据
	 * @param text.需要排版的文本数据 \n表示换行间
	 * @param font.需要排版的文字样式 大小，字体样式
	 * @param is80 是否是80mm打印
	 * @throws Exception
	 */
	public void FormatText(Font font,String text,Boolean is80) throws Exception {

        int currntRow=0;
		String rtext=text;
		String temp=null;
		int colounm=0;
		if (is80) {
			WIDTH=768;
		}else {
			WIDTH=384;
		}
		// Example: WIDTH 384, left 0, right 0 and size 24 give 384/24 = 16. On the next line,
		// gettByte 2 keeps 16 and gettByte 1 doubles it to 32. Integer division drops remainders.
		colounm=(WIDTH-font.getLeft()-font.getRight())/font.getSize();//计算每行可打印的长度
		colounm=colounm*2/font.gettByte();
		// split drops trailing empty strings, so trailing newlines add no rows, while blank lines
		// in between become empty rows.
		String [] array=text.split("\n"); 
		for (int t = 0; t < array.length; t++) {
			    rtext=array[t];  
			    if (rtext.length()>colounm) {
			    	int k=0;
					// Cuts a line into full chunks of colounm characters each. k ends at the start
					// of the rest, which is never empty.
					for (k = 0; k+colounm < rtext.length(); k+=colounm) {
						temp=rtext.substring(k, k+colounm);
						context[currntRow++]=temp;
					}
					 // The rest becomes the last row. With length 32 and colounm 16, there are two
					 // rows.
					 temp=rtext.substring(k, rtext.length());
				    context[currntRow++]=temp;
				}else {
					context[currntRow++]=rtext;
				}
		}
		heigt=currntRow;//排版文本行数
		this.font=font;
		
	}
	public int getHeigt() {
		return heigt;
	}
	public int getWIDTH() {
		return WIDTH;
	}
	public String[] getContext() {
		return context;
	}
	/**
	 * 将事先排版好的文字数据转换成图片
	 * @return
	 */
	public Bitmap transferText() {
		Bitmap bitmap=null;
		try {
			 TextPaint mTextPaint = new TextPaint();
	        mTextPaint.setStrokeWidth(font.getStrokeWidth());
			mTextPaint.setTextSize(font.getSize());
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTypeface(font.getTyepface());
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
	        Log.d("Aige","ascent:"+fm.ascent);
	        Log.d("Aige","top:"+fm.top);
	        Log.d("Aige","leading:"+fm.leading);
	        Log.d("Aige","descent:"+fm.descent);
	        Log.d("Aige","bottom:"+fm.bottom);
			//简单暴力把要打印的字符串中的第一个以遍文字之高
			float textWidth = 0;
			float baseX=0,baseY=0;
			// The glyph-bounds height of the first row sets the pitch for every row. A first row
			// without tall glyphs gives a smaller pitch for all rows, and an empty first row gives
			// height 0.
			String test=getContext()[0];
			Rect bounds=new Rect();
			mTextPaint.getTextBounds(test, 0, test.length(), bounds);
			int hText=bounds.height();
			// baseY is a baseline for drawText, so starting at hText plus the header leaves room
			// for the first row's glyphs above it.
			baseY=hText+font.getHeader();//起始打印高度
			// Height is header + foot + rows * (hText + getLine()), so every row has its gap.
			bitmap = Bitmap.createBitmap(WIDTH, font.getHeader()+font.getFoot()+getHeigt()*(hText+font.getLine()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			//定义所要绘制的文字
			String rtxt[]=getContext();
			for (int i = 0; i < getHeigt(); i++) {
			    String paintext=rtxt[i];
				textWidth = mTextPaint.measureText(paintext);
				// Because getAlign is compared with equals, a null align throws and the whole call
				// returns null. An align matching none of the three keeps the previous baseX,
				// which is 0 on the first row.
				if (font.getAlign().equals("ALIGN_CENTER")) {
					// Centres within the margins. For example, with width 384, textWidth 100, left
					// 10 and right 10: 192 - 50 + 5 - 5 = 142.
					baseX = (int) (canvas.getWidth() / 2
							-textWidth/2
							+font.getLeft()/2.0f-font.getRight()/2.0f);
					if (baseX < 0) {
						baseX = font.getLeft();// 文本已经超过区域大小
					}
				}else if (font.getAlign().equals("ALIGN_LEFT")) {
					baseX=font.getLeft();
				}else if (font.getAlign().equals("ALIGN_RIGHT")) {
					// Right alignment is not clamped, so text wider than the area gets a negative
					// x and starts past the left edge.
					baseX=WIDTH-font.getRight()-textWidth;
				}
				//绘制文字
				canvas.drawText(rtxt[i], baseX,baseY, mTextPaint);
				// The step matches the per-row term of the bitmap height above.
				baseY = baseY + hText+font.getLine();
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			String path;
			// The file is written with PNG compression despite the .jpg name. Each call overwrites
			// the same file, which drawCanvas also writes.
			path = Environment.getExternalStorageDirectory() + "/demo.jpg";
			System.out.println(path);
			try {
				FileOutputStream out = new FileOutputStream(new File(path));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();// The bitmap is still returned.
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
		
	}
	
	/**
	 * 简单将文字数据转化成图片的接口类
	 * @param font.字体样式
	 * @param text.需要打印的文本数据
	 * @param is80.是否是80mm打印
	 * @return
	 */
	public byte[] printXtext1(Font font,String text,Boolean is80){
		
		Bitmap bitmap=null;
		byte[] dateprint=null;
		try {
			// The steps must run in this order: transferText reads the rows and font that
			// FormatText stores, and POS_PrintBMP needs WIDTH set. Any exception is printed and
			// null is returned.
			FormatText(font,text,is80);
			bitmap=transferText();
			dateprint=PrintPicture.POS_PrintBMP(bitmap, WIDTH, 0);	
		} catch (Exception e) {
			e.printStackTrace();
      }

		return dateprint;
		
	}
	
	/**
	 * No typeface is set, unlike the paint in transferText, so the default one is used.
	 */
	private TextPaint getTextPaint(float sw, float ts) {
		TextPaint mTextPaint = new TextPaint();
        mTextPaint.setStrokeWidth(sw);
        mTextPaint.setTextSize(ts); //here set the font size.
        mTextPaint.setColor(Color.BLACK);
        return mTextPaint;
	}
	
	private String cutToWidth(String str, TextPaint e, float place_width) {
		
		// If even the first character is wider than place_width, the loop ends with an empty
		// string, since an empty string measures 0.
		while (e.measureText(str) > place_width) {
			// Cuts one character at a time until the text fits place_width.
			str = str.substring(0, str.length()-1);
		}
		
		return str;
	}
	
	/**
	 * Splits txt into consecutive pieces that each fit place_width, each followed by ';' so the
	 * caller's final split makes each piece a separate row. Type 4 wraps a piece as ' ->piece-> ->
	 * ', which splits into four '->' fields. Every other type, including the 0, 2 and 3 passed
	 * here, gives the bare piece.
	 */
	private String handleOverLengthString(TextPaint e, String txt, float place_width, int type) {
		String txt1 = txt;
		StringBuilder txt2 = new StringBuilder("");
		int i = 0;
		int j = txt.length();
		String str;
		
		// i advances by the length of the piece just taken, so the pieces tile txt with no overlap
		// or gap.
		for(i = 0; i < j; i+=str.length()) {
			txt1 = txt.substring(i, j);
			str = cutToWidth(txt1, e, place_width);
			
			if(type == 4) {
				txt2.append(" ->" + str + "-> -> ;");
			} else if (type == 3){
				txt2.append(str + ";");
			} else {
				txt2.append(str + ";");
			}
		}
		
		return txt2.toString();
	}
	
	/**
	 * Rewrites rows so an over-wide first field is cut to fit, and its remainder follows as extra
	 * plain rows. Example: in a four-field row whose first field measures 360, that field is cut
	 * to the prefix that fits 300. The row is rebuilt with the other three fields, and the rest of
	 * the first field is appended as its own row, which intelPrint draws at the left margin.
	 */
	public String[] getOptimizeArray(String[] arr, TextPaint e) {
		StringBuilder sb = new StringBuilder();
		// Limits in pixels: 300 for the first field of five- or four-field rows, 450 for
		// three-field and '<>' rows.
		float max_width_1 = 300;
		float max_width_2 = 450;
		
		for(String str : arr) {
			// Because '->' is tested first, a row holding both markers is handled as a '->' row.
			// Rows with two fields, or more than five, pass unchanged.
			if(str.contains("->")) {
				String[] txt = str.split("->");
				if(txt.length == 5) {
					if(e.measureText(txt[0]) > max_width_1) {
						int i = 0;
						int j = txt[0].length();					
						String str1 = cutToWidth(txt[0], e, max_width_1);
						
						sb.append(str1 + "->" + txt[1] + "->" + txt[2] + "->" + txt[3] + "->" + txt[4] + ";");
						sb.append(handleOverLengthString(e, txt[0].substring(i + str1.length(), j), max_width_1, 0));
					} else {
						sb.append(str + ";");
					}
				} else if(txt.length == 4) {
					if(e.measureText(txt[0]) > max_width_1) {
						int i = 0;
						int j = txt[0].length();					
						String str1 = cutToWidth(txt[0], e, max_width_1);
						
						sb.append(str1 + "->" + txt[1] + "->" + txt[2] + "->" + txt[3] + ";");
						sb.append(handleOverLengthString(e, txt[0].substring(i + str1.length(), j), max_width_1, 0));
					} else {
						sb.append(str + ";");
					}
				} else if(txt.length == 3) {
					if(e.measureText(txt[0]) > max_width_2) {
						int i = 0;
						int j = txt[0].length();					
						String str1 = cutToWidth(txt[0], e, max_width_2);
						sb.append(str1 + "->" + txt[1] + "->" + txt[2] + ";");
						sb.append(handleOverLengthString(e, txt[0].substring(i + str1.length(), j), max_width_2, 3));
					} else {
						sb.append(str + ";");
					}
				} else {
					sb.append(str + ";");
				}
			} else if(str.contains("<>")) {
				// For "<>" rows, txt[1] is "" when nothing follows "<>".
				String[] txt = str.split("<>", -1);
				
				if(e.measureText(txt[0]) > max_width_2) {
					int i = 0;
					int j = txt[0].length();					
					String str1 = cutToWidth(txt[0], e, max_width_2);
					sb.append(str1 + "<>" + txt[1] + ";");
					sb.append(handleOverLengthString(e, txt[0].substring(i + str1.length(), j), max_width_2, 2));
				} else {
					sb.append(str + ";");
				}
			} else {
				sb.append(str + ";");
			}
		}
		
		Log.i("OPT : ", sb.toString());
		
		// The rows are joined with ';' and split again. Input rows came from a ';' split and hold
		// none, so each piece becomes one entry, while trailing empty entries are dropped.
		return sb.toString().split(";");
	}
	
	/**
	 * startY is the first baseline, extraEndY adds pixels below the last row, and cwidth is the
	 * bitmap width, also passed to POS_PrintBMP.
	 */
	public byte[] drawCanvas(String rawStr, float startY, int extraEndY, int textSize, int cwidth) throws IOException {
        
		Bitmap b;
		byte[] dateprint = null;

		// The bitmap width
		width = cwidth;
        // The same paint measures fields in getOptimizeArray and draws them in intelPrint.
        TextPaint mTextPaint = getTextPaint(30, textSize); 
        String[] strWithPattern = getSplitedRawString(rawStr);
        String[] txt = getOptimizeArray(strWithPattern, mTextPaint);
        
        // Each row takes the height of 'a' plus 2 plus 30 pixels, the same pitch intelPrint
        // advances by, so an 'a' 15 pixels high gives 47 pixels per row. Rows marked '@__B'
        // advance by the larger paint's pitch instead.
        b = Bitmap.createBitmap(width, txt.length * ((int)getCharHeight_plus_footer(mTextPaint) + 30) + extraEndY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);
        intelPrint(canvas, txt, mTextPaint, startY);
        
        // Save the image to a file
        canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		String path;
		path = Environment.getExternalStorageDirectory() + "/demo.jpg";
		System.out.println(path);
		try {
			FileOutputStream out = new FileOutputStream(new File(path));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();// The printer data is still returned.
		}
		
		// Convert the image into printer data
		dateprint=PrintPicture.POS_PrintBMP(b, width, 0);	
        return dateprint;
	}
	
	/**
	 * Uses the bounds of 'a', which has no ascender or descender, so the result is less than a
	 * full line height. The +2 here and the callers' +30 add the spacing.
	 */
	private float getCharHeight_plus_footer(TextPaint e) {
		Rect bounds = new Rect();
		e.getTextBounds("a", 0, "a".length(), bounds);
		float h = bounds.height();
		return h+2;
	}
	
	/* Get base point x that has a text's right most position for a specific paint. */
    private float getRightMostBaseX(float width, float s, float textLen) {
        // Returns x so the text ends s pixels before width. With width 380, s 0 and a 40-pixel
        // text this is 340, and intelPrint's -5 then makes the text end at 375.
        return width - s - textLen;
    }
    
    /* Get base point x that has a text's center most position for a specific paint. */
    private float getCenterMostBaseX(float textLen) {
    	Log.d("textLen", ""+textLen);
    	Log.d("Center", ""+(width - textLen) / 2);
        // Centres across the whole width field with no margins. intelPrint sets that field to the
        // canvas width.
        return (width - textLen) / 2;
    }
    
    private String[] getSplitedRawString(String rawStr) {
    	return rawStr.split(";");
    }
    
    private String[] splitString(String rawStr, String spc) {
    	// spc is a regular expression for String.split, and trailing empty fields are dropped, so
    	// 'a->b->' gives two fields.
    	return rawStr.split(spc);
    }
    
    private String getLineFeed(float width, float tw, String cleanStr) {
        // Repeats cleanStr ceil(width / tw) times to span the width: new char[n] holds n NUL
        // characters, and each is replaced by cleanStr. Example: width 748 and a '-' measuring 12
        // give ceil(62.33) = 63 copies.
        String str = new String(new char[(int) (Math.ceil(width / tw))]).replace("\0", cleanStr);
        return str;
    }
    
    public void intelPrint(Canvas canvas, String[] txt, TextPaint e, float startY) {
    	width = canvas.getWidth();
    	float charHeight = getCharHeight_plus_footer(e);
    	Log.i("charHeight", ": "+ charHeight);
    	// Left margin of 10 pixels. Right-most fields also end 10 pixels before the width.
    	float baseX = 10;
    	float baseY = startY;
    	int i;
        for(i = 0; i < txt.length; i++) {
        	Log.i(">>>> ", txt[i]);
        	if(txt[i].contains("->")) {
        		String[] txtLength = splitString(txt[i], "->");
        		Log.d("txtLength", ""+txtLength.length);
        		if(txtLength.length == 5) {
        			canvas.drawText(txtLength[0], baseX, baseY, e);
        			// Columns 2 to 4 end 5 pixels before the fixed edges 380, 440 and 480, and the
        			// last column ends at width - 10.
        			canvas.drawText(txtLength[1], getRightMostBaseX(380, 0, e.measureText(txtLength[1])) - 5, baseY, e);
        			canvas.drawText(txtLength[2], getRightMostBaseX(440, 0, e.measureText(txtLength[2])) - 5, baseY, e);
        			canvas.drawText(txtLength[3], getRightMostBaseX(480, 0, e.measureText(txtLength[3])) - 5, baseY, e);
        			canvas.drawText(txtLength[4], getRightMostBaseX(width, baseX, e.measureText(txtLength[4])), baseY, e);
        		}else if(txtLength.length == 4) {
        			canvas.drawText(txtLength[0], baseX, baseY, e);
        			canvas.drawText(txtLength[1], getRightMostBaseX(440, 0, e.measureText(txtLength[1])) - 5, baseY, e);
        			canvas.drawText(txtLength[2], getRightMostBaseX(480, 0, e.measureText(txtLength[2])) - 5, baseY, e);
        			canvas.drawText(txtLength[3], getRightMostBaseX(width, baseX, e.measureText(txtLength[3])), baseY, e);
        		}else if(txtLength.length == 3) {
        			canvas.drawText(txtLength[0], baseX, baseY, e);
        			// Adding baseX to getRightMostBaseX(564, ...) puts the middle field's right
        			// edge at 574.
        			canvas.drawText(txtLength[1], getRightMostBaseX(564, 0, e.measureText(txtLength[1])) + baseX, baseY, e);
        			canvas.drawText(txtLength[2], getRightMostBaseX(width, baseX, e.measureText(txtLength[2])), baseY, e);
        		}else if(txtLength.length == 2) {
        			// "@__B" marks a line drawn with a larger paint
        			TextPaint p = e;
        			boolean _isNewLine = false;
        			// '@__B' is only recognised on two-field '->' rows. It is removed, and both
        			// fields are drawn with a text size 10 larger.
        			if(txtLength[0].contains("@__B")) {
        				txtLength[0] = txtLength[0].replace("@__B", "");
        				p = getTextPaint(30, e.getTextSize() + 10);
        				_isNewLine = true;
        			}
        			
        			canvas.drawText(txtLength[0], baseX, baseY, p);
        			canvas.drawText(txtLength[1], getRightMostBaseX(width, baseX, p.measureText(txtLength[1])), baseY, p);
        			if(_isNewLine) {
        				// continue skips the shared advance at the end of the loop, so this row
        				// moves by its own larger height instead.
        				baseY += getCharHeight_plus_footer(p) + 30;
        				continue;
        			}
        		} else {
            		// Rows that split into one field, or more than five, show only their first
            		// field.
            		canvas.drawText(txtLength[0], baseX, baseY, e);
            	}
            } else if(txt[i].contains("<>")) {
            	Log.d("000000000", "Here is <>");
            	// The limit -1 keeps an empty second field when nothing follows '<>', so
            	// txtLength[1] always exists.
            	String[] txtLength = txt[i].split("<>", -1);
            	canvas.drawText(txtLength[0], baseX, baseY, e);
            	canvas.drawText(txtLength[1], getRightMostBaseX(width, baseX, e.measureText(txtLength[1])), baseY, e);
            } else if(txt[i].contains("@_C")) {
            	String temp2 = txt[i].replace("@_C", "");
            	canvas.drawText(temp2, getCenterMostBaseX(e.measureText(temp2)), baseY, e);
            } else if(txt[i].contains("@_L")) {
            	String cleanStr = txt[i].replace("@_L", "");
            	// The repeated string spans at least 748 pixels from baseX. Anything past the
            	// bitmap's right edge is clipped by the canvas.
            	canvas.drawText(getLineFeed(748, e.measureText(cleanStr), cleanStr), baseX, baseY, e);
            } else {
            	canvas.drawText(txt[i], baseX, baseY, e);
            }
            baseY += charHeight + 30;        	
            Log.d("baseY", ""+baseY);
        }
        
    }
}
