/*
 * Tests Converter's two entry points on files in a temporary folder. convert copies an edge list
 * to a given output, drops comment lines and self-loops, and throws WrongFileFormatException
 * naming the line where the format breaks. convertFile returns a .conv.txt file as it is, returns
 * an input it could not read as the same object without keeping a copy, and otherwise returns the
 * copy it writes under dataset/converted in the working directory.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String name, String content) throws IOException {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void dropsCommentLinesAndSelfLoops() throws Exception {
		File output = tmp.newFile("out.txt");
		// Both # lines and the self-loop 2-2 are dropped; the other two edges keep their order.
		Converter.convert(file("in.txt", "# nodes 3\n1\t2\n2\t2\n# edges\n2\t3\n"), output);
		assertEquals("1\t2\n2\t3\n", new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
	}

	/** The content is refused with the error message for that line. */
	private void assertWrongFormat(String content, int line) throws IOException {
		try {
			Converter.convert(file("in.txt", content), tmp.newFile("out.txt"));
			fail("accepted: " + content);
		} catch (WrongFileFormatException e) {
			assertEquals("Wrong file format. Error in line " + line + ".", e.getMessage());
		}
	}

	@Test
	public void countsOnlyNonCommentLinesInTheErrorMessage() throws Exception {
		assertWrongFormat("# header\n1\t2\n# more\n3 4\n", 2);
	}

	@Test
	public void reportsAnEmptyLineAsALineWithoutATab() throws Exception {
		assertWrongFormat("1\t2\n\n3\t4\n", 2);
	}

	@Test
	public void keepsNoCopyOfAFileItCouldNotRead() throws Exception {
		File input = new File(tmp.getRoot(), "late.txt");
		File copy = new File("dataset/converted/late.conv.txt");
		try {
			// The input does not exist yet, so the same object comes back; after the file is
			// written, a second call returns a readable copy.
			assertSame(input, Converter.convertFile(input));
			file("late.txt", "1\t2\n");
			assertEquals("1\t2\n", new String(Files.readAllBytes(Converter.convertFile(input).toPath()), StandardCharsets.UTF_8));
		} finally {
			// The copy is written relative to the working directory, so it is removed in finally
			// even when an assertion fails.
			copy.delete();
			copy.getParentFile().delete(); // a folder goes only when it is empty
			copy.getParentFile().getParentFile().delete();
		}
	}

	@Test
	public void returnsAFileAlreadyConvertedAsItIs() throws Exception {
		File converted = file("g.conv.txt", "1\t2\n");
		assertSame(converted, Converter.convertFile(converted));
	}
}
