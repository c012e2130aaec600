/*
 * Carries out one spreadsheet command described by a JSON object: run validates the JSON, copies
 * its values into fields, then dispatches on the Action text to create, read, update or delete a
 * row of the shared Sheet. Validation needs the "Action" and "approved" keys, and an approval
 * without "yes" or an unlisted action makes run throw IllegalArgumentException before anything
 * changes. All sheet access is queued with SwingUtilities.invokeLater, so the changes happen later
 * on the Swing event thread, not inside run.
 */
package controller;

import java.util.Random;

import javax.swing.SwingUtilities;

import model.Sheet;

import org.json.JSONObject;

import view.Center;
import view.Platzierung;

public class VoiceMessageOrder {

	private String action;
	private int rowID4Action;
	private int spielNummer;
	private String spieler1;
	private String spieler2;
	private String boeckeNeu;
	private int spielerAnzahl;
	private String spielTyp;
	private String spielWert;
	private Sheet sheet;
	
	private boolean isApproved;
	
	private JSONObject json;
	
	
	/**
	 * Only stores its arguments; nothing is checked until run calls init, so a null json fails
	 * there, not here.
	 */
	public VoiceMessageOrder (JSONObject json, int rowID4Action) {
		this.json = json; 
		this.rowID4Action = rowID4Action;
	}
	
	/**
	 * Must run before any action method because it fills the fields and the sheet reference they
	 * read.
	 */
	private void init () {
		if (json == null) throw new IllegalArgumentException("VoiceMessageOrder: json must not be null");	
		if (!checkJSON()) throw new IllegalArgumentException("json format or content error");
		sheet = Sheet.getInstance();
	}
	
	private boolean checkJSON () {
		boolean ret = false;
		// org.json get throws JSONException when a key is missing, so "Action" and "approved" are
		// mandatory while the other keys have defaults.
		action = json.get("Action").toString();
		// Case-insensitive substring test: "Yes" or "YES please" approve, "no" does not.
		isApproved = json.get("approved").toString().toLowerCase().contains("yes");

		if (!isApproved) return false;

		String[] actions = new String[] {"create", "read", "update", "delete"};
		// Exact, case-sensitive match, so "Create" is rejected; values are extracted only for one
		// of the four listed actions.
		for (String action : actions) {
			if (this.action.equals(action)) {
				extractValuesfromJSON();
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	
	private void extractValuesfromJSON () {
		// Replaces the row given to the constructor, so read, update and delete all target the
		// first empty row the Sheet reports at this moment.
		rowID4Action = Sheet.getInstance().getFirstEmptyRowForAddsFromEnd();
		spielNummer = rowID4Action;
		spielTyp = json.optString("Spieltyp", "default"); // Wenn Spieltyp fehlt, nimm "default"
		spielWert = json.optString("Spielwert", "0"); // Wenn Spielwert fehlt, nimm "0"
		boeckeNeu = json.optString("Boecke", "0"); // Wenn Boecke fehlt, nimm "0"
		spielerAnzahl = Sheet.getInstance().getSpielerAnzahl();
	}
	
	
	
	public void run() {
		init();	
		
		switch (action) {
	        case "create":
	        	this.createSheetRowNewGame();
	            break;
	        case "read":
	        	this.readSheetRow();
	            break;
	        case "update":
	        	this.updateSheetRow();
	            break;
	        case "delete":
	        	this.deleteSheetRow();
	            break;
	        default:
	        	Center.getInstance().userWarnung("VoiceMessageOrder: keine valide Action im JSON gefunden", "red");
	            break;
	    }
	}
	
	
	
	
	
	private void createSheetRowNewGame () {

	    // Asked again here rather than reusing rowID4Action; the final local lets the queued
	    // lambda capture it.
	    final int firstEmptyRowForAddsFromEnd = sheet.getFirstEmptyRowForAddsFromEnd();
	    
	    // spalteGeber lands in 1 to 3 and spalteSpieler in 4 to 7, chosen anew for each command.
	    int spalteGeber = getRandom(1, 3, 1);
	    int spalteSpieler = getRandom(4, 7, 1);
	      
	    SwingUtilities.invokeLater(() -> {	    	
		    sheet.setValueAt(spielWert, firstEmptyRowForAddsFromEnd, 9);
		    sheet.setValueAt(spielWert, firstEmptyRowForAddsFromEnd, spalteGeber);
		    sheet.setValueAt(spielWert, firstEmptyRowForAddsFromEnd, spalteSpieler);
		    sheet.setValueAt(spielTyp, firstEmptyRowForAddsFromEnd, 23);
			Platzierung.getInstance().aktualisierePlatzierung(firstEmptyRowForAddsFromEnd, spielerAnzahl);
			sheet.repaint();
	    });
	}



	
	
	private void readSheetRow() {
	    final int row = rowID4Action;
	    
	    SwingUtilities.invokeLater(() -> {
	        // Builds one message of every column value, each followed by ", ", and shows it as a
	        // blue user warning.
	        String content = "";
	        for (int col = 0; col < sheet.getColumnCount(); col++) {
	            content += sheet.getValueAt(row, col) + ", ";
	        }
			Center.getInstance().userWarnung("Zeileninhalt: " + content, "blue");
	    });
	}


	
	
	private void updateSheetRow() {
		
		final int row = rowID4Action;
	    
	    SwingUtilities.invokeLater(() -> {
		    // Unlike create, the random columns are picked inside the queued task, on the event
		    // thread.
		    int spalteGeber = getRandom(1, 3, 1);
		    int spalteSpieler = getRandom(4, 7, 1);
		    sheet.setValueAt(spielWert, row, 9);
		    sheet.setValueAt(spielWert, row, spalteGeber);
		    sheet.setValueAt(spielWert, row, spalteSpieler);
		    sheet.setValueAt(spielTyp, row, 23);
			Platzierung.getInstance().aktualisierePlatzierung(row, spielerAnzahl);
			sheet.repaint();
	    });
	}



	private void deleteSheetRow() {
		final int row = rowID4Action;
		
	    SwingUtilities.invokeLater(() -> {
	    	// Overwrites every column with an empty string; the row itself stays in the sheet.
	    	for (int col = 0; col < sheet.getColumnCount(); col++) {
	            sheet.setValueAt("", row, col);
	        }
	        sheet.repaint();
	    });
	}



    private int getRandom(int min, int max, int increment) {
        Random random = new Random();
        // Picks one step between min and max: with min 4, max 7, increment 1, nextInt(4) yields 0
        // to 3, so the result is 4 to 7.
        int value = min + random.nextInt((max - min) / increment + 1) * increment;
        return value;
    }
	
	
	
}
