import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import util.WrongFileFormatException;

/** 
 * Converts the file "com-youtube.ungraph.txt" from the SNAP dataset to other format.
 */

public class Converter_comyotube {
	
	/**
	 * Converts the file "com-youtube.ungraph.txt" from the SNAP dataset to a file with
	 * one edge per line, vertices separated by spaces, and an initial line with the number
	 * of vertices and edges. All edges get the weight 1.
	 * @param args not used
	 */
	public static void main(String[] args) {
				
		try {
			File inputFile = new File("dataset/SNAP/" + "com-youtube.ungraph.txt");
			File outputFile = new File("dataset/" 
					+ "com-youtube.ungraph.Blossom5.txt");
			FileReader fr = new FileReader(inputFile);
	        BufferedReader reader = new BufferedReader(fr);
	        FileWriter fw = new FileWriter(outputFile);
			BufferedWriter writer = new BufferedWriter(fw);
			String charLine;	
			int linenumber = 0;
			int token;
			int index;
			String from;
			String to;
			// The vertex and edge counts in the header are fixed for this input file, not counted
			// from it.
			writer.write("1134890 2987624" + "\n");
			while ((token = reader.read()) != -1) { // for each char in file
				// The first character is read separately to detect end of file. It is then joined
				// with the rest of its line; a line break read first ends an empty line.
				charLine = (token == '\n') ? "" : "" + (char) token + Objects.toString(reader.readLine(), ""); // char and line
				// Comment lines are skipped and do not advance the line number used in error
				// messages.
				if(charLine.startsWith("#")) { continue; }
				linenumber++;
				// The two vertices must be separated by a tab. A line without one aborts the
				// conversion.
				index = charLine.indexOf("\t");					
				if(index == -1) {
					reader.close();
					writer.close();
					throw new WrongFileFormatException("Wrong file format."
							+ " Error in line " + linenumber + ".");
				}
				try {
					from = charLine.substring(0,index);
				} catch(IllegalArgumentException e) {
					reader.close();
					writer.close();
					throw new WrongFileFormatException("Wrong file format."
							+ " Error in line " + linenumber + ".");
				}
				try {		
					to = charLine.substring(index+1, charLine.length());
				} catch(IllegalArgumentException e) {
					reader.close();
					writer.close();
					throw new WrongFileFormatException("Wrong file format."
							+ " Error in line " + linenumber + ".");
				}
				// Every edge is written with weight 1.
				writer.write(from + " " + to + " " + 1 + "\n");
			}
			reader.close();
			writer.close();
		} catch (FileNotFoundException e) {
			System.err.println("file not found...");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WrongFileFormatException wffe) {
			System.err.println(wffe.getMessage());
		}
	}
}
