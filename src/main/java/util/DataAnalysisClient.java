/*
 * Swing window with one button that zips a local database file, POSTs the archive to a web API and
 * shows the response text. The constructor builds and shows the UI, and the button's listener runs
 * uploadData. uploadData calls zipDatabaseFile first, then sends the request and passes a
 * successful response body to displayResults, which writes into the shared result area.
 */
package util;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DataAnalysisClient extends JFrame {
    /**
     * Read-only text area that shows either the response body or the failure status code.
     */
    private JTextArea resultArea;

    public DataAnalysisClient() {
        initializeUI();
    }

    private void initializeUI() {
        setTitle("Data Analysis Client");
        setSize(1000, 800);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout());

        resultArea = new JTextArea();
        resultArea.setEditable(false);
        add(new JScrollPane(resultArea), BorderLayout.CENTER);

        JButton analyzeButton = new JButton("Upload and Analyze Data");
        // The listener calls uploadData on the event dispatch thread, so the upload runs there as
        // well.
        analyzeButton.addActionListener(e -> uploadData());
        add(analyzeButton, BorderLayout.SOUTH);

        setVisible(true);
    }

    private void uploadData() {
        // Relative names, resolved against the process working directory.
        File dbFile = new File("path_to_your_sqlite.db");
        File zipFile = new File("path_to_your_zip_file.zip");

        // Zip the database file
        zipDatabaseFile(dbFile, zipFile);

        // Example: Sending data to an API
        try {
            // The endpoint is the API base URL constant plus a fixed path. The bearer token comes
            // from an environment variable.
            URI uri = new URI(util.api.ApiConstants.OPENAI_BASE_URL + "/v1/your_endpoint");
            URL url = uri.toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "Bearer " + System.getenv("OPENAI_TOKEN"));
            conn.setRequestProperty("Content-Type", "application/zip");

            // Streams the archive in 1 KB chunks; try-with-resources closes both streams before
            // the response is read.
            try (OutputStream os = conn.getOutputStream(); FileInputStream fis = new FileInputStream(zipFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }

            int responseCode = conn.getResponseCode();
            // Only status 200 counts as success; any other code is shown as the failure text.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                    // readLine strips line breaks, so the shown text is every response line joined
                    // with no separator.
                    displayResults(response.toString());
                }
            } else {
                resultArea.setText("Failed to analyze data: " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayResults(String results) {
        resultArea.setText(results);
    }

    private void zipDatabaseFile(File dbFile, File zipFile) {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
             FileInputStream fis = new FileInputStream(dbFile)) {
            // The archive holds a single entry named after the database file, with no directory
            // part.
            ZipEntry zipEntry = new ZipEntry(dbFile.getName());
            zos.putNextEntry(zipEntry);

            byte[] bytes = new byte[1024];
            int length;
            while ((length = fis.read(bytes)) >= 0) {
                zos.write(bytes, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // The window is built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(DataAnalysisClient::new);
    }
}
