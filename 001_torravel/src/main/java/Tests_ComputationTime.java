/*
 * Benchmarks matching computation on every graph file in a fixed directory, smallest file first,
 * and writes one tab-separated row per finished file. For each file a daemon Testing thread
 * converts the file, builds the graph and runs MatchingMaker with algorithm 3 under methods 0 to
 * 3, storing sizes and times in its own fields. The main thread waits up to the time limit, then
 * reads those fields; a file that does not finish in time records its size, and later files larger
 * than abortFactor times that size are skipped.
 */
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

import org.jgrapht.Graphs;
import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

import util.Converter;
import util.FileToGraph;
import util.WrongFileFormatException;

public class Tests_ComputationTime {
	
	/**
	 * 32*60*60*1000 = 115,200,000 ms, which still fits in an int; the start message shows it as
	 * 1920 min. 0 sec.
	 */
	private static final int timeout = 32*60*60*1000; // 32 hours
	/**
	 * With factor 1, only files strictly larger than the first timed-out file are cut off; files
	 * of equal size still run.
	 */
	private static final double abortFactor = 1;
	
	/**
	 * Evaluated once at class load; listFiles gives null for a missing directory, which main
	 * checks first.
	 */
	private static final File[] list = new File("dataset/SNAP/test/").listFiles();
	private static final File outputFile = new File("Results_ComputationTime3.log");
	private static final int algo = 3;
	
