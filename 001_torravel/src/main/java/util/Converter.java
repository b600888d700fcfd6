package util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

/**
 * Produces copies of tab-separated edge lists without comment lines or self-loops, stored under
 * dataset/converted.
 */
public final class Converter {
		
	/**
	 * Returns the input unchanged when its name already ends in ".conv.txt", or when the copy
	 * cannot be created or written.
	 */
	public static File convertFile(File file) throws WrongFileFormatException
	{
		// check whether file was already converted
		if (file.getName().length() < 10 || !file.getName().substring(file.getName().length() - 9).equals(".conv.txt"))
		{
			// name of the converted file
			String nameForNewFile = "dataset/converted/" + file.getName().replaceFirst("[.][^.]+$", "") + ".conv.txt";
			// Only the last extension is removed: "a.b.txt" becomes
			// dataset/converted/a.b.conv.txt. Inputs that differ only in their extension share one
			// copy.
			File convertedFile = new File(nameForNewFile);
			// The copy is written under this name and renamed when it is complete, so a copy that
			// exists is whole, even when a run ended while converting.
			File partFile = new File(nameForNewFile + ".part");
			// create folder
			File dir = convertedFile.getParentFile();
			if (!dir.exists()) 
				dir.mkdirs();
			try
			{
				// convert only if the converted file doesn't exist yet
				if (!convertedFile.exists())
					try
					{
						// Runs only when there is no copy yet; an existing copy is reused
						// without checking its content. A copy that could not be written is
						// deleted, so a later call converts again.
						if (!convert(file, partFile))
						{
							partFile.delete();
							return file;
						}
						Files.move(partFile.toPath(), convertedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					catch (WrongFileFormatException wff)
					{
						// delete the copy when there was an error on conversion
						partFile.delete();
						throw new WrongFileFormatException(wff.getMessage());
					}
			}
			catch (IOException ioe)
			{
				System.err.println(ioe.getMessage());
				// On an I/O error the caller works on the unconverted input.
				return file;
			}
			return convertedFile;
		}
		return file;
	}
	
	/**
	 * Returns false on an I/O error, which is printed, not thrown.
	 */
	public static boolean convert(File inputFile, File outputFile) throws WrongFileFormatException
	{
		boolean created = true;
		try (BufferedReader reader = new BufferedReader(new FileReader(inputFile));
				BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile)))
		{	
	        
	        int token;
	        int linenumber = 0;
	        while((token = reader.read()) != -1)
	        {
	        	// The single char read above is the end-of-input probe, so it is put back in front
	        	// of the rest of the line. A line break read as the probe ends an empty line.
	        	String charLine = (token == '\n') ? "" : ((char) token) + Objects.toString(reader.readLine(), "");
				// ignore comments
				if (charLine.startsWith("#"))
					continue;
				// Counts non-comment lines only, so the reported number can differ from the
				// physical line.
				linenumber++;
				// Splits at the first tab; everything after it, further tabs included, becomes the
				// target.
				int index = charLine.indexOf("\t");
				if (index == -1)
				{
					reader.close();
					writer.close();
					throw new WrongFileFormatException("Wrong file format. Error in line " + linenumber + ".");
				}
	        	String from;
				try
				{
					from = charLine.substring(0, index);
				}
				catch (IllegalArgumentException e)
				{
					reader.close();
					writer.close();
					throw new WrongFileFormatException("Wrong file format. Error in line " + linenumber + "."); 
				}
				String to;
				try
				{
					to = charLine.substring(index + 1, charLine.length());
				}
				catch (IllegalArgumentException e)
				{
					reader.close();
					writer.close();
					throw new WrongFileFormatException("Wrong file format. Error in line " + linenumber + "."); 
				}
				// ignore self-loops
				if (from.equals(to))
					continue;
				writer.write(charLine + "\n");
	        }
	        reader.close();
	        writer.close();
	    }
	    catch (FileNotFoundException e)
	    {
	        System.err.println("file not found...");
	        created = false;
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	        created = false;
	    }
	    return created;
	}
}
