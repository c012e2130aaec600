/*
 * Modal dialog that fills a combo box with the text of each session table entry read from the
 * SQLite entity class. Picking an entry calls loadSession, which shows an information message and
 * then closes the dialog. The loadingSessions flag keeps the action events fired while the box is
 * being filled from counting as a user choice.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import model.sqlite.SessiontableEntity;
import model.sqlite.SessiontableEntityImpl;

public class LoadSheetFromDbDialog extends JDialog {

	private JComboBox<String>	sessionComboBox;
	private SessiontableEntityImpl sessionEntity = new SessiontableEntityImpl();
	/**
	 * True only while loadSessions runs. Adding the first item to an empty combo box selects it
	 * and fires an action event, which would otherwise start loadSession at once.
	 */
	private boolean loadingSessions;

	public LoadSheetFromDbDialog(Frame parent) {
		super(parent, "Blatt aus DB laden", true);
		initComponents();
		// Selection changes made while the box is being filled are ignored by the listener.
		loadSessions();
		// The dialog gets a fixed size of 400 by 150 and is centred on the parent.
		setSize(400, 150);
		setLocationRelativeTo(parent);
	}

	private void initComponents() {
		JPanel panel = new JPanel(new BorderLayout());

		sessionComboBox = new JComboBox<>();
		panel.add(sessionComboBox, BorderLayout.CENTER);

		sessionComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selectedSession = (String) sessionComboBox.getSelectedItem();
				// The selected item is null when the box is empty, for example after loading
				// failed.
				if (selectedSession != null && !loadingSessions) {
					try {
						loadSession(selectedSession);
					} catch (Exception ex) {
						// A failure is reported in a message box and the dialog stays open, so
						// another entry can be picked.
						JOptionPane.showMessageDialog(LoadSheetFromDbDialog.this,
								"Fehler beim Laden der Session: " + ex.getMessage(), "Ladefehler",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		add(panel);
	}

	private void loadSessions() {
		loadingSessions = true;
		try {
			// The entries are fetched before the box is cleared, so if fetching throws, the items
			// already in the box remain.
			List<SessiontableEntity> sessions = sessionEntity.getAllEntries();
			sessionComboBox.removeAllItems();
			for (SessiontableEntity session : sessions) {
				sessionComboBox.addItem(session.toString()); // Assuming toString returns a meaningful display text
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Fehler beim Laden der Sessions: " + ex.getMessage(), "Ladefehler",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			// Reset in finally, so that user selections are acted on again even after a loading
			// error.
			loadingSessions = false;
		}
	}

	private void loadSession(String sessionName) throws Exception {
		// Bisher wird nur eine Meldung angezeigt, die Session-Daten werden noch nicht geladen
		JOptionPane.showMessageDialog(this, "Session '" + sessionName + "' wird geladen.", "Session laden",
				JOptionPane.INFORMATION_MESSAGE);
		// showMessageDialog is modal, so the dialog closes only after the message has been
		// acknowledged.
		dispose(); // Schließt den Dialog nach dem Laden
	}

}