	public static void main(String[] args) {
		// This part is to check the input directory.
		if (list == null) {
			System.out.println("Directory doesn't exist.");
			return;
		} else if (list.length==0) {
			System.out.println("Directory has no files.");
			return;
		}
		// This part is to inform the user that the program is working.
		System.out.println("Computation is started. Please wait. (Time limit is "+(timeout/(60*1000))+" min. "
				          +((timeout/1000)%60)+" sec. "
				          +"0 ms. Abort factor is "+abortFactor+".)");
		// Three header rows are written: group titles, column names (graph, nodes, edges, four
		// matching sizes, four total times, then four phase columns per torravel method), and
		// phase labels shifted right by leading tabs to sit under the detail columns.
		try {
			// This part is to create output file.
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write("\t\t\tmatching size\t\t\t\t");
			writer.write("computation time\t\t\t\t");
			writer.write("computation time in details\n");
			writer.write("graph\t");
			writer.write("nodes\t");
			writer.write("edges\t");
			writer.write("only matching\t");
			writer.write("torravel 1\t");
			writer.write("torravel 2\t");
			writer.write("torravel 3\t");
			writer.write("only matching\t");
			writer.write("torravel 1\t");
			writer.write("torravel 2\t");
			writer.write("torravel 3\t");
			writer.write("torravel 1\t\t\t\t");
			writer.write("torravel 2\t\t\t\t");
			writer.write("torravel 3\n");
			writer.write("\t\t\t\t\t\t\t\t\t\t\tDRR\t");
			writer.write("matching\t");
			writer.write("postprocessing\t");
			writer.write("total\t");
			writer.write("DRR\t");
			writer.write("matching\t");
			writer.write("postprocessing\t");
			writer.write("total\t");
			writer.write("DRR\t");
			writer.write("matching\t");
			writer.write("postprocessing\t");
			writer.write("total\n");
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
			double sizeOfFirstFileOverTimeLimit = -1;
			int counter = 0;
			for (File file : list) {
				// Files are sorted by size, so all remaining ones exceed the limit as well.
				if (sizeOfFirstFileOverTimeLimit!=-1 && file.length() > abortFactor*sizeOfFirstFileOverTimeLimit) {
					System.out.println("Computation is stopped because sizes of all remaining files in this directories are more than\n"
							          +" abort factor * size of first file whose computation time was over time limit. ("
							          +abortFactor+" * "+sizeOfFirstFileOverTimeLimit/1024+" KB )");
					break;
				}
				// Directories and hidden entries are skipped and not counted, so the printed
				// numbering covers only real input files.
				if (file.isFile() && !file.isHidden()) {
					counter++;
					System.out.print("  "+counter+") "+file.getName()+" ("+file.length()/1024+" KB), "+"started "
									 +DateFormat.getDateTimeInstance().format(new Date()));
					//  This part is to compute the time of the current input file and save to the file.
					Testing tests = new Testing();
					tests.setFile(file);
					// A daemon thread does not keep the JVM alive, so a worker still running after
					// its timeout cannot stop the program from exiting.
					tests.setDaemon(true);
					tests.start();
					try {
						tests.join(timeout);
					} catch (InterruptedException e) {e.printStackTrace();}
					// The worker checks its interrupt flag only before each method, so a timed-out
					// run stops at its next check.
					tests.interrupt();
					// A file that failed conversion writes no row and does not set the abort size.
					if (tests.hasNoException())
						if (tests.isCompleted()) {
							System.out.println(", completed "+DateFormat.getDateTimeInstance().format(new Date()));
							// This part is to write results.
							writer.write(file.getName()+"\t");
							writer.write(tests.getVertexNumber()+"\t");
							writer.write(tests.getEdgeNumber()+"\t");
							int[] size = tests.getSize();
							for (int method = 0; method<4; method++)
								writer.write(size[method]+"\t");
							double[][] time = tests.getTime();
							for (int method = 0; method<4; method++)
								writer.write(time[method][0]+"\t");
							for (int method = 1; method<=3; method++) {
								for (int i=1; i<=3; i++)
									writer.write(time[method][i]+"\t");
								// The total is the three phase times summed and rounded to three
								// decimals, e.g. 1.2344+0.5+0.1 = 1.8344 gives round(1834.4)=1834,
								// written as 1.834.
								writer.write(((double)Math.round(1000*(time[method][1]+time[method][2]+time[method][3]))/1000)+"\t");
							}
							writer.write("\n");
						} else {
							System.out.print(", ");
							System.err.println("stopped "+DateFormat.getDateTimeInstance().format(new Date()));
							// Only the first timed-out file sets the threshold, and that holds for
							// the rest of the loop.
							if (sizeOfFirstFileOverTimeLimit==-1) sizeOfFirstFileOverTimeLimit = file.length();
						}
					// Compares by reference with the last sorted entry, so the message is missing
					// if the loop breaks early or the last entry is skipped.
					if (list[list.length-1] == file) System.out.println("Computation is finished.");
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
		System.out.println("Results are in the file \""+outputFile.getName()+"\".");
	}
	
	/**
	 * Runs one file's conversion and computations off the main thread so the caller can bound the
	 * wait with join(timeout).
	 */
	public static class Testing extends Thread {
		private File file;
		private int vertexNumber  = -1;
		private int    edgeNumber  = -1;
		/**
		 * Indexed by method 0 to 3; -1 marks a method that has not finished.
		 */
		private int[] size = new int[]{-1,-1,-1,-1};
		/**
		 * Row is the method; column 0 is wall-clock seconds around computeMatching, columns 1 to 3
		 * the DRR, matching and postprocessing times it reports.
		 */
		private double[][] time = new double[][]{new double[]{-1,-1,-1,-1},
				                                 new double[]{-1,-1,-1,-1},
				                                 new double[]{-1,-1,-1,-1},
				                                 new double[]{-1,-1,-1,-1}};
		/**
		 * Volatile so the main thread sees the flag set at the end of run after its join returns.
		 */
		private volatile boolean completed = false;
		private boolean noException = true;
		
		public void run() {
			//  This part is to create a graph representation for the current input file and compute time.
			try {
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
			// Computation
			for (int method = 0; method<4; method++) {
				// A run whose time is up stops before its next method.
				if (isInterrupted()) return;
				UndirectedGraph<String, DefaultEdge> graphCopy;
				// Methods 1 and 2 get a fresh copy, while 0 and 3 share the loaded graph, so any
				// change computeMatching makes to its argument during method 0 is seen by method
				// 3.
				if (method==0 || method==3) graphCopy = graph;
				else {
					graphCopy = new SimpleGraph<String,DefaultEdge>(DefaultEdge.class);
					Graphs.addGraph(graphCopy, graph);
				}
				long start = System.currentTimeMillis();
				MatchingAndComputationTimes<DefaultEdge> matching = MatchingMaker.computeMatching(graphCopy, algo, method);
				long end = System.currentTimeMillis();
				size[method] = (int)matching.getMatching().getWeight();
				time[method][0] = (end-start)/1000.0;
				time[method][1] = matching.getTimeForDRR();
				time[method][2] = matching.getTimeForMatching();
				time[method][3] = matching.getTimeForPostprocessing();
			}
			// Set only after all four methods finish; an early return leaves it false, which main
			// reads as a timeout.
			completed = true;
		}

		public int getVertexNumber() {return vertexNumber;}
		public int getEdgeNumber()   {return   edgeNumber;}
		/**
		 * Returns the internal array itself, not a copy.
		 */
		public int[] getSize()         {return         size;}
		public double[][] getTime()  {return         time;}
		public boolean isCompleted() {return    completed;}
		public boolean hasNoException() {return noException;}

		public File getFile() {return file;}
		public void setFile(File file) {this.file = file;}
	}

}
