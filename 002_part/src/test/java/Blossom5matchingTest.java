import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Blossom5matching with the native library maxMatching that the build compiles from stubs/.
 */
public class Blossom5matchingTest {

	/** The program's own graph: two vertex numbers per edge. */
	private static final int[] EDGES = {0, 1, 0, 3, 3, 5, 2, 0, 2, 3, 1, 2, 1, 5, 5, 6, 7, 8, 9, 0};

	@Test
	public void printsAMaximumMatchingOfItsGraph() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Blossom5matching.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String[] lines = new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n");
		assertEquals("size of maximum matching: 4", lines[0]);
		assertEquals(6, lines.length);
		Set<Integer> matched = new HashSet<>();
		for (int k = 0; k < 4; k++) {
			int edge = Integer.parseInt(lines[2 + k].replaceFirst("^edge " + k + ": ", ""));
			// no vertex is matched twice
			assertTrue(lines[2 + k], matched.add(EDGES[2 * edge]) && matched.add(EDGES[2 * edge + 1]));
		}
	}
}
