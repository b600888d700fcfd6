/*
 * Times a matching computation on each regular, visible file of a directory, smallest first, and
 * writes one tab-separated row per finished graph to a log file. main parses the options and sorts
 * the files by size. For each file it starts a daemon Testing thread, waits at most the time
 * limit, then reads the thread's flags and results. Testing converts the file with Converter,
 * builds the graph with FileToGraph, runs MatchingMaker with the fixed algo value and the chosen
 * method, and stores the counts and four times. Once one file runs over the limit, later files
 * larger than abort factor times its size are not started.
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

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import util.Converter;
import util.FileToGraph;
import util.WrongFileFormatException;

/* 
 * Execute Blossom V for every file in a directory.
 */
 
public class ComputationTimeB5 
{ 
	/**
	 * Fixed value passed as the algorithm argument of MatchingMaker.computeMatching for every
	 * graph.
	 */
	private final static int algo = 5;
	                                                                                           
	public static void main(String[] args)     
	{                                                                                                                                  
		if (args.length == 0)                                                                                                           
		{                                                                                                                               
			System.out.println("Called program without arguments. Must at least specify the directory" +
											" with input graph files.");                                           
			System.out.println("For example: dataset/SNAP/test/"); 
			System.out.println("Input graphs must be in DIMACS format.");
			System.out.println("Set first argument to '-help' to list further options.");
			return;
		}                                                                                                                               
		if (args[0].equals("-help"))                                                                                                    
		{                     
			System.out.println("The first argument must always be the directory " +
					"with input files.");                                                                      
			System.out.println("Following options can be added after the directory:");                                   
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
			System.out.println("-outputfile  \t Output file for results. Default is " +
					"'Results_ComputationTime'.");                                                 
			System.out.println("-timelimit   \t Limit in milliseconds for the computation time of one graph."); 
			System.out.println("             \t Default is one hour."); 
			System.out.println("-abortfactor \t Computation will be finished if");                                  
			System.out.println("             \t\t size of actual file > ( abort factor * size of first file");
			System.out.println("             \t\t whose computation time was over time limit ).");
			System.out.println("             \t Default is 1.");
			System.out.println("To show this usage information, set first argument to '-help'."); 
			return;                                                                                                       
		}                                                                                                                               
		                                                                                                                                
		// default values
		int timeout = 1 * 60 * 60 * 1000;
		// Default 3,600,000 ms is one hour; the value is an int, so -timelimit must parse with
		// Integer.parseInt.
		double abortFactor = 1.0;
		File outputFile = new File("Results_ComputationTime.log");
		int method = 1;

		// listFiles returns null when the path is not a directory or cannot be read, which the
		// next check reports.
		File[] list = new File(args[0]).listFiles();
		if (list == null)
		{
			System.out.println("Directory doesn't exist.");
			System.out.println("First argument must be the directory with input graph files.");
			System.out.println("For example: dataset/SNAP/test/"); 
			System.out.println("Input graphs must be in DIMACS format.");
			System.out.println("Set first argument to '-help' for usage information.");
			return;
		}
		if (list.length == 0)
		{
			System.out.println("Directory has no files.");
			return;
		}
		
		//program call with arguments?
		if (args.length > 1) 
		{                                                                                    
			boolean wellFormed = true;
			// Options are read from index 1 on; an argument matching no case is silently skipped.
			for (int arg = 1; arg < args.length; arg++) 
			{
				try 
				{
					switch (args[arg]) 
					{                                                                                                       
							case "-outputfile":                                                                                 
								// A value option given as the last argument has no value, so
								// parsing stops and the call is rejected.
								if (arg + 1 == args.length) 
								{ 
									wellFormed = false;
									break;
								}
								// ".log" is always appended, so "-outputfile res" writes to
								// res.log.
								outputFile = new File(args[++arg] + ".log");                                                                          
								break;
							case "-timelimit":                                                                                 
								if (arg + 1 == args.length) 
								{
									wellFormed = false;
									break;
								}
								// The ++arg consumes the value, so the loop continues after it; a
								// non-number is caught below as NumberFormatException.
								timeout = Integer.parseInt(args[++arg]);    
								break;
							case "-abortfactor":                                                                                 
								if (arg + 1 == args.length) 
								{
									wellFormed = false;
									break;
								} 
								abortFactor = Double.parseDouble(args[++arg]);
								break;
							case "-k0":                                                                                                      
								method = 0;
								break;  
							case "-k1":                                                                                                      
								method = 1;
								break;  
							case "-k2":                                                                                                      
								method = 2;
								break;  
							case "-k3":                                                                                                      
								method = 3;
								break;  
						}                                                                                                               
						// Leaves the for loop; the break inside the switch only left the switch.
						if (!wellFormed) 
						{
							break;
						}
					}
					catch (NumberFormatException e)
					{
						wellFormed = false;
						break;
					}
			}
			if (!wellFormed) 
			{                                                                                            
				System.out.println("Program does not understand arguments of program call.");   
				System.out.println("Set first argument to '-help' for usage information.");
				return;                                                                                                                         
			}                                                  
		}
		System.out.println("Computation is started with the following parameters:");
		if (method == 0)
			System.out.println("- without torravel");
		else
		{
			System.out.println("- torravel method " + method + ":\n\tdata reduction rules for vertices with degree 0, 1, and 2 ");
			switch(method)
			{
				case 1: System.out.println("\twithout degree restriction"); break;
				case 2: System.out.println("\twith degree restriction used for the merging" +
											" the approach of torravel method 1"); break;
				case 3: System.out.println("\twith degree restriction used for the merging" +
											" the special approach"); break;
			}
		}
		// Splits the milliseconds for display; with 3,600,000 this prints 60 min. 0 sec. 0 ms., as
		// minutes are not reduced to hours.
		System.out.println("- time limit: " + timeout/1000/60 + " min. " + (timeout/1000)%60 + " sec. " + timeout%1000 + " ms. ");
		System.out.println("- abort factor: " + abortFactor);
		System.out.print("Please wait. ");
		
		// working on graphs
		try
		{
			// The file is created or truncated before any graph is processed, so an earlier log of
			// the same name is lost.
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write("graph" + "\t");
			writer.write("nodes" + "\t");
			writer.write("edges" + "\t");
			writer.write("matching size" + "\t");
			writer.write("DRR [s]" + "\t");
			writer.write("matching [s]" + "\t");
			writer.write("postprocessing [s]");
			// The total-time column exists only with torravel, matching the rows written
			// below.
			if (method != 0)
				writer.write("\ttotal kernelizaion " + method + " [s]");
			writer.write("\n");
			
			// Sorting by ascending byte length makes the abort check below stop at the first file
			// over the bound, because every later file is at least as large.
			Arrays.sort(list, new Comparator<File>()
			{
				@Override
				public int compare(File f1, File f2)
				{
					return Long.compare(f1.length(), f2.length());
				}
			});
			System.out.println("Working on:");
			// A value of -1.0 means no file has run over the time limit yet.
			double sizeOfFirstFileOverTimeLimit = -1.0;
			int counter = 0;
			for (File file : list)
			{
				// Example: the first file over the limit is 2048 bytes and the factor is 1.5, so
				// the loop stops at the first file larger than 3072 bytes. The check runs before
				// the isFile test, so directories and hidden entries count here too.
				if (sizeOfFirstFileOverTimeLimit != -1.0 && file.length() > abortFactor * sizeOfFirstFileOverTimeLimit)
				{
					System.out.println("Computation is stopped because sizes of all remaining files in this "
							+ "directories are more than\n abort factor * "
								+ "size of first file whose computation time was over time limit. "
									+ "(" + abortFactor +" * " + sizeOfFirstFileOverTimeLimit/1024.0 + " KB )");
					break;
				}
				// Subdirectories and hidden files are skipped without a number, log row or thread.
				if (file.isFile() && !file.isHidden())
				{
					counter++;
					System.out.print("  " + counter +") " + file.getName() + " (" + file.length()/1024 + " KB), " +
											"started " + DateFormat.getDateTimeInstance().format(new Date()));
					Testing tests = new Testing();
					tests.setFile(file);
					tests.setMethod(method);
					// As a daemon, a thread still running after its time limit does not keep the
					// JVM alive when main returns.
					tests.setDaemon(true);
					tests.start();
					try
					{
						// Waits up to timeout ms; per Thread.join, a limit of 0 waits until the
						// thread ends.
						tests.join(timeout);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// This only sets the interrupt flag, which run checks before the matching
					// starts. The outcome is judged solely by the completed flag read next.
					tests.interrupt();
					// The thread may still be running here. noException turns false only on a
					// format error, so a file with bad format writes no row and does not count as
					// over the limit.
					if (tests.hasNoException())
					{
						if (tests.isCompleted())
						{
							System.out.println(", completed " + DateFormat.getDateTimeInstance().format(new Date()));
							writer.write(file.getName() + "\t");
							writer.write(tests.getVertexNumber() + "\t");
							writer.write(tests.getEdgeNumber() + "\t");
							writer.write(tests.getSize() + "\t");
							// The header order is DRR, matching, postprocessing, total, so indexes
							// 1..3 are written before 0. Without torravel only the matching
							// time applies.
							double[] time = tests.getTime();
							if (method != 0)
							{
								for (int i=1; i<=3; i++)
									writer.write(time[i] + "\t");
								writer.write(time[0] + "\n");
							}
							else
								writer.write("-\t" + time[2] + "\t-\n");
						}
						else
						{
							System.out.print(", ");
							System.err.println("stopped " + DateFormat.getDateTimeInstance().format(new Date()));
							// Only the first file over the limit sets the size that the abort
							// check uses.
							if (sizeOfFirstFileOverTimeLimit == -1.0)
								sizeOfFirstFileOverTimeLimit = file.length();
						}
					}
					// Compares references: the message appears only when the last sorted entry is
					// itself a visible regular file and is reached, so not after an abort break.
					if (list[list.length-1] == file)
						System.out.println("Computation is finished.");
				}
			}
			// The writer is closed only on this path, so the results are flushed only when the
			// loop ends normally.
			writer.close();
		}
		catch (IOException e)
		{
			System.err.println("IOException. Computation is breaked.");
			return;
		}
		catch (NullPointerException e)
		{
			System.err.println("NullPointerException. Computation is breaked.");
			return;		
		} 
		System.out.println("Results are in the file \"" + outputFile.getName() + "\".");
	}

	/**
	 * Runs one conversion and matching for a single file so that main can bound it with join. The
	 * -1 values mark results that were never computed.
	 */
	public static class Testing extends Thread
	{
		private File file;
		/**
		 * Default 1 matches main's default method.
		 */
		private int method = 1;
		  
		private int vertexNumber = -1;
		private int edgeNumber = -1;
		private int size = -1;
		/**
		 * Indexes hold total, DRR, matching and postprocessing time in seconds, in that order.
		 */
		private double[] time = {-1,-1,-1,-1};
		/**
		 * Volatile, so main, after reading true, also sees the other fields, which are written
		 * before it.
		 */
		private volatile boolean completed = false;
		private boolean noException = true;
	
		@Override
		public void run()
		{
			try
			{
				// The field is replaced by the converted copy under dataset/converted, or by the
				// original file when the copy could not be written.
				file = Converter.convertFile(file);
			}
			catch (WrongFileFormatException wff) 
			{
				System.out.print(". ");
				System.err.println(wff.getMessage());
				noException = false;
				return;
			}
			UndirectedGraph<String, DefaultEdge> graph = FileToGraph.fileToGraph(file);
			vertexNumber = graph.vertexSet().size();
			edgeNumber = graph.edgeSet().size();
			// The only point where the interrupt is honoured: once the matching has started, the
			// thread runs to the end in the background, and its late result is never read.
			if (isInterrupted())
				return;
			
			// Wall-clock time around the whole computeMatching call, stored as the total in
			// seconds.
			long start = System.currentTimeMillis();
			MatchingAndComputationTimes<DefaultEdge> matching = MatchingMaker.computeMatching(graph, algo, method);
			long end = System.currentTimeMillis();
		
			// The matching's weight, cast to int by truncation.
			size = (int) matching.getMatching().getWeight();
			time[0] = (end - start)/1000.0;
			time[1] = matching.getTimeForDRR();
			time[2] = matching.getTimeForMatching();
			time[3] = matching.getTimeForPostprocessing();
			// Set last so that completed means every result field above holds its final value.
			completed = true;
		}
	
		public int getVertexNumber()
		{ return vertexNumber; }
	
		public int getEdgeNumber()
		{ return edgeNumber; }
	
		public int getSize()
		{ return size; }
	  
		/**
		 * Returns the array itself, not a copy.
		 */
		public double[] getTime()
		{ return time; }
	  
		public boolean isCompleted()
		{ return completed; }
	 
		public boolean hasNoException()
		{ return noException; }
	  
		/**
		 * After run this is the converted file, not the one given to setFile.
		 */
		public File getFile()
		{ return file; }
	  
		public void setFile(File file)
		{ this.file = file; }
		
		public void setMethod(int method)
		{ this.method = method; }
	} 
}
