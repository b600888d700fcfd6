/*
 * Times three torravel matching methods on every regular, non-hidden file in dataset/SNAP/test/,
 * smallest first, and writes one tab-separated row per finished file to
 * Results_ComputationTime1.log. main starts a daemon Testing thread for each file, waits for it up
 * to the time limit with join, interrupts it, and then reads back the counts, matching sizes and
 * timings the thread stored in its fields. run converts the file, builds the graph and calls
 * computeMatching for methods 1 to 3 in turn, checking for an interrupt before each one. Once one
 * file runs out of time, the first later file bigger than abortFactor times its size ends the
 * loop.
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

/*
 * This class runs the tests; every file is processed in its own thread with a time limit.
 */
public class Tests_ComputationTime_k123
{
  // time limit: 32 hours
  private static final int timeout = 60 * 60 * 32 * 1000;
  // the computation stops when the file size is > abortFactor * the size of the first file which computation time was over time limit
  private static final double abortFactor = 1.0;
  
  private static final File[] list = new File("dataset/SNAP/test/").listFiles();
  private static final File outputFile = new File("Results_ComputationTime1.log");
  /**
   * Matching algorithm 1, Edmonds, passed to computeMatching for every method.
   */
  private static final int algo = 1;
  
  public static void main(final String[] args)
  {
    // be sure that files exist and  data directory exists
    if (list == null)
    {
      System.out.println("Directory doesn't exist.");
      return;
    }
    if (list.length == 0)
    {
      System.out.println("Directory has no files.");
      return;
    }

    // With the limit of 115,200,000 ms this prints 1920 min. 0 sec. 0 ms.; the int product stays
    // well below Integer.MAX_VALUE.
    System.out.println("Computation is started. Please wait. (Time limit is " + timeout/60000 + " min. "
        + timeout/1000%60 + " sec. " + timeout%1000 + " ms. Abort factor is " + abortFactor + ".)");
    try
    {
      final BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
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
      
      // The abort rule below depends on this ascending sort by byte length, because every file
      // after a timed-out one is at least as large.
      Arrays.sort(list, new Comparator<File>() {
        public int compare(File f1, File f2) {
          return Long.compare(f1.length(), f2.length());
          }
      });
      
      System.out.println("Working on:");
      // -1.0 marks that no file has run out of time yet, so the abort check is skipped until a
      // real size is stored.
      double sizeOfFirstFileOverTimeLimit = -1.0;
      int counter = 0;
      for (final File file : list)
      {
        // With abortFactor 1.0 and a first timed-out file of 2048 bytes, a 2048-byte file still
        // runs but a 2049-byte file ends the loop.
        if (sizeOfFirstFileOverTimeLimit != -1.0 && file.length() > abortFactor * sizeOfFirstFileOverTimeLimit)
        {
          System.out.println("Computation is stopped because sizes of all remaining files in"
              + " this directories are more than\n abort factor * size of first file whose computation time was over time limit." +
              " (" + abortFactor + " * " + sizeOfFirstFileOverTimeLimit/1024.0 + " KB )");
          break;
        }
        if (file.isFile() && !file.isHidden())
        {
          counter++;
          System.out.print("  " + counter + ") " + file.getName() + " (" + file.length()/1024 + " KB), "
              + "started " + DateFormat.getDateTimeInstance().format(new Date()));
          final Testing tests = new Testing();
          tests.setFile(file);
          // A daemon thread cannot keep the JVM alive, so a run still going after its time is up
          // does not stop the program from exiting.
          tests.setDaemon(true);
          tests.start();
          try
          {
            tests.join(timeout);
          }
          catch (final InterruptedException e) { e.printStackTrace(); }
          // The interrupt only sets a flag, and run checks it only before each method, so a method
          // that is already running goes on until it returns.
          tests.interrupt();
  
          // A file the converter rejects writes no row and does not set the abort size; an
          // unfinished run prints stopped and sets the size only if it is the first such file.
          if (tests.hasNoException())
          {
            if (tests.isCompleted())
            {
              System.out.println(", completed " + DateFormat.getDateTimeInstance().format(new Date()));
              writer.write(file.getName() + "\t");
              writer.write(tests.getVertexNumber() + "\t");
              // The extra tab here and the lone tab after the sizes leave both "only matching"
              // header columns empty, because index 0 of size and time is never filled.
              writer.write(tests.getEdgeNumber() + "\t" + "\t");
              
              final int[] size = tests.getSize();
              for (int method = 1; method < 4; method++)
                writer.write(size[method] + "\t");
              writer.write("\t");

              final double[][] time = tests.getTime();
              for (int method = 1; method < 4; method++)
                writer.write(time[method][0] + "\t");

              for (int method = 1; method <= 3; method++)
              {
                for (int i = 1; i <= 3; i++)
                  writer.write(time[method][i] + "\t");
                // Sums the DRR, matching and postprocessing seconds and rounds to three decimals,
                // e.g. 0.1234 + 0.2 + 0.3 = 0.6234 gives round(623.4) / 1000 = 0.623.
                writer.write(Math.round(1000*(time[method][1] + time[method][2] + time[method][3]))/1000.0 + "\t");
              }
              writer.write("\n");
            }
            else
            {
              System.out.print(", ");
              System.err.println("stopped " + DateFormat.getDateTimeInstance().format(new Date()));
              if (sizeOfFirstFileOverTimeLimit == -1.0)
                sizeOfFirstFileOverTimeLimit = file.length();
            }
          }
  
          // The sorted array's last entry decides this, so nothing is printed when the loop breaks
          // early or when that entry is not a regular, visible file.
          if (list[list.length-1] == file)
            System.out.println("Computation is finished.");
        }
      }
      writer.close();
    }
    catch (final IOException e) { System.err.println("IOException. Computation is breaked."); return; }
    catch (final NullPointerException e) { System.err.println("NullPointerException. Computation is breaked."); return; }
    
    System.out.println("Results are in the file \"" + outputFile.getName() + "\".");
  }
  
