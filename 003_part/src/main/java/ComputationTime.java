import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import torravel.MatchingAndComputationTimes;
import torravel.MatchingMaker;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import util.Converter;
import util.FileToGraph;
import util.WrongFileFormatException;

/**
 * Computes matchings and times for given graphs.
 */
public class ComputationTime
{
	
	/**
	 * Static test class for computing graphs.
	 */
	public static class Testing extends Thread
	{
		// data of tested graph
		private File    file;
			
		// parameters
		private int algo = 1;
		private int method = 1;
		
		// results
		private int vertexNumber = -1;
		private int edgeNumber   = -1;
		private int size         = -1;
		/**
		 * Indices are fixed: 0 is the overall time measured here, and 1 to 3 come from the
		 * matching result. Each stays -1 until run finishes.
		 */
		private double[] time     =  new double[]{-1, -1, -1, -1}; // OVERALL, DRR, MATCHING, POSTPROCESSING
		
		// Asks whether computation of this graph is completed.
		private volatile boolean completed = false;
	
		// If there is a problem with the converter of the graph file or
		// for wrong file format, then it is set to false.
		private boolean noException = true;
	
		public void run()
		{
			// Convert file if this is neccessary.
			try {
				// The field is replaced by the converted file, so getFile returns the converted
				// file. The results row uses the name of the listed file.
				file = Converter.convertFile(file);
			}
			catch (WrongFileFormatException wff) {
				System.out.print(". ");
				System.err.println(wff.getMessage());
				// With noException false, main writes no row and does not count this file as a
				// timeout. Any other exception ends run with completed still false, so main treats
				// it like a timeout.
				noException = false;
				return;
			}
		
			// Create graph from file
			UndirectedGraph<String, DefaultEdge> graph = FileToGraph.fileToGraph(file);
			vertexNumber = graph.vertexSet().size();
			edgeNumber   = graph.edgeSet().size();

			// Compute matching, unless the time is already up.
			if (isInterrupted()) return;
			long start = System.currentTimeMillis();
			MatchingAndComputationTimes<DefaultEdge> matching = MatchingMaker.computeMatching(graph, algo, method);
			long end   = System.currentTimeMillis();
			
			// Compute size and time.
			size = (int) matching.getMatching().getWeight();
				
			// Converts milliseconds to seconds, so 2500 ms is written as 2.5.
			time[0] = (end - start)/1000.0;
			time[1] = matching.getTimeForDRR();
			time[2] = matching.getTimeForMatching();
			time[3] = matching.getTimeForPostprocessing();
		
			// Show that computation is completed.
			completed = true;
		}

		public int getVertexNumber()      { return vertexNumber;}
		public int getEdgeNumber()        { return edgeNumber;  }
		public int getSize()              { return size;        }
		public double[] getTime()         { return time;        }
		public boolean isCompleted()      { return completed;   }
		public boolean hasNoException()   { return noException; }
		public File getFile()             { return file;        }
		
		public void setFile(File file)    { this.file  = file;  }
		public void setAlgo(int algo)     { this.algo  = algo;  }
		/**
		 * Sets the torravel method, 0 to 3 as listed in the help text.
		 */
		public void setMethod(int method)     { this.method  = method;  }
		
	}
	
