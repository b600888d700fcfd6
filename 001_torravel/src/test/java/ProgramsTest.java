/*
 * Runs each program of this module end to end and checks what it prints and the files it writes. A
 * Before step sends System.out into a byte buffer, and an After step restores it and deletes every
 * working-directory path that inWorkingDir recorded. Input graphs sit in a JUnit temporary folder,
 * while graphDir and runOnTestGraph also record the places under dataset/ where the programs write
 * their copies and logs. Main is started on a thread of its own, and the test finds its file
 * chooser among the open windows and answers it on the Swing event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts each program of this part as a user would, on small graphs made here, and reads what it
 * prints and writes. The programs work relative to the working directory (the module): what they
 * write there is removed afterwards.
 */
public class ProgramsTest {

	/** Vertex 7 closes a triangle and has a tail; torravel method 1 folds 5 and merges 6 with 7. */
	private static final String TRIANGLE = "# triangle with a tail\n5\t6\n6\t7\n7\t5\n7\t8\n";
	/** K4 stays as kernel, the path 10-11-12 is reduced. */
	private static final String K4_AND_PATH = "1\t2\n1\t3\n1\t4\n2\t3\n2\t4\n3\t4\n10\t11\n11\t12\n";

	/**
	 * TemporaryFolder deletes its contents after each test, so graphs and logs put there need no
	 * entry in written.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects everything the programs print during one test; printed() decodes it for the
	 * assertions.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept when the test object is built, before captureOutput swaps the stream, so restore can
	 * put the real output back.
	 */
	private final PrintStream stdout = System.out;
	/** Files and folders written into the working directory, removed in reverse order. */
	private final List<File> written = new ArrayList<>();

	@Before
	public void captureOutput() {
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		// Output goes back to the console first, so anything printed during cleanup is not lost in
		// the buffer.
		System.setOut(stdout);
		// inWorkingDir records new folders outermost first and the file last, so walking backwards
		// deletes the file before its folder. Example: with no dataset folder, written holds
		// dataset, dataset/converted and x.conv.txt, and they are deleted as x.conv.txt,
		// converted, dataset.
		for (int i = written.size() - 1; i >= 0; i--)
			written.get(i).delete(); // a folder goes only when it is empty
	}

	private String printed() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static File write(File file, String content) throws IOException {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Remembers a path under the working directory, with its missing parent folders. */
	private File inWorkingDir(String path) {
		// An absolute path lets getParentFile climb to the working directory and beyond; a
		// relative one like dataset/x would end at dataset and then return null.
		File file = new File(path).getAbsoluteFile();
		List<File> missing = new ArrayList<>();
		// Stops at the first folder that already exists, so folders that were present before the
		// test are never recorded and never deleted; add(0, …) keeps the outermost folder first.
		for (File dir = file.getParentFile(); dir != null && !dir.exists(); dir = dir.getParentFile())
			missing.add(0, dir);
		written.addAll(missing);
		// The folders are created now, so a test can write the file itself; a file recorded but
		// never written just makes its delete return false.
		file.getParentFile().mkdirs();
		written.add(file);
		return file;
	}

	/** A graph file in a folder of its own, and the place where Converter puts its copy. */
	private File graphDir(String name, String content) throws IOException {
		File dir = tmp.newFolder();
		write(new File(dir, name), content);
		// The regex drops the last extension, for example tri.txt becomes tri and the recorded
		// copy is dataset/converted/tri.conv.txt; a name without a dot stays as it is.
		inWorkingDir("dataset/converted/" + name.replaceFirst("[.][^.]+$", "") + ".conv.txt");
		return dir;
	}

	/**
	 * Runs a Tests_* program on the triangle, put into dataset/SNAP/test/ where those programs
	 * read, and returns the rows of its log.
	 */
	private String[] runOnTestGraph(String log, Runnable program) throws IOException {
		write(inWorkingDir("dataset/SNAP/test/tri.txt"), TRIANGLE);
		// The converted copy of tri.txt is recorded only for cleanup.
		inWorkingDir("dataset/converted/tri.conv.txt");
		File file = inWorkingDir(log);
		program.run();
		// split drops trailing empty strings, so a final newline adds no row.
		return read(file).split("\n");
	}

	/** The log has that many rows, and the last begins as given. */
	private static void assertRows(String[] rows, int count, String lastRowStart) {
		assertEquals(count, rows.length);
		// The row itself is the failure message, so a mismatch shows what was written.
		assertTrue(rows[count - 1], rows[count - 1].startsWith(lastRowStart));
	}

	private static JFileChooser showingChooser() throws InterruptedException {
		// Up to 200 polls 50 ms apart, about ten seconds, because the dialog appears on Main's
		// thread at a time this thread cannot know; hidden windows are skipped by isShowing.
		for (int attempt = 0; attempt < 200; attempt++) {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog)
					for (Component c : ((JDialog) window).getContentPane().getComponents())
						if (c instanceof JFileChooser)
							return (JFileChooser) c;
			Thread.sleep(50);
		}
		fail("no open-file dialog appeared");
		// Never reached, since fail throws; the return only satisfies the compiler.
		return null;
	}

