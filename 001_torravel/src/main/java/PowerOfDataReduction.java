import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

import torravel.EdgeStorageCell;
import torravel.Torravel;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import util.Converter;
import util.FileToGraph;
import util.WrongFileFormatException;

public class PowerOfDataReduction {
	
	/**
	 * Reads the DIMACS graph files in the directory given as first argument, kernelizes each with
	 * the chosen method and writes one tab-separated result row per file.
	 */
	public static void main(String[] args) {
		
		// This part is to check the usage of the program and words of help.
		if (args.length == 0) {
			System.out.println("Called program without arguments. Must at least specify the "
					         + "directory with input graph files.");
			System.out.println("For example: dataset/SNAP/test/");
			System.out.println("Input graphs must be in DIMACS format.");
			System.out.println("Set first argument to '-help' to list further options.");
			return;
		} else if (args[0].equals("-help")) {
			System.out.println("The first argument must always be the directory with input files.");
			System.out.println("Following options can be added after the directory:");
			System.out.println("-kX   \t     \t Torravel method. Replace X by 1-3. "
					         + "Default is 1.");
			System.out.println("             \t\t 1: Data reduction rules for vertices");
			System.out.println("             \t\t    with degree 0, 1, and 2");
			System.out.println("             \t\t    without degree restriction");
			System.out.println("             \t\t 2: Data reduction rules for vertices");
			System.out.println("             \t\t    with degree 0, 1, and 2");
			System.out.println("             \t\t    with degree restriction used for the merging");
			System.out.println("             \t\t    the approach of torravel method 1");
			System.out.println("             \t\t 3: Data reduction rules for vertices");
			System.out.println("             \t\t    with degree 0, 1, and 2");
			System.out.println("             \t\t    with degree restriction used for the merging");
			System.out.println("             \t\t    the special approach");
			System.out.println("-outputfile  \t Output file for results. Default is 'Results_PowerOfDataReduction'.");
			System.out.println("To show this usage information, set first argument to '-help'.");
			return;
		}
		File outputFile = new File("Results_PowerOfDataReduction.log");
		int method = 1;
		// This part is to list the input files.
		File dir = new File(args[0]);
		File[] list = dir.listFiles();
		if (list == null) {
			System.out.println("Directory doesn't exist.");
			System.out.println("First argument must be the directory with input graph files.");
			System.out.println("For example: dataset/SNAP/test/");
			System.out.println("Input graphs must be in DIMACS format.");
			System.out.println("Set first argument to '-help' for usage information.");
			return;
		} else if (list.length==0) {
			System.out.println("Directory has no files.");
			return;
		}
		// This part is to set the variables corresponding to input arguments.
		if (args.length > 1) {
			int i = 1;
			boolean wellFormed = true;
			try {
				for ( ; i<args.length; i++)
					switch (args[i]) {
					case "-k1": method=1; break;
					case "-k2": method=2; break;
					case "-k3": method=3; break;
					// -outputfile needs a following value. As the last argument it makes the call
					// malformed and the run stops. ".log" is appended, so "-outputfile res" writes
					// res.log.
					case "-outputfile": if (i+1==args.length) wellFormed = false;
					else outputFile = new File(args[++i]+".log");
					break;
					default: ; // Unknown options are ignored.
					}
			} catch (NumberFormatException e) {
				wellFormed = false;
			}
			if (!wellFormed) {
				System.out.println("Program does not understand arguments of program call.");
				System.out.println("Set first argument to '-help' for usage information.");
				return;
			}
		}
		// This part is to inform the user that the program is working.
		System.out.println("Computation is started with torravel method "+method+",\n"
				         + "that implies data reduction rules for vertices with degree 0, 1, and 2");
		switch (method) {
		case 1: System.out.println("without degree restriction"); break;
		case 2: System.out.println("with degree restriction used for the merging the approach of torravel method 1"); break;
		case 3: System.out.println("with degree restriction used for the merging the special approach"); break;
		}
		System.out.print("Please wait. ");
		// This part is to create output file. It is closed however the loop ends, so the rows
		// written stay.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
			writer.write("graph\t");
			writer.write("nodes\t");
			writer.write("remaining nodes\t");
			writer.write("% remaining nodes\t");
			writer.write("edges\t");
			writer.write("remaining edges\t");
			writer.write("% remaining edges\t");
			writer.write("reserved edges\t");
			writer.write("computation time\n");
			// This part is to sort the files according to their size from small to big. Smaller files are faster to compute.
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					return Long.compare(f1.length(), f2.length());
				}
			});
			// This part is to inform the user that the program is starting to compute.
			System.out.println("Working on:");
			// This part is to work on the files.
			int counter = 0;
			// Hidden files and subdirectories are sorted with the rest but skipped here, so they
			// get no counter number.
			for (File file : list)
				if (file.isFile() && !file.isHidden()) {
					counter++;
					System.out.print("  "+counter+") "+file.getName()+" ("+file.length()/1024+" KB), "+"started "
							         +DateFormat.getDateTimeInstance().format(new Date()));
					// This part is to convert the input file.
					try {
						// The converted file replaces the original, so the name in the result row
						// is that of the converted file. A file with the wrong format is skipped
						// after its counter number is printed, and it gets no row.
						file = Converter.convertFile(file);
					} catch (WrongFileFormatException wff) {
						System.out.print(", ");
						System.err.print("stopped "+DateFormat.getDateTimeInstance().format(new Date())+". ");
						System.err.println(wff.getMessage());
						continue;
					}
					//  This part is to create a graph representation for the current input file and kernelize it.
					UndirectedGraph<String, DefaultEdge> graph = FileToGraph.fileToGraph(file);
					// These counts are taken before kernelize because the remaining counts below
					// are read from the same graph object afterwards.
					int nodes = graph.vertexSet().size();
					int edges = graph.edgeSet().size();
					long start = System.currentTimeMillis();
					// Only the size of the returned set is used, in the "reserved edges" column.
					Set<EdgeStorageCell<DefaultEdge>> toMatching = Torravel.kernelize (graph, method);
					long end = System.currentTimeMillis();
					System.out.println(", completed "+DateFormat.getDateTimeInstance().format(new Date()));
					// This part is to write results.
					writer.write(file.getName()+"\t");
					writer.write(nodes+"\t");
					writer.write(graph.vertexSet().size()+"\t");
					// Percentage with two decimals: 37 of 120 nodes gives round(3083.33) = 3083,
					// written as 30.83. With zero nodes the quotient is NaN, which Math.round
					// turns into 0, so 0.0 is written.
					writer.write(((double)Math.round(10000.0*graph.vertexSet().size()/nodes)/100)+"\t");
					writer.write(edges+"\t");
					writer.write(graph.edgeSet().size()+"\t");
					writer.write(((double)Math.round(10000.0*graph.edgeSet().size()/edges)/100)+"\t");
					writer.write(toMatching.size()+"\t");
					// Milliseconds to seconds: 2345 ms is written as 2.345.
					writer.write((end-start)/1000.0+"\n");
				}
			writer.close();
		} catch (IOException e) {
			System.err.println("IOException. Computation is breaked.");
			return;
		} catch (NullPointerException e) {
			System.err.println("NullPointerException. Computation is breaked.");
			return;
		}
		System.out.println("Computation is finished. Results are in the file \""+outputFile.getName()+"\".");
	}
	
}
