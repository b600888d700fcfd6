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
 * This program tests a matching algorithm combined with a torravel method for several
 * files in a directory and writes the computation times for each graph into a log file.
 */
public class ComputationTime {
	
	/**
	 * Program computes the computation time of the chosen matching algorithm and torravel
	 * method for all files in one directory. Writes the computation times for each graph
	 * into a log file.
	 * @param args 			first argument defines the directory with the input files, following 
	 * 						arguments specify
	 * 						<ul>
	 * 							<li>method for computing a matching 
	 * 							(<code>-a1</code>, <code>-a2</code>, or <code>-a3</code>)</li>
	 * 							<li>specify the used torravel method 
	 * 							(<code>-k1</code>, <code>-k2</code>, or <code>-k3</code>).</li>
	 * 							<li>output file for the results 
	 * 							(<code>-outputfile</code> followed by the file name)</li>
	 * 							<li>time limit in ms for the computation time of one graph 
	 * 							(<code>-timelimit</code> followed by specification of time in ms)</li>
	 * 							<li>abort factor for completion of computation 
	 * 							(<code>-abortfactor</code> followed by the factor).</li>
	 * 						</ul>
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
			System.out.println(
					"The first argument must always be the directory with input files.");
			System.out.println("Following options can be added after the directory:");
			System.out.println(
					"-aX   \t     \t Matching algorithm. Replace X by 1-3. "
					+ "Default is 1.");
			System.out.println(
					"             \t\t 1: Edmonds' Blossom Shrinking");
			System.out.println(
					"             \t\t 2: Greedy Weighted Matching");
			System.out.println(
					"             \t\t    (factor 1/2 approximation algorithm)");
			System.out.println(
					"             \t\t 3: Path Growing Weighted Matching");
			System.out.println(
					"             \t\t    (factor 1/2 approximation algorithm)");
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
					"-outputfile  \t Output file for results." 
					+ " Default is 'Results_ComputationTime'.");
			System.out.println(
						"-timelimit   \t Limit in milliseconds for the computation time of one graph.");
			System.out.println(
						"             \t Default is one hour.");
			System.out.println(
						"-abortfactor \t Computation will be finished if");
			System.out.println(
						"             \t\t size of actual file > ( abort factor * size of first file"); 
			System.out.println(
						"             \t\t whose computation time was over time limit ).");
			System.out.println(
						"             \t Default is 1.");
			System.out.println(
					"To show this usage information, set first argument to '-help'.");
			return;
		}
		// One hour is 1000 * 60 * 60 = 3,600,000 ms, well within int range. Thread.join treats a
		// value of 0 as waiting without limit.
		int timeout = 1000 * 60 * 60; // max computation time for one graph (in ms)
		double abortFactor = 1;
		File outputFile = new File("Results_ComputationTime.log");
		int algo = 1;
		int method = 1;
		File folder = new File(args[0]);
		// listFiles returns null when the path is not a directory or cannot be read. That case is
		// reported separately from an empty directory.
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
		if (args.length > 1) {
			boolean wellFormed = true;
			// Options may come in any order, and a later option overrides an earlier one of the
			// same kind. Unknown arguments are ignored silently.
			for (int arg = 1; arg < args.length; arg++) {
				try {
					switch (args[arg]) {
						case "-a1" : algo = 1;
									 break;
						case "-a2" : algo = 2;
									 break;
						case "-a3" : algo = 3;
				 					 break;
						case "-k1" : method = 1;
									 break;
						case "-k2" : method = 2;
									 break;
						case "-k3" : method = 3;
									 break;
						// An option that needs a value but is the last argument makes the whole
						// call malformed.
						case "-timelimit" : if (arg + 1 == args.length) {
										wellFormed = false;
										break;
									} 
									arg++;
									// A non-numeric value throws NumberFormatException, which is
									// caught below and turned into a malformed call.
									timeout = Integer.parseInt(args[arg]);
									break;
						case "-abortfactor" : if (arg + 1 == args.length) {
									wellFormed = false;
									break;
								} 
								arg++;
								abortFactor = Double.parseDouble(args[arg]);
								break;	
						case "-outputfile" : if (arg + 1 == args.length) {
									wellFormed = false;
									break;
								} 
								// ".log" is always appended, so "-outputfile res" writes
								// "res.log".
								outputFile = new File(args[++arg] + ".log");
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
		System.out.println("Computation is started with the following parameters:");
		switch (algo) {
			case 1: System.out.println("- algortihm: Edmonds' Blossom Shrinking"); break;
			case 2: System.out.println("- algortihm: Greedy Weighted Matching"); break;
			case 3: System.out.println("- algortihm: Path Growing Weighted Matching"); break;
		}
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
		// Minutes are not wrapped into hours: the default 3,600,000 ms prints as "60 min. 0 sec. 0
		// ms.".
		System.out.println("- time limit: " + timeout/1000/60 + " min. " 
				+ timeout/1000%60 + " sec. " + timeout%1000 + " ms. "); 
		System.out.println("- abort factor: " + abortFactor);
		System.out.print("Please wait. ");
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write("graph" + "\t"); // new column
			writer.write("nodes" + "\t"); // new column
			writer.write("edges" + "\t"); // new column
			writer.write("matching size" + "\t"); // new column
			writer.write("DRR" + "\t"); // new column
			writer.write("matching" + "\t"); // new column
			writer.write("postprocessing" + "\t"); // new column
			writer.write("total kernelizaion" + " " + method + "\n"); // new column, new line
			// The abort rule below depends on this ascending order. Once one file exceeds the
			// limit, every file after it is at least as large, so stopping skips none that would
			// pass.
			Arrays.sort(list, new Comparator<File>() { // sort files from smallest to largest
			     @Override
			     public int compare(File f1, File f2) {
			          return Long.compare(f1.length(), f2.length());
			     }
			 });					
			System.out.println("Working on:");
			// A value of -1 means no graph has exceeded the time limit yet.
			double sizeOfFirstFileOverTimeLimit = -1;
			int counter = 0;
			for (File file : list) {
				// With abort factor 1 and a first timed-out file of 2048 bytes, a file of 2048
				// bytes still runs, but one of 2049 bytes stops the loop.
				if (sizeOfFirstFileOverTimeLimit != -1
						&& file.length() > abortFactor * sizeOfFirstFileOverTimeLimit) {
					System.out.println("Computation is stopped because "
							+ "sizes of all remaining files in this directories are more than" + "\n"
							+ " abort factor * size of first file whose "
							+ "computation time was over time limit. (" 
							+ abortFactor + " * " + sizeOfFirstFileOverTimeLimit/1024.0 + " KB )");
					break;
				}						
				// Directories and hidden files are skipped and are not counted.
				if (file.isFile() && !file.isHidden()) {	
					counter++;
					System.out.print("  " + counter + ") " + file.getName() + " (" 
							+ file.length() / 1024 + " KB), " + "started "
							+ DateFormat.getDateTimeInstance().format(new Date()));
					Testing tests = new Testing();
					tests.setFile(file);
					tests.setAlgo(algo);
					tests.setMethod(method);
					// The graph is processed in its own thread, so the wait below can end after
					// the time limit. A daemon thread does not keep the program alive after that.
					tests.setDaemon(true);
					tests.start();
					try {
						tests.join(timeout);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// interrupt only sets the thread's interrupt flag. run reacts to it only before
					// the matching starts.
					tests.interrupt();
					// A graph whose conversion failed writes no row and does not set the abort
					// size.
					if (tests.hasNoException()) {
						if(tests.isCompleted()) {
							System.out.println(", completed "
									+ DateFormat.getDateTimeInstance().format(new Date()));
							writer.write(file.getName()+"\t"); // fill column
							writer.write(tests.getVertexNumber()+"\t"); // fill column
							writer.write(tests.getEdgeNumber()+"\t"); // fill column
							writer.write(tests.getSize()+"\t"); // fill column
							// Index 0 holds the total time and indices 1 to 3 hold the DRR,
							// matching and postprocessing times. Indices 1 to 3 are written first
							// to match the header order, and the total goes last.
							double[] time = tests.getTime();
							for (int k = 1; k <= 3; k++) {
								writer.write(time[k]+"\t"); // fill column(s)
							}
							writer.write(time[0]+"\n"); // fill column and end line
						} else {
							System.out.print(", ");
							System.err.println("stopped "
									+ DateFormat.getDateTimeInstance().format(new Date()));
							// Only the first timeout is recorded. Because of the sort, this is the
							// smallest file that timed out.
							if (sizeOfFirstFileOverTimeLimit == -1) {
								sizeOfFirstFileOverTimeLimit = file.length();
							}
						}
					}				
					// This prints only when the last file of the sorted list was reached and is a
					// visible regular file. It is not printed after an abort.
					if(list[list.length-1] == file) { System.out.println("Computation is finished."); }
				}
			}
			writer.close();
		} catch (IOException e) {
			System.err.println("IOException. Computation is breaked.");			
			return;
		} catch (NullPointerException e) {
			System.err.println("NullPointerException. Computation is breaked.");
			return;
		}
		System.out.println("Results are in the file \"" + outputFile.getName() + "\".");
	}	
	
	/**
	 * Runs the computation for one graph in its own thread, so that the caller can stop
	 * waiting after the time limit.
	 */
	public static class Testing extends Thread {
		/**
		 * After run, this holds the converted file rather than the one passed to setFile.
		 */
		private File file;
		private int algo = 1;
		private int method = 1;
		/**
		 * A value of -1 marks a count or size that has not been computed. It stays -1 if run fails
		 * or does not finish.
		 */
		private int vertexNumber = -1;	
		private int edgeNumber = -1;	
		private int size = -1;		
		/**
		 * Times in seconds: total, DRR, matching, postprocessing. Each stays -1 until the
		 * computation finishes.
		 */
		private double[] time = {-1, -1, -1, -1};
		private volatile boolean completed = false;
		private boolean noException = true;
		
