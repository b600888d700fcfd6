package torravel;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.Set;

import org.jgrapht.Graphs;
import org.jgrapht.UndirectedGraph;

/**
 * Class containing static methods for DRR and QDRR.
 * 
 *
 */
public class Torravel {

	/**
	 * Kernelizes the provided graph using DRR. This method use additional specific heuristic.
	 * 
	 * @param graph
	 * @return Set of pairs of edges that should be added to matching obtained by a chosen algorithm on the kernel (the graph after reductions).
	 */
	public static <V, E> Set<EdgeStorageCell<E>> kernelizeWithDegreeRestrictionUsedSpecificMethod(UndirectedGraph<V, E> graph) {
		return kernelize(graph, 3);
	}
	/**
	 * Kernelizes the provided graph using DRR. In this method the general scheme is used.
	 * 
	 * @param graph
	 * @return Set of pairs of edges that should be added to matching obtained by a chosen algorithm on the kernel (the graph after reductions).
	 */
	public static <V, E> Set<EdgeStorageCell<E>> kernelizeWithDegreeRestrictionUsedMethodWithoudDegreeRestriction(UndirectedGraph<V, E> graph) {
		return kernelize(graph, 2);
	}	
	/**
	 * Kernelizes the provided graph using QDRR.
	 * 
	 * @param graph
	 * @return Set of pairs of edges that should be added to matching obtained by a chosen algorithm on the kernel (the graph after reductions).
	 */
	public static <V, E> Set<EdgeStorageCell<E>> kernelizeWithoutDegreeRestriction(UndirectedGraph<V, E> graph) {
		return kernelize(graph, 1);
	}	
	
	
	
