package torravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.alg.interfaces.MatchingAlgorithm;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;
import org.junit.Test;

/**
 * The reduction rules of Torravel.kernelize, the post-processing of ToMatching and the choice of
 * algorithm in MatchingMaker.
 */
public class MatchingRulesTest {

	/**
	 * Each graph is listed as its edges "a-b" (a lone "a" is an isolated vertex), in the order in
	 * which vertices enter the graph and so the queue of kernelize: the first vertex is the one
	 * whose rule is named.
	 */
	private static final String[][] GRAPHS = {
		// degree 0
		{"0", "1-2"},
		// degree 1
		{"1-2", "2-3", "2-4", "3-4", "4-5"},
		// degree-2 fold, method 1: w (degree 2) merged into u (degree 3)
		{"1-2", "1-3", "2-4", "2-5", "3-6", "4-5", "4-6", "5-6"},
		// degree-2 fold, method 1: u (degree 2) merged into w (degree 3), which is u's neighbour:
		// the triangle with a tail
		{"5-6", "6-7", "7-5", "7-8"},
		// the same, with w (degree 2) merged into u (degree 3), which the degree-1 rule then
		// matches with the tail: the fold must take its edge to w
		{"2-0", "3-2", "2-1", "0-1"},
		// a cycle of five: method 2 folds two neighbours of degree 2; method 3 takes the path
		// branch, then the triangle branch
		{"1-2", "2-3", "3-4", "4-5", "5-1"},
		// method 3, path branch: u takes the place of w next to w's other neighbour
		{"1-2", "1-3", "2-4", "3-5", "4-8"},
		// method 3: u and w share their other neighbour
		{"1-2", "1-3", "2-4", "3-4", "4-5", "5-6"},
		// method 3: w has degree 1
		{"1-2", "1-3", "2-4", "4-5"},
		// method 3: u has degree 1
		{"1-2", "1-3", "3-4", "4-5"},
		// method 3: u and w have degree 1
		{"1-2", "1-3", "4-5"},
	};

	/** Builds the graph as FileToGraph does, with new String objects for each line's vertices. */
	private static UndirectedGraph<String, DefaultEdge> graph(String... edges) {
		UndirectedGraph<String, DefaultEdge> graph = new SimpleGraph<String, DefaultEdge>(DefaultEdge.class);
		for (String edge : edges) {
			String[] ends = edge.split("-");
			for (String end : ends)
				graph.addVertex(end);
			if (ends.length == 2)
				graph.addEdge(ends[0], ends[1]);
		}
		return graph;
	}

	/** The matching's weight, once it is checked to match no vertex twice. */
	private static double weight(String[] edges, int algNr, int kernMethod) {
		UndirectedGraph<String, DefaultEdge> graph = graph(edges);
		MatchingAlgorithm.Matching<DefaultEdge> matching = MatchingMaker.computeMatching(graph, algNr, kernMethod).getMatching();
		assertEquals(String.join(" ", edges) + ", method " + kernMethod, 2 * matching.getEdges().size(),
				ToMatching.getVerticesFromEdgeSet(graph, matching.getEdges()).size());
		return matching.getWeight();
	}

	@Test
	public void everyTorravelMethodKeepsTheSizeOfEdmondsMatching() {
		for (String[] edges : GRAPHS) {
			double withoutTorravel = weight(edges, 1, 0);
			for (int method = 1; method <= 3; method++)
				assertEquals(String.join(" ", edges) + ", method " + method, withoutTorravel, weight(edges, 1, method), 0);
		}
	}

	@Test
	public void greedyAndPathGrowingFindNoLargerMatchingThanEdmonds() {
		String[] path = {"2-3", "1-2", "3-4", "4-5", "5-6"};
		double edmonds = weight(path, 1, 0);
		assertEquals(3, edmonds, 0);
		for (int algNr = 2; algNr <= 3; algNr++) {
			double weight = weight(path, algNr, 0);
			assertTrue(algNr + ": " + weight, weight > 0 && weight <= edmonds);
		}
	}

	private static void assertRefused(UndirectedGraph<String, DefaultEdge> graph, EdgeStorageCell<DefaultEdge> cell) {
		MatchingAlgorithm.Matching<DefaultEdge> empty = new MatchingAlgorithm.MatchingImpl<>(new HashSet<DefaultEdge>(), 0);
		try {
			ToMatching.addToMatching(graph, empty, Collections.singleton(cell));
			fail(cell.getEdge2() + " was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void addToMatchingRefusesBrokenCellsAndAddsASingleEdgeAsItIs() {
		UndirectedGraph<String, DefaultEdge> graph = graph("1-2", "3-4");
		DefaultEdge e12 = graph.getEdge("1", "2");
		assertRefused(graph, new EdgeStorageCell<DefaultEdge>(null, e12));
		assertRefused(graph, new EdgeStorageCell<DefaultEdge>(e12, graph.getEdge("3", "4")));

		MatchingAlgorithm.Matching<DefaultEdge> kernel = new MatchingAlgorithm.MatchingImpl<>(Collections.singleton(graph.getEdge("3", "4")), 1);
		Set<EdgeStorageCell<DefaultEdge>> stored = Collections.singleton(new EdgeStorageCell<DefaultEdge>(e12));
		MatchingAlgorithm.Matching<DefaultEdge> matching = ToMatching.addToMatching(graph, kernel, stored);
		assertEquals(new HashSet<>(graph.edgeSet()), matching.getEdges());
		assertEquals(2, matching.getWeight(), 0);
	}
}