	public static void main(String[] args)
	{
		// Set default values.
		// Default time limit of 1 hour per graph  
		int    timeout = 3600000; // = 1000*60*60 ms = 1h
		// The threshold is compared with byte sizes from File.length().
		double abortFactor = 1;   // finish if current file size > abortFactor * first file size with timeout
		File outputFile    = new File("Results_ComputationTime.log");
		int algo = 1;
		int method = 1;
		
		// Do nothing if there are no arguments.
		if (args.length == 0) {
			System.out.println("Called program without arguments. Must at least specify the directory with input graph files.");
			System.out.println("For example: dataset/SNAP/test/");
			System.out.println("Input graphs must be in DIMACS format.");
			System.out.println("Set first argument to '-help' to list further options.");
			return;
		}

		// Help option
		if (args[0].equals("-help")) {
			System.out.println("The first argument must always be the directory with input files.");
			System.out.println("Following options can be added after the directory:");
			System.out.println("-aX   \t     \t Matching algorithm. Replace X by 1-3. Default is 1.");
			System.out.println("             \t\t 1: Edmonds' Blossom Shrinking");
			System.out.println("             \t\t 2: Greedy Weighted Matching");
			System.out.println("             \t\t    (factor 1/2 approximation algorithm)");
			System.out.println("             \t\t 3: Path Growing Weighted Matching");
			System.out.println("             \t\t    (factor 1/2 approximation algorithm)");
			System.out.println("-kX   \t     \t Torravel method. Replace X by 0-3. Default is 1.");
			System.out.println("             \t\t 0: Without data reduction rules.");
			System.out.println("             \t\t 1: Data reduction rules for vertices");
			System.out.println("             \t\t    with degree 0, 1, and 2");
			System.out.println("             \t\t    without degree restriction.");
			System.out.println("             \t\t 2: Data reduction rules for vertices");
			System.out.println("             \t\t    with degree 0, 1, and 2");
			System.out.println("             \t\t    with degree restriction used for the merging");
			System.out.println("             \t\t    the approach of torravel method 1.");
			System.out.println("             \t\t 3: Data reduction rules for vertices");
			System.out.println("             \t\t    with degree 0, 1, and 2");
			System.out.println("             \t\t    with degree restriction used for the merging");
			System.out.println("             \t\t    the special approach.");
			System.out.println("-outputfile  \t Output file for results. Default is 'Results_ComputationTime'.");
			System.out.println("-timelimit   \t Limit in milliseconds for the computation time of one graph.");
			System.out.println("             \t Default is one hour.");
			System.out.println("-abortfactor \t Computation will be finished if");
			System.out.println("             \t\t size of actual file > ( abort factor * size of first file");
			System.out.println("             \t\t whose computation time was over time limit ).");
			System.out.println("             \t Default is 1.");
			System.out.println("To show this usage information, set first argument to '-help'.");
			return;
		}
		
		// Read list of files 
		File[] list = new File(args[0]).listFiles();
		
		// Check if the given directory exists.
		if (list == null) {
			System.out.println("Directory doesn't exist.");
			System.out.println("First argument must be the directory with input graph files.");
			System.out.println("For example: dataset/SNAP/test/");
			System.out.println("Input graphs must be in DIMACS format.");
			System.out.println("Set first argument to '-help' for usage information.");
			return;
		}

		// Check if the given directory has any files
		if (list.length == 0) {
			System.out.println("Directory has no files.");
			return;
		}
		
		// Set arguments
		if (args.length > 1) {
			boolean wellFormed = true;
			try {
				// Unknown options are ignored. If an option is repeated, the last one wins.
				for (int i = 1; i < args.length; i++) {
					switch (args[i]) {
						case "-a1": algo = 1; break;
						case "-a2": algo = 2; break;
						case "-a3": algo = 3; break;
						case "-k0": method = 0; break;
						case "-k1": method = 1; break;
						case "-k2": method = 2; break;
						case "-k3": method = 3; break;
						case "-timelimit": {
							// Check if an argument follows.
							if (i + 1 == args.length) {
								// This break only leaves the switch; the check after the switch
								// ends the loop.
								wellFormed = false;
								break;
							}
							// Add 1 to i, because remaining value was just read.
							timeout = Integer.parseInt(args[++i]);
							break;
						}
						case "-abortfactor": {
							// Is there an argument which should follow?
							if (i + 1 == args.length) {
								wellFormed = false;
								break;
							}
							// Add 1 to i, because remaining value was just read.
							abortFactor = Double.parseDouble(args[++i]);
							break;
						}
						case "-outputfile": {
							// Is there an argument which should follow?
							if (i + 1 == args.length) {
								wellFormed = false;
								break;
							}
							// Add 1 to i, because remaining value was just read.
							// Add extension ".log" to the given file name.
							outputFile = new File(args[++i] + ".log");
							break;
						}
					}
					if (!wellFormed) break;
				}
			} catch (NumberFormatException e) {
				// Thrown by parseInt or parseDouble when the value after -timelimit or
				// -abortfactor is not a number.
				wellFormed = false;
			}
			
			// Abort if arguments were not well formed.
			if (!wellFormed) {
				System.out.println("Program does not understand arguments of program call.");
				System.out.println("Set first argument to '-help' for usage information.");
				return;
			}
		}
		
		System.out.println("Computation is started with the following parameters:");
		switch (algo) {
		case 1: {System.out.println("- algortihm: Edmonds' Blossom Shrinking"); break;}
		case 2: {System.out.println("- algortihm: Greedy Weighted Matching"); break;}
		case 3: {System.out.println("- algortihm: Path Growing Weighted Matching"); break;}
		}
		if (method == 0)
			System.out.println("- without torravel");
		else {
			System.out.println("- torravel method " + method + ":\n"
					+ "\tdata reduction rules for vertices with degree 0, 1, and 2 ");
			switch (method) {
			case 1: {System.out.println("\twithout degree restriction"); break;}
			case 2: {System.out.println("\twith degree restriction used for the merging the approach of torravel method 1"); break;}
			case 3: {System.out.println("\twith degree restriction used for the merging the special approach"); break;}
			}
		}
		// For example, 3661234 ms is shown as 61 min. 1 sec. 234 ms.
		System.out.println("- time limit: "+timeout/1000/60+" min. "+timeout/1000%60+" sec. "+timeout%1000+" ms. ");
		System.out.println("- abort factor: "+abortFactor);
		System.out.print("Please wait. ");
		
		try {
			// Open file for writing results.
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			
			// Write title.
			writer.write("graph" +"\t");
			writer.write("nodes" +"\t");
			writer.write("edges" +"\t");
			writer.write("matching size"+"\t");
			writer.write("DRR [s]" +"\t");
			writer.write("matching [s]"+"\t");
			writer.write("postprocessing [s]");
			if (method != 0) writer.write("\ttotal kernelizaion "+method+" [s]");
			writer.write("\n");
			
			// Sort files by their size.
			Arrays.sort(list, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					// Ascending size order lets the loop stop at the first file above the abort
					// threshold, because every file after it is at least as large.
					return Long.compare(f1.length(), f2.length());
				}
			});
			