	/**
	 * Reduces the graph in place and returns the edges taken out along the way. Method 1 is QDRR,
	 * 2 is the general DRR scheme, and 3 is the specific DRR method.
	 */
	public static <V, E> Set<EdgeStorageCell<E>> kernelize(UndirectedGraph<V, E> graph, int method){
		// Kept in the order of the reductions, which ToMatching takes back from the last.
		Set<EdgeStorageCell<E>> edgesToMatching = new LinkedHashSet<EdgeStorageCell<E>>();
		// The queue may hold duplicates, or vertices already removed or grown past degree 2. Each
		// one is rechecked when polled.
		Queue<V> verticesOfDeg0_1_2 = new LinkedList<V>();
		for(V vertex : graph.vertexSet()) {
			int deg = graph.degreeOf(vertex);
			if(deg != 0 && deg != 1 && deg !=2)
				continue;
			verticesOfDeg0_1_2.add(vertex);
		}
		while(!verticesOfDeg0_1_2.isEmpty()) {
			V vertex = verticesOfDeg0_1_2.poll();
		    if(!graph.containsVertex(vertex))
		    	continue;
		    int deg = graph.degreeOf(vertex);
		    if(deg == 0) {
		    	graph.removeVertex(vertex);
		    	continue;
		    }
		    if(deg == 1) {
		    	// The single edge to this neighbor is matched and both ends are removed, so every
		    	// other neighbor of the neighbor loses one degree.
		    	V neighbor = Graphs.neighborListOf(graph, vertex).get(0);
		    	if(method == 1) {
		    	Set<E> edgesOfNeighbor = graph.edgesOf(neighbor);
		    	for(E e : edgesOfNeighbor) {
		    		V neighborOfNeighbor = Graphs.getOppositeVertex(graph, e, neighbor);
		    		// A degree of 3 drops to 2 once the neighbor is removed.
		    		if(graph.degreeOf(neighborOfNeighbor) == 3)
		    			verticesOfDeg0_1_2.add(neighborOfNeighbor);
		    	}
		        }
		    	else {
		    		List<V> neighborsOfNeighbor = Graphs.neighborListOf(graph, neighbor);
		    		ListIterator<V> iter = neighborsOfNeighbor.listIterator();
		    		while(iter.hasNext()) {
		    			V nn = iter.next();
		    			int deg_nn = graph.degreeOf(nn);
		    			// A degree of 2 or 3 drops to 1 or 2 once the neighbor is removed.
		    			if(deg_nn != 2 && deg_nn != 3)
		    				continue;
		    			verticesOfDeg0_1_2.add(nn);
		    		}
		    	}
		    	// The edge must be read before its endpoints are removed.
		    	edgesToMatching.add(new EdgeStorageCell<E>(graph.getEdge(vertex, neighbor)));
		    	graph.removeVertex(neighbor);
		    	graph.removeVertex(vertex);
		    	continue;
		    }
		    if(deg == 2) {
		    	List<V> neighbors = Graphs.neighborListOf(graph, vertex);
		        V u = neighbors.get(0);
		        V w = neighbors.get(1);
		        int degU = graph.degreeOf(u);
		        int degW = graph.degreeOf(w);
		        // Folding: u and w are merged, and the two edges of vertex are stored as a pair.
		        // Which of them is used is decided in post-processing.
		        if(method == 1 || (method == 2 && degU<=2 && degW<=2)) {
		        	V toDelete = merge(graph, u, w, verticesOfDeg0_1_2);
		            // Both edges of vertex still exist here, because merge skips the common
		            // neighbor. They must be read before vertex is removed.
		            edgesToMatching.add(new EdgeStorageCell<E>(graph.getEdge(vertex, u), graph.getEdge(vertex, w)));
		            graph.removeVertex(vertex);
		            graph.removeVertex(toDelete);
		            if(method == 1) {
		               // The survivor is queued only if merging brought its degree from above 2
		               // down to 2 or less.
		               if(toDelete.equals(w) && degU>2 && graph.degreeOf(u)<=2)
		            	  verticesOfDeg0_1_2.add(u);
		               if(toDelete.equals(u) && degW>2 && graph.degreeOf(w)<=2)
		        	      verticesOfDeg0_1_2.add(w);
		               }
		            else {
		            	if(toDelete.equals(w) && graph.degreeOf(u)<=2)
		                   verticesOfDeg0_1_2.add(u);
		                if(toDelete.equals(u) && graph.degreeOf(w)<=2)
		        	      verticesOfDeg0_1_2.add(w);
		            }		        	
		        }
		        // Both neighbors have degree 1 or 2. Vertex is removed first, so a neighbor of
		        // degree 2 has exactly one neighbor left.
		        if(method == 3 && degU<=2 && degW<=2) {
		            E vu = graph.getEdge(vertex, u);
		            E vw = graph.getEdge(vertex, w);
		            graph.removeVertex(vertex);
		            if(degU>1 && degW>1) {
		                V neighborU = Graphs.neighborListOf(graph, u).get(0);
		                V neighborW = Graphs.neighborListOf(graph, w).get(0);
		                // Triangle: once w is removed, u is isolated and is queued for removal.
		                if(neighborU.equals(w)) {
		                	graph.removeVertex(w);
		                	edgesToMatching.add(new EdgeStorageCell<E>(vw));
		                	verticesOfDeg0_1_2.add(u);
		                	continue;
		                }
		                // u and w share their remaining neighbor, which loses one degree when w is
		                // removed.
		                if(neighborU.equals(neighborW)) {
		                	graph.removeVertex(w);
		                    edgesToMatching.add(new EdgeStorageCell<E>(vw));
		                    if(graph.degreeOf(neighborU)==2)
		                    	verticesOfDeg0_1_2.add(neighborU);
		                	verticesOfDeg0_1_2.add(u);
		                	continue;
		                }
				        // Path: u takes the place of w next to the other neighbor of w, whose
				        // degree stays the same.
				        graph.addEdge(u, neighborW);
				        graph.removeVertex(w);
				        edgesToMatching.add(new EdgeStorageCell<E>(vw));
				      	verticesOfDeg0_1_2.add(u);
				      	continue;
		            }
		            // w had degree 1, so its edge to vertex is matched, and u is left with degree
		            // 1.
		            if(degU>1) {
		              graph.removeVertex(w);
					  edgesToMatching.add(new EdgeStorageCell<E>(vw));
				      verticesOfDeg0_1_2.add(u);
				      continue;
				    }
		            if(degU==1 && degW>1) {
		            	graph.removeVertex(u);
						edgesToMatching.add(new EdgeStorageCell<E>(vu));
					    verticesOfDeg0_1_2.add(w);
					    continue;
		            }
		            // u-vertex-w is a path of three vertices, and the edge to u is matched.
		            graph.removeVertex(u); 
					edgesToMatching.add(new EdgeStorageCell<E>(vu));
		        }		    	
		    }
		}
		return edgesToMatching;
	}
	
	  
	  /**
	   * Merges the lower-degree vertex of u and w into the other and returns it for the caller to
	   * remove. On a tie w is returned. Neighbors whose degree will fall from 3 to 2 are added to
	   * the queue.
	   */
	  public static <V, E> V merge(UndirectedGraph<V, E> graph, V u, V w, Queue<V> verticesOfDegLess3) {
		  int degU = graph.degreeOf(u);
		  int degW = graph.degreeOf(w);
		  if(degU >= degW) {
			  List<V> neighborsW = Graphs.neighborListOf(graph, w);
			  for(V v : neighborsW) {
				  // an already existing edge means v loses a degree once w is removed
				  if((!v.equals(u)) && (graph.addEdge(u, v) == null) && (graph.degreeOf(v)==3))
					  verticesOfDegLess3.add(v);
			  }
			  return w;
		  }
		  else {
			  List<V> neighborsU = Graphs.neighborListOf(graph, u);
			  for(V v : neighborsU) {
				  if((!v.equals(w)) && (graph.addEdge(w, v) == null) && (graph.degreeOf(v)==3))
					  verticesOfDegLess3.add(v);
			  }
			  return u;
		  }
	  }
	  
}
