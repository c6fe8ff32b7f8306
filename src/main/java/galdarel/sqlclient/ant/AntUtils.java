/*
 * Writes a text file and copies a file for the generate commands, making the destination's parent
 * folders first.
 */
package galdarel.sqlclient.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.tools.ant.util.FileUtils;

/**
 * File helpers of the generate commands; both make the missing parent folders.
 */
public class AntUtils {
	public static void writeTextFile(File file, String text) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		// The encoding is given explicitly so the written bytes are UTF-8 whatever the platform
		// default is.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}

	/**
	 * The destination comes first here, the reverse of the order in Ant's own copyFile call.
	 */
	public static void copyFile(File to, File from) throws IOException {
		FileUtils.getFileUtils().copyFile(from, to);
	}
}