			System.out.println("Working on:");
			// -1 means no file has timed out yet, so no abort threshold applies.
			double sizeOfFirstFileOverTimeLimit = -1;
			int counter = 0; // Count files.
			for (File file : list) {
				// Finish after long computation if all other files are larger.
				if (sizeOfFirstFileOverTimeLimit != -1 && file.length() > abortFactor*sizeOfFirstFileOverTimeLimit) {
					System.out.println("Computation is stopped because sizes of all remaining files in this directories are more than\n"
							+ " abort factor * size of first file whose computation time was over time limit. (" + abortFactor + " * "
							+ sizeOfFirstFileOverTimeLimit/1024 + " KB )");
					break;
				}
				
				// Directories and hidden files are skipped before the counter, so numbering counts
				// only processed files.
				if (!file.isFile()) continue; // Ignore sub-directories.
				if (file.isHidden()) continue; // Ignore hidden files.
				
				counter++;
				System.out.print("  " + counter + ") " + file.getName() 
						+ " (" + file.length() / 1024 + " KB), "
						+ "started " + DateFormat.getDateTimeInstance().format(new Date()));
				
				// Start computation. Parameters of computation set in Testing.
				Testing tests = new Testing();
				tests.setFile(file);
				tests.setAlgo(algo);
				tests.setMethod(method);
				tests.setDaemon(true);
				tests.start();
				
				// Wait until computation is finished or time limit is reached.
				try {
					// The computation runs in its own thread so that this wait can give up after
					// the time limit. A time limit of 0 waits with no limit.
					tests.join(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Interrupt computation if its time is still not finished.
				tests.interrupt();

				// Collecting results if computation of this file was successful.
				if (tests.hasNoException()) {

					// Check whether computation of this graph is completed.
					if (tests.isCompleted()) {
						// Show results of this computation step on the command line for information.
						System.out.println(", completed " + DateFormat.getDateTimeInstance().format(new Date()));
						
						// Write resutls on the file
						// Write "file name".
						writer.write(file.getName()+"\t");
						
						// Write number of vertices and edges.
						writer.write(tests.getVertexNumber()+"\t");
						writer.write(tests.getEdgeNumber()+"\t");
						
						// Write matching size.
						writer.write(tests.getSize()+"\t");
												
						// Write times
						double[] time = tests.getTime();
						
						// With torravel there are four time columns: DRR, matching and
						// postprocessing, then the overall time under the "total torravel"
						// header. Without torravel the header has no total column, so DRR and
						// postprocessing are written as "-".
						if (method != 0) {
							for (int i = 1; i <= 3; i++)
								writer.write(time[i]+"\t");
							writer.write(time[0]+"\n");
						} else {
							writer.write("-\t");
							writer.write(time[2]+"\t");
							writer.write("-\n");
						}
						
					} else {
						// If computation of this graph is not finished,
						// then nothing is written to the results file.
						System.out.print(", ");
						System.err.println(		 "stopped " + DateFormat.getDateTimeInstance().format(new Date()));
						
						// Set the size of the current file.
						// Only first file whose computation is aborted is set.
						if (sizeOfFirstFileOverTimeLimit == -1) sizeOfFirstFileOverTimeLimit = file.length();
					}
						
				}
				
				// This prints only if the last entry of the sorted list is reached and is a
				// visible file. It does not print after an early abort or when the largest entry
				// is skipped.
				if (list[list.length-1] == file) {
					System.out.println("Computation is finished.");
				}
			}
			
			// Close results file.
			writer.close();
		}
		catch (IOException e) {
			System.err.println("IOException. Computation is breaked.");
			return;
		}
		catch (NullPointerException e) {
			System.err.println("NullPointerException. Computation is breaked.");
			return;
		}
		System.out.println("Results are in the file \"" + outputFile.getName() + "\".");
	}
	
}
