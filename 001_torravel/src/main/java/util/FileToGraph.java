package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

/**
 * Builds a simple undirected graph from an edge list as Converter writes it: one edge per line,
 * the two vertices separated by the first tab.
 */
public final class FileToGraph {

	/**
	 * I/O errors are printed, not thrown; the graph read so far is returned.
	 */
	public static UndirectedGraph<String, DefaultEdge> fileToGraph(File file)
	{
		UndirectedGraph<String, DefaultEdge> graph = new SimpleGraph<String, DefaultEdge>(DefaultEdge.class);
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null)
			{
				int index = line.indexOf("\t");
				String from = line.substring(0, index);
				String to = line.substring(index + 1);
				graph.addVertex(from);
				graph.addVertex(to);
				// An edge already in the graph is not added a second time.
				graph.addEdge(from, to);
			}
			reader.close();
		}
		catch (FileNotFoundException e)
		{
			System.err.println("file not found...");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return graph;
	}
}
