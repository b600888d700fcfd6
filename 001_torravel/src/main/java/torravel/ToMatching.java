package torravel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.alg.interfaces.MatchingAlgorithm;

/**
 * Class containing static methods to add a starting matching (mmaching for
 * kernel) to the solution matching.
 * 
 */
public class ToMatching {
    /**
     * Adds pairs of edges from the set to the matching obtained for the kernel.
     * The algorithm guarantees that the matching is correct - each vertex can
     * be matched only once.
     *
     * @param graph graph
     * @param matching matching of a kernel of the graph
     * @param edgesToMatching set of edges from DRR, in the order in which the reductions stored them
     * @param <V> vertex of the graph
     * @param <E> edge of the graph
     * @return obtained matching
     */
    public static <V, E> MatchingAlgorithm.Matching<E> addToMatching(UndirectedGraph<V, E> graph, MatchingAlgorithm.Matching<E> matching,
            Set<EdgeStorageCell<E>> edgesToMatching) throws IllegalArgumentException {
        // A copy, so the matching returned by the algorithm itself is left unchanged.
        Set<E> matching_k = new HashSet<>(matching.getEdges());
        // Matched vertices start from the kernel matching and grow as stored edges are added. The
        // cells are taken from the last reduction back to the first, so a fold sees its surviving
        // vertex as matched when a later reduction matched it.
        HashSet<V> matchedVertices = getVerticesFromEdgeSet(graph, matching_k);
        List<EdgeStorageCell<E>> cells = new ArrayList<>(edgesToMatching);
        Collections.reverse(cells);
        for(EdgeStorageCell<E> pair : cells) {
        	if(pair.getEdge1() == null)
        		throw new IllegalArgumentException("Not valid EdgeStorageCell. Edge1 = null.");
        	// A single stored edge is added without any check.
        	if(pair.getEdge2() == null) {
        		matching_k.add(pair.getEdge1());
        		matchedVertices.add(graph.getEdgeSource(pair.getEdge1()));
        		matchedVertices.add(graph.getEdgeTarget(pair.getEdge1()));
        		continue;
        	}
            E e1 = pair.getEdge1();
            E e2 = pair.getEdge2();
            V s1, t1, s2, t2;
            s1 = graph.getEdgeSource(e1);
            t1 = graph.getEdgeTarget(e1);
            s2 = graph.getEdgeSource(e2);
            t2 = graph.getEdgeTarget(e2);
            // u is the end of e1 not shared with e2. For e1 = (a,b) and e2 = (b,c), u = a.
            V u;
            if(s1.equals(s2)) u = t1;
            else {
            	if(s1.equals(t2)) u = t1;
            	else {
            		if(t1.equals(s2)) u = s1;
            		else {
            			if(t1.equals(t2)) u = s1;
                    	else throw new IllegalArgumentException("Not valid EdgeStorageCell. Edges have no common vertex."); 
            		}
            	}
            }
            // If u is already matched, e2 is taken so the shared vertex pairs with the far end of
            // e2. Otherwise e1 is taken.
            if(matchedVertices.contains(u)) {
            	matching_k.add(e2);
            	matchedVertices.add(s2);
            	matchedVertices.add(t2);
            }
        	else {
        		matching_k.add(e1);
        		matchedVertices.add(s1);
        		matchedVertices.add(t1);
        	}
        }
        // The weight is the edge count, which is the matching's cardinality.
        return new MatchingAlgorithm.MatchingImpl<>(matching_k, matching_k.size());
    }

    /**
     * Returns set of vertices from a set of edges of the graph.
     *
     * @param graph graph
     * @param edges subset of edges of the graph
     * @param <V> vertex of the graph
     * @param <E> edge of the graph
     * @return set of vertices
     */
    public static <V, E> HashSet<V> getVerticesFromEdgeSet(UndirectedGraph<V, E> graph, Set<E> edges) {
        HashSet<V> vertices = new HashSet<>();
        for (E edge : edges) {
            vertices.add(graph.getEdgeSource(edge));
            vertices.add(graph.getEdgeTarget(edge));
        }
        return vertices;
    }


}
