package view.centerTabs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import model.FileAction;

public final class Regeln extends JPanel {
	static final long serialVersionUID = 43434345L;
	// Singleton instance - eagerly initialized
	private static final Regeln INSTANCE = new Regeln();
	
	private JTextArea textRegeln;
	private String fileNameRegeln = "/resources/regeln/spielregeln.txt";
	private BufferedReader textReader;

	private Regeln() {
		// Private constructor
		init();
	}
	
	/**
	 * Returns the singleton instance of Regeln
	 * @return The single instance of Regeln
	 */
	public static synchronized Regeln getInstance() {
		// The instance is created at class load, so synchronization adds nothing but keeps the
		// call thread-safe.
		return INSTANCE;
	}

	private void init() {
		Integer sw = (Toolkit.getDefaultToolkit().getScreenSize()).width;
		// Width in columns is screen width / 13: a 1920 px screen gives 147 columns.
		textRegeln = new JTextArea(10, sw / 13); // Column count scales with screen width

		textReader = null;

		// Load the game rules using FileAction
		textReader = FileAction.getInstance().getFileByName(fileNameRegeln);

		try {
			// On a read failure the error is only printed and the panel shows an empty text area.
			textRegeln.read(textReader, fileNameRegeln);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
		}
		textRegeln.setFont(new Font("Serif", Font.ITALIC, 16));
		textRegeln.setLineWrap(true);
		textRegeln.setWrapStyleWord(true);
		textRegeln.setBackground(Color.WHITE);
		this.add(textRegeln);
		this.setBackground(Color.WHITE);
	}
}
