/*
 * Copies one file's bytes to a target path in 8 KiB chunks, replacing any file already at that
 * path.
 */
package utils.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static void copyFile(File src, String targetPath) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(targetPath);
		try {
			byte[] buf = new byte[8192];
			// read returns -1 at end of file, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
