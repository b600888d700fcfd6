import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * A frame that lets the user choose a graph file in an open-file dialog, opened in the working
 * directory when the frame is created.
 */
public class OpenFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * The chosen file, or null when the choice was cancelled.
	 */
	private File file;

	public OpenFrame() {
		super("Open graph file");
		JFileChooser chooser = new JFileChooser(new File("."));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			file = chooser.getSelectedFile();
	}

	public File getFile() {
		return file;
	}
}
