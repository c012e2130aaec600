/*
 * Modal dialog that asks whether to create the FTP folder structure. On confirmation it builds an
 * FTPSFolderSetup from the FTP_SERVER, FTP_USER and FTP_PASSWORD environment variables and the
 * upload singleton's port, runs the setup, reports success or failure, and then closes. Cancel
 * only closes the dialog.
 */
package view;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import util.FTPSFolderSetup;
import util.FTPSUpload;

public class FtpSetupDialog extends JDialog {

	public FtpSetupDialog(JFrame parent) {
		// The true flag makes the dialog modal, so the caller's setVisible(true) blocks until one
		// of the buttons disposes the dialog.
		super(parent, "FTP Setup", true);

		JPanel panel = new JPanel();
		panel.add(new JLabel("Möchten Sie die FTP-Ordnerstruktur einrichten?"));
		JButton setupButton = new JButton("Setup starten");
		JButton cancelButton = new JButton("Abbrechen");
		panel.add(setupButton);
		panel.add(cancelButton);

		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(parent);

		setupButton.addActionListener(e -> {
			// Runs on the event thread, so the window stays unresponsive until
			// setupFolderStructure returns.
			// Server and account come from the same settings as the FTPS upload.
			FTPSFolderSetup ftpSetup = new FTPSFolderSetup(System.getenv("FTP_SERVER"),
				FTPSUpload.getInstance().getPort(), System.getenv("FTP_USER"), System.getenv("FTP_PASSWORD"));
			boolean success = ftpSetup.setupFolderStructure();
			if (success) {
				JOptionPane.showMessageDialog(this, "Ordnerstruktur erfolgreich eingerichtet.");
			} else {
				JOptionPane.showMessageDialog(this, "Fehler beim Einrichten der Ordnerstruktur.", "Fehler",
					JOptionPane.ERROR_MESSAGE);
			}
			// Reached after the result message is acknowledged, whether the setup succeeded or
			// not.
			FtpSetupDialog.this.dispose();	// Dialog schließen
		});

		cancelButton.addActionListener(e -> {
			FtpSetupDialog.this.dispose();
		});
	}
}
