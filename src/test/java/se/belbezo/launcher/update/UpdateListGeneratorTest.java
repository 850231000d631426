/*
 * Runs UpdateListGenerator on a temporary folder and checks the update-list.txt it writes there.
 */
package se.belbezo.launcher.update;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.Adler32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateListGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesANameAndAdler32LineForEachFileButNotForFoldersOrTheListItself() throws Exception {
		byte[] content = "launcher".getBytes(StandardCharsets.UTF_8);
		Files.write(tmp.newFile("a.jar").toPath(), content);
		// An empty folder, which must add no line.
		tmp.newFolder("sub");

		UpdateListGenerator.main(new String[] { tmp.getRoot().getPath() });

		Adler32 adler32 = new Adler32();
		adler32.update(content);
		// Exactly one line: the checksum follows the name in decimal, and the list file itself is
		// not listed.
		assertEquals(Collections.singletonList("a.jar=" + adler32.getValue()),
				Files.readAllLines(new File(tmp.getRoot(), "update-list.txt").toPath()));
	}
}
