/*
 * Measures, for each regular, non-hidden file in dataset/SNAP/test/ taken from smallest to
 * largest, how long conversion and graph building take, and writes a tab-separated row to
 * Results_ConvertingAndGraphCreation.log. main runs each file in a daemon Testing thread, waits
 * for it up to the time limit, interrupts it, and then reads the counts and timings the thread
 * stored. The first file that does not finish ends the whole loop, because every later file is at
 * least as large.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import util.Converter;
import util.FileToGraph;
import util.WrongFileFormatException;

/*
 * This class runs the tests; every file is processed in its own thread with a time limit.
 */
public class Tests_ConvertingAndGraphCreation
{
  // time limit: 32 hours
  private static final int timeout = 60 * 60 * 32 * 1000;
  
  /**
   * For a missing directory this is null, and the Arrays.sort call below then throws the
   * NullPointerException that main reports.
   */
  private static final File[] list = new File("dataset/SNAP/test/").listFiles();
  private static final File outputFile = new File("Results_ConvertingAndGraphCreation.log");
  
  public static void main(final String[] args)
  {
    System.out.println("Computation is started. Please wait.");
    try
    {
      final BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
      writer.write("graph\t");
      writer.write("nodes\t");
      writer.write("edges\t");
      writer.write("KB\t");
      writer.write("converting\t");
      writer.write("graph creation\n");
      
      // Sorting by ascending byte length lets one unfinished file stand for every file after it.
      Arrays.sort(list, new Comparator<File>() {
        public int compare(File f1, File f2) {
          return Long.compare(f1.length(), f2.length());
          }
      });

      System.out.println("Working on:");
      int counter = 0;
      for (final File file : list)
      {
        if (file.isFile() && !file.isHidden())
        {
          counter++;
          System.out.print("  " + counter + ") " + file.getName() + " (" + file.length()/1024 + " KB). "
              + "Started " + DateFormat.getDateTimeInstance().format(new Date()) + ". ");
          final Testing tests = new Testing();
          tests.setFile(file);
          tests.setDaemon(true);
          tests.start();
          try
          {
            tests.join(timeout);
          }
          catch (final InterruptedException e) { e.printStackTrace(); }
          // run never checks for an interrupt, so this only sets a flag; the daemon setting above
          // is what lets the program exit while a run is still going.
          tests.interrupt();

          // A rejected file leaves noException false and is skipped without a row; only a run that
          // has not completed ends the loop.
          if (tests.hasNoException())
          {
            if (tests.isCompleted())
            {
              System.out.println("Completed " + DateFormat.getDateTimeInstance().format(new Date()) + ".");
              writer.write(file.getName() + "\t");
              writer.write(tests.getVertexNumber() + "\t");
              writer.write(tests.getEdgeNumber() + "\t");
              writer.write(file.length()/1024 + "\t");
              writer.write(tests.getTimeConverting() + "\t");
              writer.write(tests.getTimeGraphCreation() + "\n");
            }
            else
            {
              // The limit of 115,200,000 ms prints as 1920 min. 0 sec. 0 ms.
              System.out.println("After " + (timeout / 60000) + " min. " + (timeout / 1000 % 60) + " sec. " + (timeout % 1000)
                  + " ms. the working on " + file.getName() + " is yet not completed.");
              System.out.println("As other files in this directory are even bigger the computation is stopped.");
              break;
            }
          }
        }
      }
      writer.close();
    }
    catch (final IOException e) { System.err.println("IOException. Computation is breaked."); return; }
    catch (final NullPointerException e) { System.err.println("NullPointerException. Computation is breaked."); return; } 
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
     * Both times are in seconds and stay 0 until run reaches them; for example, a conversion that
     * takes 2500 ms is stored as 2.5.
     */
    private double timeConverting = 0;
    private double timeGraphCreation = 0;
    private volatile boolean completed = false;
    private boolean noException = true;
    
    public void run()
    {
      UndirectedGraph<String,DefaultEdge> graph;
      long start;
      long end;

      // convert file if needed
      start = System.currentTimeMillis();
      try
      {
        file = Converter.convertFile(file);
      }
      catch (final WrongFileFormatException wff)
      {
        System.err.println(wff.getMessage());
        noException = false;
        return;
      }
      end = System.currentTimeMillis();
      System.out.print("Converted " + DateFormat.getDateTimeInstance().format(new Date()) + ". ");
      timeConverting = (end - start) / 1000.0;
      
      // create graph
      start = System.currentTimeMillis();
      graph = FileToGraph.fileToGraph(file);
      end = System.currentTimeMillis();
      System.out.print("Graph created " + DateFormat.getDateTimeInstance().format(new Date()) + ". ");
      timeGraphCreation = (end - start) / 1000.0;
      vertexNumber = graph.vertexSet().size();
      edgeNumber = graph.edgeSet().size();

      // The volatile flag is written last, after both timings and both counts, so a thread that
      // sees it true also sees those fields filled.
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
    
    public double getTimeConverting()
    {
      return timeConverting;
    }
    public double getTimeGraphCreation()
    {
      return timeGraphCreation;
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
