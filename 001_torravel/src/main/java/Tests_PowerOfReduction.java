/*
 * Runs torravel kernelization with method 3 on every regular, non-hidden file in
 * dataset/SNAP/test/, smallest first, and writes to Results_PowerOfReduction3.log how each graph
 * looks before and after. For each file it converts the file, builds the graph, counts vertex
 * degrees, times kernelize, and then counts again on the same graph object, so the after figures
 * show whatever kernelize left in it. Files run one by one on the main thread with no time limit,
 * and a file the converter rejects is reported and skipped.
 */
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

/*
 * This class measures how much the torravel reduces the graph of every file.
 */
public class Tests_PowerOfReduction
{
  /**
   * For a missing directory listFiles yields null; the sort then throws NullPointerException,
   * which main catches and reports.
   */
  private static final File[] list = new File("dataset/SNAP/test/").listFiles();
  private static final File outputFile = new File("Results_PowerOfReduction3.log");
  /**
   * Passed to kernelize as the torravel method. The output file name carries the same number.
   */
  private static final int method = 3;
  
  public static void main(final String[] args)
  {
    UndirectedGraph<String,DefaultEdge> graph;

    System.out.println("Computation is started. Please wait.");
    // The writer is closed however the loop ends, so the rows written stay.
    try (final BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile)))
    {
      writer.write("graph\t");
      writer.write("nodes\t");
      writer.write("deg 0\t");
      writer.write("deg 1\t");
      writer.write("deg 2\t");
      writer.write("deg 3\t");
      writer.write("deg > 3\t");
      writer.write("remaining nodes\t");
      writer.write("% remaining nodes\t");
      writer.write("edges\t");
      writer.write("remaining edges\t");
      writer.write("% remaining edges\t");
      writer.write("matching size\t");
      writer.write("reserved edges\t");
      writer.write("% edges of matching\t");
      writer.write("computation time\t");
      writer.write("deg 0 in kernel\t");
      writer.write("deg 1 in kernel\t");
      writer.write("deg 2 in kernel\n");
      
      Arrays.sort(list, new Comparator<File>() {
        public int compare(File f1, File f2) {
          return Long.compare(f1.length(), f2.length());
          }
      });
      
      System.out.println("Working on:");
      int counter = 0;
      for (File file : list)
      {
        if (file.isFile() && !file.isHidden())
        {
          counter++;
          System.out.print("  " + counter + ") " + file.getName() + " (" + file.length()/1024 + " KB), "
          + "started " + DateFormat.getDateTimeInstance().format(new Date()));

          try
          {
            // The loop variable is replaced by the converted file, and that file's name is what
            // the row records.
            file = Converter.convertFile(file);
          }
          catch (final WrongFileFormatException wff)
          {
            System.out.print(", ");
            System.err.print("stopped " + DateFormat.getDateTimeInstance().format(new Date()) + ". ");
            System.err.println(wff.getMessage());
            // Skips the rejected file, so it gets neither a graph nor a row.
            continue;
            }

          graph = FileToGraph.fileToGraph(file);
          final int nodes = graph.vertexSet().size();
          final int edges = graph.edgeSet().size();
          
          // Buckets 0 to 3 count those exact degrees and bucket 4 holds the rest, so a vertex of
          // degree 7 adds to degCounter[4].
          final int[] degCounter = new int[5];
          for (final String vertex : graph.vertexSet())
          {
            final int deg = graph.degreeOf(vertex);
            if (deg < 0 || deg > 3)
              degCounter[4]++;
            else
              degCounter[deg]++;
          }
        
          final long start = System.currentTimeMillis();
          final Set<EdgeStorageCell<DefaultEdge>> toMatching = Torravel.kernelize(graph, method);
          final long end = System.currentTimeMillis();
          
          final int[] degKernel = new int[3];
          // These are counted after kernelize on the same graph object, so they give the low
          // degrees still present in what is left.
          for (final String vertex : graph.vertexSet())
          {
            final int deg = graph.degreeOf(vertex);
            if (deg >= 0 && deg <= 2)
              degKernel[deg]++;
          }

          System.out.println(", completed " + DateFormat.getDateTimeInstance().format(new Date()));
          writer.write(file.getName() + "\t");
          writer.write(nodes + "\t");
          for (int i = 0; i <= 4; i++)
            writer.write(degCounter[i] + "\t");
          writer.write(graph.vertexSet().size() + "\t");
          // Percent kept with two decimals: 37 of 120 nodes gives round(3083.33) / 100 = 30.83; an
          // empty graph gives 0/0 = NaN, which Math.round turns into 0, so 0.0 is written.
          writer.write(Math.round(10000.0*graph.vertexSet().size()/nodes)/100.0 + "\t");
          writer.write(edges + "\t");
          writer.write(graph.edgeSet().size() + "\t");
          // The double tabs here and after the set size leave the "matching size" and "% edges of
          // matching" columns empty, which puts the returned set's size under "reserved edges".
          writer.write(Math.round(10000.0*graph.edgeSet().size()/edges)/100.0 + "\t\t");
          writer.write(toMatching.size() + "\t\t");
          // Wall-clock seconds of the kernelize call alone; for example, 1234 ms is written as
          // 1.234.
          writer.write((end-start)/1000.0 + "\t");
          for (int i = 0; i <= 2; i++)
            writer.write(degKernel[i] + "\t");
          writer.write("\n");
        }
      }
      writer.close();
    }
    catch (final IOException e) { System.err.println("IOException. Computation is breaked."); return; }
    catch (final NullPointerException e) { System.err.println("NullPointerException. Computation is breaked."); return; } 

    System.out.println("Computation is finished. Results are in the file \"" + outputFile.getName() + "\".");
  }

}
