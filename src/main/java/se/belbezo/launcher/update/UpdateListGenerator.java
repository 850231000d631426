package se.belbezo.launcher.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

/**
 * Utility class who can generate a list with files that exists in a specific
 * directory and its checksum (adler32) that later can be used when requesting
 * an update.
 *
 */
public class UpdateListGenerator {

	public static final String UPDATE_LIST_FILE_NAME = "update-list.txt";

	/**
	 * Generates a update list file in the directory passed as first argument.
	 *
	 * @param args
	 *            Directory where files and update list are stored.
	 * @throws Exception
	 *             Thrown if anything goes wrong.
	 */
	public static void main(String[] args) throws Exception {
		File f = new File(args[0]);
		File updateListFile = new File(f, UPDATE_LIST_FILE_NAME);
		FileWriter fw = new FileWriter(updateListFile);
		Map<String, Long> info = getFileInfo(f);
		System.out.println("Writing update list to " + updateListFile);
		// HashMap iteration order is unspecified, so line order may vary between runs.
		for (String fileName : info.keySet()) {
			System.out.println( fileName + "=" + info.get(fileName));
			fw.write( fileName + "=" + info.get(fileName) + "\r\n");
		}
		fw.close();
	}

	/**
	 * Just gets all files in a directory and its checksum.
	 */
	public static Map<String, Long> getFileInfo(File root) throws IOException {
		Map<String, Long> info = new HashMap<String, Long>();
		File[] files = root.listFiles();
		// listFiles returns null when root is not a readable directory, giving an empty map.
		if (files != null) {
			for (File f : files) {
				String fn = f.getName();
				// The writer in main has already created this file, so it is skipped to keep
				// the list from containing its own checksum.
				if ( f.isFile() && !UPDATE_LIST_FILE_NAME.equals(fn) )
					info.put(f.getName(), UpdateListGenerator.getCheckSum(f));
			}
		}
		return info;
	}

	/**
	 * Reads a file and generates the checksum.
	 */
	public static long getCheckSum(File f) throws IOException {
		try (CheckedInputStream cis = new CheckedInputStream(new FileInputStream(f), new Adler32())) {
			// Buffer holds at least 16000 bytes, or the whole file when larger.
			byte[] tempBuf = new byte[(int) Math.max(f.length(), 16000)];
			while (cis.read(tempBuf) >= 0){
		        //Bytes are read directly inside the while logical block
		    }
			return cis.getChecksum().getValue();
		}
	}

}
