package gems.com.command.sdk;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's example, run by Robolectric:
 * mvn -q test -Dtest=PrintExample -Dtext=FILE -Dreceipt=FILE (either or both).
 * Writes the printer bytes to FILE.bin and the image TextUtil saved to FILE.png.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {
	@Test
	public void print() throws IOException {
		String text = System.getProperty("text");
		String receipt = System.getProperty("receipt");
		// With neither property set, only the usage line is printed and the test still passes.
		if (text == null && receipt == null) {
			System.out.println("usage: mvn -q test -Dtest=PrintExample -Dtext=FILE -Dreceipt=FILE");
		}
		if (text != null) {
			Font font = new Font(24, 2, 0, 0, 0, 0, 0, 0, null, "ALIGN_LEFT");
			// Joining with "\n" keeps the file's line breaks, which start new rows.
			save(text, new TextUtil().printXtext1(font, read(text, "\n"), false));
		}
		if (receipt != null) {
			// A receipt's rows end with ';', so its file may hold one row a line.
			save(receipt, new TextUtil().drawCanvas(read(receipt, ""), 40, 20, 24, 576));
		}
	}

	private static String read(String file, String lineEnd) throws IOException {
		// readAllLines drops line ends. lineEnd puts them back, and "" runs the lines together.
		return String.join(lineEnd, Files.readAllLines(Paths.get(file)));
	}

	private static void save(String file, byte[] data) throws IOException {
		// printXtext1 gives null for empty text.
		if (data == null) {
			System.out.println(file + ": no printer bytes (the call gave null)");
			return;
		}
		Files.write(Paths.get(file + ".bin"), data);
		// TextUtil saves its image as demo.jpg in external storage. It is copied byte for byte
		// under the .png name.
		File image = new File(Environment.getExternalStorageDirectory(), "demo.jpg");
		Files.copy(image.toPath(), Paths.get(file + ".png"), REPLACE_EXISTING);
		System.out.println(file + ".bin: " + data.length + " printer bytes");
		System.out.println(file + ".png: the printed image");
	}
}
