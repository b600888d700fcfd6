/*
 * Runs ComputationTimeB5 with -k0, so Torravel is skipped, on graphs written to a temporary
 * folder, and reads the tab-separated log it writes. Converter puts its copies under
 * dataset/converted in the working directory, so an After step deletes the copy of each test graph
 * and then both folders. The first test checks the header and a row whose DRR and postprocessing
 * fields are "-". The second gives a long path and a time limit of 1, then expects only the
 * header, with every leftover Testing thread a daemon that ends having computed no matching.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ComputationTimeB5 accepts -k0 and then writes "-" for the DRR and postprocessing times; it
 * computes the matching with Edmonds, as MatchingMaker selects for algorithm number 5.
 */
public class ComputationTimeB5Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Converter's copy, written under the working directory. */
	private final File converted = new File("dataset/converted/tri.conv.txt");

	@After
	public void removeConvertedCopy() {
		new File("dataset/converted/path.conv.txt").delete();
		converted.delete();
		converted.getParentFile().delete();
		converted.getParentFile().getParentFile().delete();
	}

	@Test
	public void withoutTorravelWritesOnlyTheMatchingTime() throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "tri.txt").toPath(), "5\t6\n6\t7\n7\t5\n7\t8\n".getBytes(StandardCharsets.UTF_8));
		File log = new File(tmp.getRoot(), "res.log");
		// The test passes the log path without .log and then reads res.log.
		ComputationTimeB5.main(new String[] {dir.getPath(), "-k0", "-outputfile", new File(tmp.getRoot(), "res").getPath()});
		String[] rows = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n");
		assertEquals(2, rows.length);
		assertEquals("graph\tnodes\tedges\tmatching size\tDRR [s]\tmatching [s]\tpostprocessing [s]", rows[0]);
		// Four counts, "-" for DRR, a decimal time for the matching and "-" for postprocessing;
		// the triangle with a tail has a matching of size 2.
		assertTrue(rows[1], rows[1].matches("tri\\.txt\t4\t4\t2\t-\t[0-9.]+\t-"));
	}

	@Test
	public void aGraphOverTheTimeLimitGetsNoRowAndItsThreadStopsBeforeTheMatching() throws Exception {
		File dir = tmp.newFolder();
		StringBuilder path = new StringBuilder();
		// 20000 edges on vertices 0 to 20000, large enough to pass a time limit of 1.
		for (int v = 0; v < 20000; v++)
			path.append(v).append('\t').append(v + 1).append('\n');
		Files.write(new File(dir, "path.txt").toPath(), path.toString().getBytes(StandardCharsets.UTF_8));
		File log = new File(tmp.getRoot(), "res.log");
		ComputationTimeB5.main(new String[] {dir.getPath(), "-k0", "-timelimit", "1", "-outputfile", new File(tmp.getRoot(), "res").getPath()});
		// The header is the only row, since the graph that ran over the limit gets none.
		assertEquals(1, new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n").length);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof ComputationTimeB5.Testing) {
				// a thread still at work does not keep the program alive
				assertTrue(thread.isDaemon());
				// join waits for the thread to end, so getSize is read only after it stopped; -1
				// means it never reached the matching.
				thread.join();
				assertEquals(-1, ((ComputationTimeB5.Testing) thread).getSize());
			}
	}
}
