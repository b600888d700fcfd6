package torravel;

import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.alg.interfaces.MatchingAlgorithm;
import org.jgrapht.alg.matching.EdmondsBlossomShrinking;
import org.jgrapht.alg.matching.GreedyWeightedMatching;
import org.jgrapht.alg.matching.PathGrowingWeightedMatching;

/**
 * The main class initializing and organizing the process of matching
 * computation.
 * 
 *
 */
public class MatchingMaker {

	/**
	 * Computes a matching in the graph given as the first argument. After each
	 * matching computation is finished and its result stored in an object of the class
	 * MatchingAndComputationTimes, that object is returned.
	 * 
	 * @param graph
	 *            any undirected graph
	 * @param algNr
	 *            algorithmNumber - 1 for Edmonds, 2 for Greedy, 3 for Path Growing
	 * @param kernMethod
	 *            torravelMethod - 0 for none (only matching), 1 for QDRR, 2 for
	 *            DRR with general scheme, 3 for DRR with a specific method
	 * @return matching (as an object of the class MatchingAndComputationTimes in instance of the class Matching<E>),
	 *         plus time spent in DRR, time spent at the computation of matching by
	 *         classical method, time spent in post processing
	 */
	public static <V, E> MatchingAndComputationTimes<E> computeMatching(UndirectedGraph<V, E> graph, int algNr, int kernMethod) {
		// The algorithm holds the same graph object that kernelize later reduces in place. The
		// later computeMatching call therefore works on the kernel only.
		MatchingAlgorithm<V, E> matchingAlg = chooseMatchingAlgorithm(graph, algNr);
		if(kernMethod == 0) {
			long start = System.currentTimeMillis();
			MatchingAlgorithm.Matching<E> matching = matchingAlg.computeMatching();
			long end = System.currentTimeMillis();
			// Milliseconds are converted to seconds, so 1250 ms gives 1.25.
			double timeForMatching = (end-start)/1000.0;
		    return new MatchingAndComputationTimes<E>(matching, 0.0, timeForMatching, 0.0);
		}
		long start = System.currentTimeMillis();
		Set<EdgeStorageCell<E>> toMatching = kernelize(graph, kernMethod);
		long end = System.currentTimeMillis();
		double timeForDRR = (end-start)/1000.0;
		start = System.currentTimeMillis();
		MatchingAlgorithm.Matching<E> matching_k = matchingAlg.computeMatching();
		end = System.currentTimeMillis();
		double timeForMatching = (end-start)/1000.0;
		start = System.currentTimeMillis();
		// Combines the kernel matching with the edges collected during the reductions.
		MatchingAlgorithm.Matching<E> matching = ToMatching.addToMatching(graph, matching_k, toMatching);
		end = System.currentTimeMillis();
		double timeForPostprocessing = (end-start)/1000.0;
		return new MatchingAndComputationTimes<E>(matching, timeForDRR, timeForMatching, timeForPostprocessing);
	}
    
	/**
	 * Any method other than 1 or 2 selects the specific DRR method. The value 0 never reaches this
	 * point.
	 */
	private static <V, E> Set<EdgeStorageCell<E>> kernelize(UndirectedGraph<V, E> graph, int method) {
		switch(method) {
		case 1: return Torravel.kernelizeWithoutDegreeRestriction(graph);
		case 2: return Torravel.kernelizeWithDegreeRestrictionUsedMethodWithoudDegreeRestriction(graph);
		default: return Torravel.kernelizeWithDegreeRestrictionUsedSpecificMethod(graph);
		}
	}
	
	/**
	 * Any algNr other than 2 or 3, including out-of-range values, selects Edmonds.
	 */
	private static <V, E> MatchingAlgorithm<V, E> chooseMatchingAlgorithm(Graph<V, E> graph, int algNr) {
		switch(algNr) {
		case 2: return new GreedyWeightedMatching<V,E>(graph);
		case 3: return new PathGrowingWeightedMatching<V,E>(graph);
		default: return new EdmondsBlossomShrinking<V,E>(graph);
		}
	}
}