	/** Starts Main without arguments, answers its dialog and waits for it to end. */
	private void runMain(final boolean choose, final File file) throws Exception {
		// A one-element array lets the anonymous thread hand back a Throwable, because a captured
		// local must be effectively final.
		final Throwable[] thrown = new Throwable[1];
		Thread main = new Thread() {
			@Override
			public void run() {
				try {
					// Main runs on its own thread so this thread stays free to find and answer the
					// dialog it opens.
					Main.main(new String[0]);
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		};
		main.start();
		final JFileChooser chooser = showingChooser();
		// Swing components are changed on the event dispatch thread, and invokeAndWait returns
		// only once the chooser has been approved or cancelled.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				if (choose) {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				} else
					chooser.cancelSelection();
			}
		});
		// The 30 second bound makes a Main that never ends fail the test instead of hanging it.
		main.join(30000);
		assertFalse("Main did not end", main.isAlive());
		// Rethrown here because an exception on Main's thread would not fail the test by itself.
		if (thrown[0] != null)
			throw new AssertionError(thrown[0]);
	}

	@Test
	public void mainPrintsTheGraphAndBothMatchingsOfTheChosenFile() throws Exception {
		File file = write(tmp.newFile("tri.txt"), "5\t6\n6\t7\n7\t5\n7\t8\n");
		runMain(true, file);
		String printed = printed();
		// The triangle 5-6-7 with the tail 7-8 has four vertices and four edges.
		assertTrue(printed, printed.contains("GRAPH:\ntri.txt\n# nodes: 4\n# edges: 4\n"));
		// The heading must occur exactly once, which gives two parts; the first holds the matching
		// without Torravel, the second the one after it, and both need weight 2.
		String[] parts = printed.split("TORRAVEL \\+ MATCHING:");
		assertEquals(printed, 2, parts.length);
		assertTrue(printed, parts[0].contains("weight of matching: 2.0"));
		assertTrue(printed, parts[1].contains("weight of matching: 2.0"));
	}

	@Test
	public void mainSaysSoWhenTheChoiceIsCancelled() throws Exception {
		runMain(false, null);
		assertEquals("You cancelled the choice\n", printed());
	}

	@Test
	public void computationTimeWritesARowPerGraphAndNoneForAWrongFormat() throws Exception {
		File dir = graphDir("tri.txt", TRIANGLE);
		// A space instead of a tab makes this line the wrong format.
		write(new File(dir, "bad.txt"), "1 2\n");
		inWorkingDir("dataset/converted/bad.conv.txt");
		File log = new File(tmp.getRoot(), "res.log");
		// ".log" is stripped from the path passed in, yet res.log is read below, so the test
		// expects the program to add the extension itself.
		ComputationTime.main(new String[] {dir.getPath(), "-a1", "-k1", "-outputfile", log.getPath().replaceFirst("[.]log$", "")});
		String[] rows = read(log).split("\n");
		// A header and one row for tri.txt; bad.txt must add none.
		assertEquals(2, rows.length);
		assertEquals("graph\tnodes\tedges\tmatching size\tDRR\tmatching\tpostprocessing\ttotal kernelizaion 1", rows[0]);
		assertTrue(rows[1], rows[1].startsWith("tri.txt\t4\t4\t2\t"));
		// Eight fields, one for each column of the header.
		assertEquals(8, rows[1].split("\t").length);
	}

	@Test
	public void computationTimeGivesAGraphOverTheTimeLimitNoRowAndStopsItsThreadBeforeTheMatching() throws Exception {
		StringBuilder path = new StringBuilder();
		// A path of 20000 edges on vertices 0 to 20000, large enough to pass a time limit of 1.
		for (int v = 0; v < 20000; v++)
			path.append(v).append('\t').append(v + 1).append('\n');
		File dir = graphDir("path.txt", path.toString());
		File log = new File(tmp.getRoot(), "res.log");
		ComputationTime.main(new String[] {dir.getPath(), "-timelimit", "1", "-outputfile", log.getPath().replaceFirst("[.]log$", "")});
		// Only the header row remains.
		assertEquals(1, read(log).split("\n").length);
		// Looks through every live thread for the program's Testing threads; join waits for each
		// to end before its size is checked.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof ComputationTime.Testing) {
				// a thread still at work does not keep the program alive
				assertTrue(thread.isDaemon());
				thread.join();
				assertEquals(-1, ((ComputationTime.Testing) thread).getSize());
			}
	}

	@Test
	public void computationTimeRefusesATimeLimitWithoutANumber() throws Exception {
		File dir = graphDir("tri.txt", TRIANGLE);
		// -timelimit is the last argument, so no number follows it.
		ComputationTime.main(new String[] {dir.getPath(), "-timelimit"});
		assertTrue(printed().startsWith("Program does not understand arguments of program call."));
	}

	@Test
	public void kernelOutputWritesTheEdgesLeftAfterTheReduction() throws Exception {
		File dir = graphDir("g.txt", K4_AND_PATH);
		File output = new File(tmp.getRoot(), "kernels");
		KernelOutput.main(new String[] {dir.getPath(), "-k1", "-output", output.getPath()});
		String[] lines = read(new File(output, "g.kernel.txt")).split("\n");
		// K4 on vertices 1 to 4 has six edges, and every line must join two of them, so nothing of
		// the path 10-11-12 is left.
		assertEquals(6, lines.length);
		for (String line : lines)
			assertTrue(line, line.matches("[1-4]\t[1-4]"));
	}

	@Test
	public void powerOfDataReductionWritesSizesBeforeAndAfterTheReduction() throws Exception {
		File dir = graphDir("g.txt", K4_AND_PATH);
		File log = new File(tmp.getRoot(), "power.log");
		PowerOfDataReduction.main(new String[] {dir.getPath(), "-k3", "-outputfile", log.getPath().replaceFirst("[.]log$", "")});
		// K4_AND_PATH has 7 vertices and 8 edges; 4 of 7 is 57.14 percent and 6 of 8 is 75.0
		// percent.
		assertRows(read(log).split("\n"), 2, "g.conv.txt\t7\t4\t57.14\t8\t6\t75.0\t1\t");
	}

	@Test
	public void converterComyotubeWritesTheEdgesWithAHeaderAndWeightOne() throws Exception {
		write(inWorkingDir("dataset/SNAP/com-youtube.ungraph.txt"), TRIANGLE);
		File output = inWorkingDir("dataset/com-youtube.ungraph.Blossom5.txt");
		Converter_comyotube.main(new String[0]);
		// The comment line of TRIANGLE is not copied, and each edge comes out as its two vertices
		// and a weight of 1, separated by spaces, after the fixed header line.
		assertEquals("1134890 2987624\n5 6 1\n6 7 1\n7 5 1\n7 8 1\n", read(output));
		// an empty line is a line without a tab: the conversion stops there
		write(new File("dataset/SNAP/com-youtube.ungraph.txt"), "5\t6\n\n6\t7\n");
		// The same output file is written again, and the expected content shows that it replaces
		// the first result rather than adding to it.
		Converter_comyotube.main(new String[0]);
		assertEquals("1134890 2987624\n5 6 1\n", read(output));
	}

	@Test
	public void testsComputationTimeRunsAllFourMethodsWithPathGrowing() throws Exception {
		assertRows(runOnTestGraph("Results_ComputationTime3.log", () -> Tests_ComputationTime.main(new String[0])),
				4, "tri.txt\t4\t4\t2\t2\t2\t2\t");
	}

	@Test
	public void testsComputationTimeK1RunsEdmondsWithMethod1() throws Exception {
		assertRows(runOnTestGraph("Results_ComputationTime1k1.log", () -> Tests_ComputationTime_k1.main(new String[0])),
				2, "tri.txt\t4\t4\t2\t");
	}

	@Test
	public void testsComputationTimeK123RunsEdmondsWithMethods1To3() throws Exception {
		assertRows(runOnTestGraph("Results_ComputationTime1.log", () -> Tests_ComputationTime_k123.main(new String[0])),
				4, "tri.txt\t4\t4\t\t2\t2\t2\t\t");
		assertTrue(printed().contains("Abort factor is 1.0.)"));
	}

	@Test
	public void testsConvertingAndGraphCreationWritesCountsAndTimes() throws Exception {
		assertRows(runOnTestGraph("Results_ConvertingAndGraphCreation.log", () -> Tests_ConvertingAndGraphCreation.main(new String[0])),
				2, "tri.txt\t4\t4\t0\t");
	}

	@Test
	public void testsPowerOfReductionWritesDegreesAndTheKernel() throws Exception {
		String[] rows = runOnTestGraph("Results_PowerOfReduction3.log", () -> Tests_PowerOfReduction.main(new String[0]));
		// The first fields of the row are those of the converted copy tri.conv.txt, not of
		// tri.txt.
		assertRows(rows, 2, "tri.conv.txt\t4\t0\t1\t2\t1\t0\t0\t0.0\t4\t0\t0.0\t\t2\t\t");
		assertTrue(rows[1], rows[1].endsWith("\t0\t0\t0\t"));
	}
}
