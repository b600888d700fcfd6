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
 * These tests are to record the computation time of our algorithms.
 */

public class Tests_ComputationTime_k1 {
	
	private static final double abortFactor = 1;
	private static final File[]   list = new File("dataset/SNAP/test/").listFiles();
	private static final File outputFile = new File("Results_ComputationTime1"+"k1"+".log");
	/**
	 * Passed with method to computeMatching. Method also appears in the last header column.
	 */
	private static final int algo = 1; // algorithm 1
	private static final int method = 1; // the torravel method 1
	
	public static void main(String[] args) {
		// This part is to check the input directory.
		if (list == null) {
			System.out.println("Directory doesn't exist.");
			return;
		} else if (list.length==0) {
			System.out.println("Directory has no files.");
			return;
		}
		try {
			// This part is to create output file.
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write("graph\t");
			writer.write("nodes\t");
			writer.write("edges\t");
			writer.write("matching size\t");
			writer.write("DRR\t");
			writer.write("matching\t");
			writer.write("postprocessing\t");
			writer.write("total kernelizaion "+method+"\n");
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
				if (file.isFile() && !file.isHidden()) {
					counter++;
					System.out.print("  "+counter+") "+file.getName()+" ("+file.length()/1024+" KB), "+"started "
									 +DateFormat.getDateTimeInstance().format(new Date()));
					//  This part is to compute the time of the current input file and save to the file.
					Testing tests = new Testing();
					tests.setFile(file);
					tests.start();
					// Without a limit, join waits until the run ends. "Stopped" therefore only
					// follows a run that ended before completed = true, for example through an
					// unchecked exception.
					try {tests.join();} catch (InterruptedException e) {e.printStackTrace();}
					tests.interrupt();
					if (tests.hasNoException())
						if (tests.isCompleted()) {
							System.out.println(", completed "+DateFormat.getDateTimeInstance().format(new Date()));
							// This part is to write results.
							writer.write(file.getName()+"\t");
							writer.write(tests.getVertexNumber()+"\t");
							writer.write(tests.getEdgeNumber()+"\t");
							// A single matching size, since only one algorithm and method are run.
							writer.write(tests.getSize()+"\t");
							double[] time = tests.getTime();
							for (int i=1; i<=3; i++)
									writer.write(time[i]+"\t");
							// DRR, matching and postprocessing come first and the measured total
							// last, in the header's order.
							writer.write(time[0]+"\n");
						} else {
							System.out.print(", ");
							System.err.println("stopped "+DateFormat.getDateTimeInstance().format(new Date()));
							if (sizeOfFirstFileOverTimeLimit==-1) sizeOfFirstFileOverTimeLimit = file.length();
						}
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
	 * Converts one file and runs the single matching variant on a separate thread. Fields still at
	 * -1 were never set.
	 */
	public static class Testing extends Thread {
		private   File file;
		private int vertexNumber  = -1;
		private int   edgeNumber  = -1;
		private int size = -1;
		/**
		 * Index 0 is the wall-clock seconds measured around computeMatching. Indices 1 to 3 are
		 * the times it reports itself.
		 */
		private double[] time = new double[]{-1,-1,-1,-1};
		private boolean completed = false;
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
			long start = System.currentTimeMillis();
			MatchingAndComputationTimes<DefaultEdge> matching = MatchingMaker.computeMatching(graph, algo, method);
			long end = System.currentTimeMillis();
			size = (int)matching.getMatching().getWeight();
			time[0] = (end-start)/1000.0;
			time[1] = matching.getTimeForDRR();
			time[2] = matching.getTimeForMatching();
			time[3] = matching.getTimeForPostprocessing();
			// Set last, so a run failing before this point leaves completed false.
			completed = true;
		}

		public int getVertexNumber() {return   vertexNumber;}
		public int   getEdgeNumber() {return  edgeNumber;}
		public int        getSize() {return size;}
		public double[]   getTime() {return    time;}
		public boolean isCompleted() {return completed;}
		public boolean hasNoException() {return noException;}

		public File getFile() {return file;}
		public void setFile(File file) {this.file = file;}
	}

}
