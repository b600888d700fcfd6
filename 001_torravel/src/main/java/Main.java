import java.io.File;
import java.io.FileNotFoundException;

import torravel.MatchingMaker;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.alg.interfaces.MatchingAlgorithm;
import org.jgrapht.ext.ImportException;
import org.jgrapht.graph.DefaultEdge;

import util.FileToGraph;

/**
 * Computes a matching for a graph chosen in a dialog, once without and once with
 * torravel, and prints the results and computation times.
 */
public class Main {
	
	/**
	 * Nothing is done when any argument is given.
	 */
	public static void main(String args[]) throws FileNotFoundException, ImportException  {		
		// Only in the case if program is started without arguments there is a dialog to choose file
		if (args.length == 0) {    			
			OpenFrame openFrame = new OpenFrame();
			File file = openFrame.getFile();
			openFrame.dispose();
			if (file == null) {
				System.out.println("You cancelled the choice");
				return;
			}
			UndirectedGraph<String, DefaultEdge> graph = FileToGraph.fileToGraph(file);
			System.out.println("GRAPH:\n" + file.getName());						
			System.out.println("# nodes: " + graph.vertexSet().size());						
			System.out.println("# edges: " + graph.edgeSet().size());
			System.out.println("______\nMATCHING:");
			long start = System.currentTimeMillis();
			MatchingAlgorithm.Matching<DefaultEdge> matching 
						= MatchingMaker.computeMatching(graph, 1, 0).getMatching();
			long end = System.currentTimeMillis();
			System.out.println(matching.toString());
			System.out.println("weight of matching: " + matching.getWeight());
			// The elapsed time is split into minutes, seconds and milliseconds, for example 75,250
			// ms prints as "1 min. 15 sec. 250 ms.".
			System.out.println("computation time: " + (end - start) / 1000 /60 + " min. " 
					+ (end - start) / 1000 %60 + " sec. " + (end - start) %1000 + " ms. ");
			
			System.out.println("______\nTORRAVEL + MATCHING:");
			start = System.currentTimeMillis();
			MatchingAlgorithm.Matching<DefaultEdge> matching_k 
						= MatchingMaker.computeMatching(graph, 1, 2).getMatching();
			end = System.currentTimeMillis();
			System.out.println(matching_k.toString());
			System.out.println("weight of matching: " + matching_k.getWeight());
			System.out.println("computation time: " + (end - start) / 1000 /60 + " min. " 
					+ (end - start) / 1000 %60 + " sec. " + (end - start) %1000 + " ms. ");	
		}
	}
}
