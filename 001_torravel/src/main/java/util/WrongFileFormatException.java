/*
 * Checked exception carrying a message, which Converter throws for malformed input lines.
 */
package util;

public class WrongFileFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public WrongFileFormatException(String string)
	{
		super(string);
	}
}