		@Override
	    public void run() {
			try {
				// A file in the wrong format ends the thread with noException set to false and
				// completed left false.
				file = Converter.convertFile(file);
			} catch (WrongFileFormatException wff) {
				System.out.print(". ");
				System.err.println(wff.getMessage());
				noException = false;
				return;
			}
			UndirectedGraph<String, DefaultEdge> graph = FileToGraph.fileToGraph(file);
			vertexNumber = graph.vertexSet().size();
			edgeNumber = graph.edgeSet().size();
			if (isInterrupted()) return;
			long start = System.currentTimeMillis();
			MatchingAndComputationTimes<DefaultEdge> matching = MatchingMaker.computeMatching(graph, algo, method);
			long end = System.currentTimeMillis();
			// The matching weight is cast to int, so any fractional part is dropped.
			size = (int) matching.getMatching().getWeight();
			// Wall-clock time of the whole matching call; 1500 ms gives 1.5.
			time[0] = (end - start) / 1000.0;
			time[1] = matching.getTimeForDRR();
			time[2] = matching.getTimeForMatching();
			time[3] = matching.getTimeForPostprocessing();
			// This is set last, so true means every result field above has been filled.
			completed  = true;
		}

		public int getVertexNumber() {
			return vertexNumber;
		}
		
		public int getEdgeNumber() {
			return edgeNumber;
		}
		
		public int getSize() {
			return size;
		}	
		
		public double[] getTime() {
			return time;
		}	

		public boolean isCompleted() {
			return completed;
		}	
		
		public boolean hasNoException() {
			return noException;
		}	
		
		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}
		
		public void setAlgo(int algo) {
			this.algo = algo;
		}
		
		public void setMethod(int method) {
			this.method = method;
		}
	}	
}
