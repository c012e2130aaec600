package model;

import controller.TableLogic;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import view.MainFenster;

/**
 * Singleton for loading and saving the sheet as semicolon-separated UTF-8 files. File path, file
 * name and the read buffer are static, so they are shared by all callers.
 */
public class FileAction {

	private static FileAction instance = null;
	private static JFileChooser fc;
	private static boolean isFileChooserInitialized = false;
	private static String[][] dataNew;
	private static String filePath, fileName;
	private SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	private BufferedReader textReader;
	private boolean saveIsAllowed = true;
	@Getter @Setter private Date created;
	private static Logger logger;
	/**
	 * Number of columns written per row; it matches the 24 entries of DokoTableModel.columnNames.
	 */
	private static final int colCount = 24;

	// Statische Initialisierung des JFileChooser im Hintergrund
	static {
	      initFileChooserInBackground();
	}

	static
	{
		// Read buffer of 101 rows. Row i of the file body (after the header line) lands in
		// dataNew[i-1], so a file with more than 101 data lines causes an index error, which
		// readLocalFile passes on as a read error.
		dataNew=new String[99+2][colCount];
		filePath="";
		logger=LoggerFactory.getLogger("GAMESTATS");
	}


	/**
	 * Builds the JFileChooser on its own thread so startup is not blocked. fileChooser() polls
	 * isFileChooserInitialized until it turns true; if construction throws, the flag never becomes
	 * true and that polling never ends.
	 */
	private static void initFileChooserInBackground() {
        new Thread(() -> {
            try {
                // JFileChooser erstellen
                fc = new JFileChooser();

                // Setze den Standardpfad
                fc.setCurrentDirectory(new java.io.File(System.getProperty("user.home") + File.separator + "gamestats" + File.separator));

                // Optional: Vorab eine Liste von Dateien vorbereiten
                File dir = fc.getCurrentDirectory();
                if (dir != null && dir.exists()) {
                    // The listing result is discarded; the call only warms up the directory scan
                    // before the chooser is first shown.
                    dir.listFiles(); // Such-Operation im Hintergrund
                }

                isFileChooserInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }



	/**
	 * Prüft, ob die Datei vollständig kopiert wurde
	 */
	public static boolean isFileFullyCopied(String tempFilePath, long expectedFileSize) {
	    File file = new File(tempFilePath);
	    // Überprüfen, ob die Datei existiert und ob ihre Größe der erwarteten Dateigröße entspricht
	    return file.exists() && file.length() == expectedFileSize;
	}

	public static synchronized FileAction getInstance() {
		if (instance == null)
			instance=new FileAction();
		return instance;
	}

	public static long getFileSize(String path) {
	    File file = new File(path);

	    if (!file.exists()) {
	        System.err.println("Datei existiert nicht: " + path);
	        return -1; // Rückgabe von -1, wenn die Datei nicht existiert
	    }

	    return file.length(); // Dateigröße in Bytes zurückgeben
	}

	/**
	 * Kopiert eine Datei. Die Quelle kann sowohl als Dateipfad im Dateisystem
	 * als auch als Resource im Classpath angegeben werden.
	 *
	 * @param sourceResource Der Quellpfad (entweder Dateiname im Dateisystem oder Resource).
	 * @param destinationFile Der Zielpfad (immer im Dateisystem).
	 * @throws IOException Wenn ein Kopierfehler auftritt.
	 */
	public static synchronized void copyFile(String sourceResource, String destinationFile) throws IOException {
	    InputStream source;
	    // A file-system path takes priority; the name is looked up as a classpath resource only
	    // when no such file exists.
	    if (new File(sourceResource).exists()) {
	        source = new FileInputStream(new File(sourceResource)); // Wenn die Datei im Dateisystem existiert
	    } else {
	        source = FileAction.class.getResourceAsStream("/" + sourceResource); // Wenn es eine Resource im Classpath ist
	        // Prüfen, ob der InputStream gefunden wurde
	        if (source == null) {
	            throw new IOException("File not found");
	        }
	    }

	    // try-with-resources closes both streams even if a read or write fails partway through.
	    try (InputStream in = source;
	         OutputStream out = new FileOutputStream(new File(destinationFile))) {

	        byte[] buffer = new byte[4096]; // Puffer für die Daten
	        int bytesRead;

	        // Lies die Daten aus der Quelle und schreibe sie in die Zieldatei
	        while ((bytesRead = in.read(buffer)) > 0) {
	            out.write(buffer, 0, bytesRead);
	        }
	    }
	}

	public static String getFilePath() {
		return filePath;
	}
	public static void setFilePath(String filePath) {
		FileAction.filePath = filePath;
	}
	public static String getFileName() {
		return fileName;
	}
	public static void setFileName(String name) {
		FileAction.fileName = name;
	}

	public void loadTableFromFileChooser()
	{
		List<File> files=new ArrayList<File>();
		// Opening "cancel" makes fileChooser return the current filePath, which may be ""; the
		// empty-name check in loadTableFromFileList handles that case.
		File file=new File(fileChooser("open"));
		files.add(file);
		loadTableFromFileList(files);

	}


	public void loadTableFromSingleFile(File file) {
		List<File> files = new ArrayList<>();
		files.add(file);
		loadTableFromFileList(files);
	}



	public static void loadTableFromFileList (List<File> files)
	{
		// Every file runs the whole chain of read, model update, recalculation and database save,
		// so with several files the sheet ends up holding the last one.
		for (File xfile : files) {
			fileName=xfile.getPath();
			// Path and name are set together, so a later save writes back into the file that was
			// loaded.
			filePath=xfile.getPath();

			try {
							MainFenster.getInstance().setWarningBorderActive(false);
						} catch (Throwable e) {
							// Fehler ignorieren und einfach weitermachen
						}


			// The empty name comes from a cancelled chooser with no path set yet.
			if (fileName.equals(""))
			{
				logger.error("Leerer Dateiname!");
			}
			else {
				try {
					//read local file
					readLocalFile();
					// readLocalFile empties the static dataNew buffer when it reads the header,
					// so rows the file does not contain are written as empty cells.
					writeFileDataToTableModel(dataNew);

					//calculate
					TableLogic.getInstance().aktualisiereSheet();

					//save to database
		        	DbGameStats.getInstance().saveToDatabaseNewThread("dummy");

				} catch (Exception e) {
					// If user cancels we end up here too
					System.out.println(e.getMessage());
					Logger logger = LoggerFactory.getLogger("GAMESTATS");
					logger.error("Lesefehler oder vom User gecancelt: " + e.getMessage() + "\n" + e.getCause());
					logger.error(FileAction.class.toString() + "->" + e.getCause() + "->" + e.getMessage());
				}
			}
		}

	}

    /**
     * The first line holds the headers and reinitialises the Sheet. Each later line must have at
     * least 24 fields, or arraycopy throws. Errors are printed, the file name is cleared and
     * the error is passed on, so the partly read buffer goes neither to the table nor to the
     * database.
     */
    public synchronized static void  readLocalFile() {
        int zeile = 0;
        try {
            // read local file
            FileReader fileReader = new FileReader(fileName);

            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF8"))) {
                for (String line; (line = br.readLine()) != null;) {
                    // process the line.
                    if (zeile != 0) { // skip name row on first line
                        String[] fields = line.split(";");
                        // Only the first dataNew[0].length (24) fields are copied; extra fields
                        // are dropped.
                        System.arraycopy(fields, 0, dataNew[zeile - 1], 0, dataNew[0].length); // ignoriere zusatzfelder
                    }
                    else
                    {
						// First line holds the column names
						String[] columnNamesRead = line.split(";");
						// Now pass them to Sheet
						Sheet.getInstance().setColumnNames(columnNamesRead);
						Sheet.getInstance().initSheet();
						for (String[] row : dataNew)
							Arrays.fill(row, "");
					}
                    zeile++;
                }
            }
            fileReader.close();
        } catch (Exception e1) {
            System.out.println(e1.getMessage());
            // The sheet no longer belongs to this file; otherwise the autosave and the database
            // maintenance would write it into the file and the session that could not be read.
            filePath = "";
            fileName = "";
            throw new IllegalStateException("Zeile " + (zeile + 1) + ": " + e1.getMessage(), e1);
        }
    }


    public synchronized static  void writeFileDataToTableModel(String[][] data) {
		for (int row=0; row<data.length;row++)
    		for (int col=0; col<data[0].length;col++)
    		{
    			// All whitespace is stripped, including the " " padding that saveTableToFile adds
    			// to empty cells and line ends.
    			String s=data[row][col].replaceAll("\\s+", "");
    			Sheet.getInstance().getModel().setValueAt(s, row, col);
    		}
	}

    /**
     * Each row is written as 24 fields separated by ";". An empty cell becomes " ;" and each line
     * ends with " " plus the line separator; readLocalFile strips that whitespace again when
     * loading.
     */
    public synchronized void saveTableToFile(String path) {
        // The cast requires Sheet's model to be a DefaultTableModel; any other model type throws
        // ClassCastException here.
        DefaultTableModel dataModel = (DefaultTableModel) Sheet.getInstance().getModel();

        if (isSaveIsAllowed() && !(path == null) && !(path.equals(""))) {
            String header;

            // Hole den Header
            header = Sheet.getInstance().getTableHeaderAsCsvString();

            // Datei schreiben
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF8"))) {
                // Schreibe den Header
                bw.write(header);

                // Schreibe alle Zeilen
                for (int rowCount = 0; rowCount < dataModel.getRowCount(); rowCount++) {
                    StringBuilder outputString = new StringBuilder();
                    for (int col = 0; col < dataModel.getColumnCount(); col++) {
                    	if (col<colCount)
                    	{
	                    	Object value = dataModel.getValueAt(rowCount, col);
	                        // A null cell would throw here; the surrounding catch logs it and
	                        // abandons the rest of the save.
	                        String val = value.toString();
	                        if (col < colCount - 1) {
	                            if (val.length() > 0) {
	                                outputString.append(val).append(";");
	                            } else {
	                                outputString.append(val).append(" ;");
	                            }
	                        } else {
	                            outputString.append(val);
	                        }
                    	}
                    }
                    outputString.append(" " + System.getProperty("line.separator")); // platform // independent
                    bw.write(outputString.toString());
                } // Ende for
                bw.close();

                try
				{
                	// Neue Datei gespeichert: Pfad übernehmen, falls noch keiner gesetzt ist
                	if (filePath == null || filePath.trim().isEmpty())
                	{
                		filePath=path;
                	}

                	SwingUtilities.invokeLater(() -> {
                		MainFenster.getInstance().setFilePathInTitle(filePath);
                		// remove warning border
                		MainFenster.getInstance().setWarningBorderActive(false);
    			});
				}
				catch (Throwable e)
				{
					//just continue
				}


            } // Ende try
            catch (Exception e) {

            	Logger logger = LoggerFactory.getLogger("GAMESTATS");
                logger.error("Schreibfehler oder vom User gecancelt: "+this.getClass().toString()+"->" + e.getCause()+"->"+e.getMessage());;
            }

        } else
            System.out.println("Fileaction.class : Speichern nicht erlaubt oder kein Dateiname übergeben");
    }

	/**
	 * When saving is allowed and no path is known, this opens the save dialog. When saving is not
	 * allowed, it returns the last fileName unchanged, which may be null.
	 */
	public String getCurrentFilename()
	{
		if (isSaveIsAllowed()) {
			if (filePath.equals(""))
				fileName = fileChooser("save");
			else
				fileName = filePath;
		}
		return fileName;
	}

    public String fileChooser(String mode) {
        // Falls beim Speichern bereits ein Dateipfad gesetzt ist, diesen verwenden,
        // ansonsten Fileselektor
        if (!filePath.equals("") && !mode.equals("open")) {
            return filePath;
        }

        // The modal dialog appears only if loading takes longer than 100 ms. The calling thread
        // itself busy-waits below until the chooser is ready; "Abbrechen" only hides the dialog
        // and does not stop that wait.
        if (!isFileChooserInitialized) {
            // Erstelle einen modalen Dialog, um den Benutzer zu sperren
            JDialog dialog = new JDialog(MainFenster.getInstance(), "Laden...", true);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JLabel("Verzeichnis wird geladen...", SwingConstants.CENTER), BorderLayout.CENTER);

            // Abbrechen-Button
            JButton cancelButton = new JButton("Abbrechen");
            cancelButton.addActionListener(e -> dialog.dispose()); // Dialog schließen

            panel.add(cancelButton, BorderLayout.SOUTH);
            dialog.add(panel);

            dialog.setSize(250, 100);
            dialog.setLocationRelativeTo(MainFenster.getInstance()); // Zentriere den Dialog über dem Hauptfenster

            new Thread(() -> {
                try {
                    Thread.sleep(100); // Zeige den Dialog nur nach 100 ms Ladezeit
                    if (!isFileChooserInitialized) {
                        SwingUtilities.invokeLater(() -> dialog.setVisible(true)); // Zeige den Dialog sicher im UI-Thread

                        // Warte, bis der Dateiauswahldialog fertig geladen ist
                        while (!isFileChooserInitialized) {
                            Thread.sleep(100);
                        }

                        // Schließe den Dialog, sobald der FileChooser bereit ist
                        SwingUtilities.invokeLater(() -> dialog.dispose());
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();

            // Warte, bis der FileChooser vollständig geladen ist, bevor fortgefahren wird
            while (!isFileChooserInitialized) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Wenn der Dialog geschlossen ist oder der FileChooser bereits geladen war, fahre fort

        // Erzeuge einen Dateinamen mit einem aktuellen Zeitstempel
        String zeitstempel = ft.format(new Date()); // Zeitstempel ohne Doppelpunkte
        String filename = "doko_" + zeitstempel + ".csv";

        if (mode.equals("save")) {
            // filePath is always "" at this point because of the early return above, so the else
            // branch cannot run.
            if (filePath.equals("")) {
                fc.setSelectedFile(new java.io.File(System.getProperty("user.home") + File.separator + "gamestats" + File.separator + filename));
            } else {
                fc.setSelectedFile(new java.io.File(getFilePath()));
            }
        } else {
            // Dateiliste im Hintergrund aktualisieren
            new Thread(() -> {
                fc.rescanCurrentDirectory();
            }).start();
        }

        File file = null;

        // Zeige den Dateiauswahldialog
        int choice;
        if (mode.equals("save")) {
            choice = fc.showSaveDialog(MainFenster.getInstance());
        } else {
            choice = fc.showOpenDialog(MainFenster.getInstance());
        }

        if (choice == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();

        }

        try {
            // filePath is updated only when the user approves; a cancel keeps the old value and
            // returns it.
            if (file != null)
                filePath = file.getPath();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        SwingUtilities.invokeLater(() -> {
            MainFenster.getInstance().setFilePathInTitle(filePath);

            // check if filePath is set, if so remove warning border
            if (filePath != null && !filePath.trim().isEmpty()) {
                MainFenster.getInstance().setWarningBorderActive(false);
            }

        });

        return filePath;
    }




	/**
	 * Returns null if the resource is missing, because the reader constructor then throws and the
	 * exception is only printed.
	 */
	public BufferedReader getFileByName(String filePath) {
        textReader=null;
        InputStream textStream;
        try {
            textStream = getClass().getResourceAsStream(filePath);
            textReader = new BufferedReader(new InputStreamReader(textStream, Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textReader;
    }

	public boolean isSaveIsAllowed() {
		return saveIsAllowed;
	}

	public void setSaveIsAllowed(boolean isAllowed) {
	    this.saveIsAllowed = isAllowed;
	}

	public void openExternAdminTool(String path) {
	    try {
	        String homeDir = System.getProperty("user.home");

	        // Verwende übergebenen Pfad, falls angegeben
	        if (path == null) {
	            // Default location under the user's home, built with a Windows path separator.
	            path = homeDir + "\\gamestats\\Admintool\\Admintool.exe";
	        }

	        // Überprüfen, ob die Datei existiert
	        File file = new File(path);
	        if (!file.exists()) {
	            JOptionPane.showMessageDialog(MainFenster.getInstance(),
	                "Das Admintool wurde nicht gefunden. Bitte überprüfen Sie den Pfad:\n" + path,
	                "Datei nicht gefunden",
	                JOptionPane.ERROR_MESSAGE);
	            return;
	        }

	        // Admintool mit ProcessBuilder starten
	        ProcessBuilder pb = new ProcessBuilder(path);
	        pb.start();

	    } catch (IOException e) {
	        e.printStackTrace();
	        JOptionPane.showMessageDialog(MainFenster.getInstance(),
	            "Fehler beim Starten des Admintools: " + e.getMessage(),
	            "Startfehler",
	            JOptionPane.ERROR_MESSAGE);
	    }
	}
}