  /*
   * This class runs the test of one file in a separate thread.
   */
  public static class Testing extends Thread
  {
    private File file;
    private int vertexNumber = -1;
    private int edgeNumber = -1;
    /**
     * Indexed by method number; -1 remains in any slot a run did not reach.
     */
    private int[] size = new int[]{-1,-1,-1,-1};
    /**
     * For each method, time holds the total wall-clock seconds in slot 0, followed by the DRR,
     * matching and postprocessing times the result reports.
     */
    private double[][] time = new double[][] {{-1,-1,-1,-1},{-1,-1,-1,-1},{-1,-1,-1,-1},{-1,-1,-1,-1}};
    /**
     * Set only after all three methods have finished, so an interrupted run reads as not
     * completed.
     */
    private volatile boolean completed = false;
    private boolean noException = true;
    
    public void run()
    {
      UndirectedGraph<String,DefaultEdge> graph;

      // convert file if needed
      try
      {
        file = Converter.convertFile(file);
      }
      catch (final WrongFileFormatException wff)
      {
        System.out.print(". ");
        System.err.println(wff.getMessage());
        // Marks the file as rejected, so main skips it without treating it as a timeout.
        noException = false;
        return;
      }
      
      // create graph
      graph = FileToGraph.fileToGraph(file);
      vertexNumber = graph.vertexSet().size();
      edgeNumber = graph.edgeSet().size();
      for (int method = 1; method < 4; method++)
      {
        // A run whose time is up stops before its next method.
        if (isInterrupted())
          return;
        final UndirectedGraph<String,DefaultEdge> graphCopy;
        // Methods 1 and 2 each get a fresh copy, so whatever they do to their graph cannot reach
        // the original; method 3 runs last and uses the original itself.
        if (method == 0 || method == 3)
          graphCopy = graph;
        else
        {
          graphCopy = new SimpleGraph<>(DefaultEdge.class);
          Graphs.addGraph(graphCopy, graph);
        }
        final long start = System.currentTimeMillis();
        final MatchingAndComputationTimes<DefaultEdge> matching = MatchingMaker.computeMatching(graphCopy, algo, method);
        final long end = System.currentTimeMillis();
        size[method] = (int)matching.getMatching().getWeight();
        time[method][0] = (end - start)/1000.0;
        time[method][1] = matching.getTimeForDRR();
        time[method][2] = matching.getTimeForMatching();
        time[method][3] = matching.getTimeForPostprocessing();
      }
      completed = true;

    }
    
    public int getVertexNumber()
    {
      return vertexNumber;
    }
    public int getEdgeNumber()
    {
      return edgeNumber;
    }
    public int[] getSize()
    {
      return size;
    }
    
    public double[][] getTime()
    {
      return time;
    }

    public boolean isCompleted()
    {
      return completed;
    }
    public boolean hasNoException()
    {
      return noException;
    }
    
    public File getFile()
    {
      return file;
    }
    public void setFile(final File file)
    {
      this.file = file;
    }
    
  }

}
