/*
 * Reads each regular, non-hidden file in the directory given as the first argument, smallest
 * first, and converts it with Converter.convertFile. It then builds an undirected graph with
 * FileToGraph, reduces it in place with Torravel.kernelize using the chosen method, and writes the
 * remaining edges to "<name>.kernel.txt" in the output directory. Options after the directory pick
 * the method (-k1 to -k3) and the output directory (-output), and any other argument is ignored. A
 * file that fails conversion is reported and skipped, while an IOException or NullPointerException
 * ends the whole run.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import torravel.Torravel;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import util.Converter;
import util.FileToGraph;
import util.WrongFileFormatException;

/**
 * This program computes kernels for several DIMACS files in a directory and 
 * writes the edges of each kernel into an output file.
 */
public class KernelOutput {
	
	/**
	 * Program computes a kernel of each graph using torravel method 1, 2 or 3
	 * @param args 			first argument defines the directory with the input files, following 
	 * 						arguments must be 
	 * 						<ul>
	 * 							<li><code>-k1</code> (for torravel method 1), 
	 * 							<li><code>-k2</code> (for torravel method 2), 
	 * 							<li><code>-k3</code> (for torravel method 3), 
	 * 						</ul> 
	 * 						optionally followed by a specification of the output directory.
	 */
	public static void main(String[] args) {		
		if (args.length == 0) {
			System.out.println("Called program without arguments." + 
					" Must at least specify the directory with input graph files.");
			System.out.println("For example: " + "dataset/" + "SNAP/test/");
			System.out.println("Input graphs must be in DIMACS format.");
			System.out.println("Set first argument to '-help' to list further options.");
			return;
		}
		if (args[0].equals("-help")) {
			System.out.println("The first argument must always be the directory with input " 
					+ "files.");
			System.out.println("Following options can be added after the directory:");
			System.out.println(
					"-kX   \t     \t Torravel method. Replace X by 1-3. "
					+ "Default is 1.");
			System.out.println(
					"             \t\t 1: Data reduction rules for vertices");
			System.out.println(
					"             \t\t    with degree 0, 1, and 2");
			System.out.println(
					"             \t\t    without degree restriction");
			System.out.println(
					"             \t\t 2: Data reduction rules for vertices");
			System.out.println(
					"             \t\t    with degree 0, 1, and 2");
			System.out.println(
					"             \t\t    with degree restriction used for the merging");
			System.out.println(
					"             \t\t    the approach of torravel method 1");
			System.out.println(
					"             \t\t 3: Data reduction rules for vertices");
			System.out.println(
					"             \t\t    with degree 0, 1, and 2");
			System.out.println(
					"             \t\t    with degree restriction used for the merging");
			System.out.println(
					"             \t\t    the special approach");
			System.out.println(
					"-output      \t Directory for output files. Default is the directory 'kernel'"); 
			System.out.println(
					"             \t in the directory with input files.");
			System.out.println(
					"To show this usage information, set first argument to '-help'.");
			return;
		}
		File folder = new File(args[0]);
		File[] list = folder.listFiles();
		if (list == null) {
			System.out.println("Directory doesn't exist.");
			System.out.println("First argument must be the directory with input graph files.");
			System.out.println("For example: " + "dataset/" + "SNAP/test/");
			System.out.println("Input graphs must be in DIMACS format.");
			System.out.println("Set first argument to '-help' for usage information.");
			return;
		}
		if (list.length == 0) {
			System.out.println("Directory has no files.");
			return;
		}	
		// The default output is the subdirectory "kernel" of the input directory, so
		// "dataset/SNAP/test" becomes "dataset/SNAP/test/kernel/". A later -output replaces this
		// whole path rather than being added to it.
		String output = args[0];
		if(!output.endsWith("/")) { output += "/"; }
		output += "kernel/";
		int method = 1;
		if (args.length > 1) {
			boolean wellFormed = true;
			for (int arg = 1; arg < args.length; arg++) {
				try {
					switch (args[arg]) {
						case "-k1"		  : method = 1;
										 	break;
						case "-k2"		  : method = 2;
										 	break;
						case "-k3"	      : method = 3;
											break;
						// -output needs a following value, so if it is the last argument the call
						// is rejected. Otherwise ++arg consumes the value, which keeps the loop
						// from reading it as an option.
						case "-output"	  : if (arg + 1 == args.length) {
												wellFormed = false;
												break;
											} 
											output = args[++arg];
											break;	
						default	: break;
					}
				} catch (NumberFormatException e) {
					wellFormed = false;
					break;
				}
				if(!wellFormed) {
					break;
				}
			}
			if(!wellFormed) {
				System.out.println("Program does not understand arguments of program call.");
				System.out.println("Set first argument to '-help' for usage information.");
				return;
			}
		}
		// The trailing slash is needed because output file names are built below by plain string
		// concatenation.
		if(!output.endsWith("/")) { output += "/"; }
		File dir = new File(output);
		// mkdir creates only the last element of the path, so the parent of the output directory
		// must already exist.
		if(!dir.exists() || !dir.isDirectory()) {
			try {
				dir.mkdir();
			} catch(SecurityException se){
				se.getMessage();
				return;
			} 
		}
		
		System.out.println("Computation is started with the following parameters:");
		System.out.println("- torravel method " + method + ":"+"\n"
				+ "\tdata reduction rules for vertices with degree 0, 1, and 2 ");
		switch (method) {
			case 1: System.out.println("\twithout degree restriction"); break;
			case 2: System.out.println("\twith degree restriction used for the merging "
					+ "the approach of torravel method 1");
					break;
			case 3: System.out.println("\twith degree restriction used for the merging "
					+ "the special approach");
					break;
		}
		System.out.println("- output directory: " + output); 
		System.out.print("Please wait. ");
		try {						
			// Sorting by length processes smaller graphs first. Equal lengths keep their listing
			// order because sorting an object array is stable.
			Arrays.sort(list, new Comparator<File>() { // sort files from smallest to largest
			     @Override
			     public int compare(File f1, File f2) {
			          return Long.compare(f1.length(), f2.length());
			     }
			 });
			System.out.println("Working on:");
			String nameForNewFile;
			int counter = 0;
			for (File file : list) {
				// Directories, such as an existing kernel folder inside the input directory, and
				// hidden files are skipped without being counted.
				if (file.isFile() && !file.isHidden()) {
					// The pattern removes only the last extension. "graph.dimacs.txt" becomes
					// "graph.dimacs.kernel.txt", and a name without a dot such as "graph" becomes
					// "graph.kernel.txt".
					nameForNewFile = output + file.getName().replaceFirst("[.][^.]+$", "")
							+ ".kernel.txt";
					File outputFile = new File(nameForNewFile);
					// The kernel file is opened before conversion, so a file that fails conversion
					// still leaves an empty kernel file behind once the writer is closed in the
					// catch.
					BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
					counter++;
					System.out.print("  " + counter + ") " + file.getName() + " (" 
							+ file.length() / 1024 + " KB), " + "started "
							+ DateFormat.getDateTimeInstance().format(new Date()));
					try {
						// file is rebound to the converted file, and that file is what FileToGraph
						// reads next.
						file = Converter.convertFile(file);
					} catch (WrongFileFormatException wff) {
						System.out.print(", ");
						System.err.print("stopped "
								+ DateFormat.getDateTimeInstance().format(new Date()) + ". ");
						System.err.println(wff.getMessage());
						writer.close();
						continue;
					}
					UndirectedGraph<String, DefaultEdge> graph = FileToGraph.fileToGraph(file);
					// kernelize changes graph in place, so the edges still present afterwards form
					// the kernel written below.
					Torravel.kernelize(graph, method);
					
					// Each edge becomes one line of source and target vertex separated by a tab,
					// with no header line and no weights.
					for(DefaultEdge de : graph.edgeSet()) {
						writer.write(graph.getEdgeSource(de));
						writer.write("\t");
						writer.write(graph.getEdgeTarget(de));						
						writer.write("\n");
					}
					writer.close();
				
					System.out.println(", completed "
							+ DateFormat.getDateTimeInstance().format(new Date()));
				}
			}
		} catch (IOException e) {
			// An IOException on any file stops the remaining files as well, and the final
			// "finished" message is not printed.
			System.err.println("IOException. Computation is breaked.");			
			return;
		} catch (NullPointerException e) {
			System.err.println("NullPointerException. Computation is breaked.");
			return;
		}
		System.out.println("Computation is finished.");
	}
}
