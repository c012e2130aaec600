package util;

import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import model.Sheet;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableToJson {
    
    /**
     * Konvertiert ein JTable zu einem JSON-Objekt
     * 
     * @param table Das zu konvertierende JTable
     * @return JSONObject mit den Tabellendaten
     */
    public static JSONObject convertTableToJson(JTable table) {
        JSONObject jsonTable = new JSONObject();
        
        // Spaltennamen extrahieren
        String[] columnNames = new String[table.getColumnCount()];
        JSONArray columns = new JSONArray();
        
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            Object headerValue = columnModel.getColumn(i).getHeaderValue();
            // Null headers become "" as JSON keys, so several columns without a header overwrite
            // each other in each row object.
            columnNames[i] = headerValue != null ? headerValue.toString() : "";
            // The header array keeps the raw value, so a null header lands in it as null while the
            // row keys use "".
            columns.put(headerValue);
        }
        jsonTable.put("header", columns);
        
        // Zeilen extrahieren
        JSONArray rows = new JSONArray();
        for (int row = 0; row < table.getRowCount(); row++) {
            JSONObject rowObject = new JSONObject();
            for (int col = 0; col < table.getColumnCount(); col++) {
                Object cellValue = table.getValueAt(row, col);
                if (cellValue == null) {
                    // JSONObject.NULL keeps the key in the output; a plain null would drop the
                    // entry.
                    rowObject.put(columnNames[col], JSONObject.NULL);
                } else {
                    rowObject.put(columnNames[col], cellValue);
                }
            }
            rows.put(rowObject);
        }
        jsonTable.put("rows", rows);
        
        // Metadaten
        JSONObject meta = new JSONObject();
        // For non-Sheet tables column 0 is taken as a non-player column: 5 columns give 4 players,
        // 10 columns give 7 (capped).
        meta.put("spielerAnzahl", table instanceof Sheet ? ((Sheet)table).getSpielerAnzahl() : 
                                  (table.getColumnCount() > 7 ? 7 : table.getColumnCount()-1));
        meta.put("timestamp", System.currentTimeMillis());
        jsonTable.put("meta", meta);
        
        return jsonTable;
    }
    
    /**
     * Erzeugt eine kompakte JSON-Struktur, die nur die wichtigsten Daten enthält
     * für schnelle Übertragung im Browser
     * 
     * @param table Das Quelltable (Sheet)
     * @return Ein JSONObject mit komprimierten Spieldaten
     */
    public static JSONObject createCompactGameDataJson(JTable table) {
        JSONObject json = new JSONObject();
        
        // Spieleranzahl ermitteln (vom Sheet oder aus der Spaltenanzahl, höchstens 7)
        int spielerAnzahl = table instanceof Sheet ? ((Sheet)table).getSpielerAnzahl() : 
                           (table.getColumnCount() > 7 ? 7 : table.getColumnCount()-1);
        json.put("spielerAnzahl", spielerAnzahl);
        
        // Spielernamen sammeln - immer 7 Spalten auslesen
        JSONObject spielerNamen = new JSONObject();
        
        // Immer alle 7 möglichen Spielerspalten auslesen, unabhängig von spielerAnzahl
        TableColumnModel cm = table.getColumnModel();
        // Columns 1 to 7 are read whatever the player count, so the table needs at least 8
        // columns. Equal header names collapse into one key.
        for (int i = 1; i <= 7; i++) {
            spielerNamen.put(cm.getColumn(i).getHeaderValue().toString(), 
                             cm.getColumn(i).getHeaderValue());
        }
        json.put("players", spielerNamen);
        
        // Sortierte Spielerwerte aus dem Sheet holen
        if (table instanceof Sheet) {
            // Spielerwerte als JSONObject
            JSONObject spielerWerte = new JSONObject();
            Map<String,Integer> sortedSpieler = ((Sheet)table).getSortedSpielerResults();
            
            // Konvertiere die Map direkt in ein JSONObject
            for (Map.Entry<String, Integer> entry : sortedSpieler.entrySet()) {
                spielerWerte.put(entry.getKey(), entry.getValue());
            }
            
            json.put("playerScores", spielerWerte);
            
            // API-Endpunkte zum Abrufen von Spielerbildern
            JSONObject spielerBilder = new JSONObject();
            for (Map.Entry<String, Integer> entry : sortedSpieler.entrySet()) {
                String playerName = entry.getKey();
                // Image URLs use the lower-cased player name as it stands, with no further
                // encoding.
                spielerBilder.put(playerName, "/api/playerimages/" + playerName.toLowerCase());
            }
            json.put("playerImages", spielerBilder);
        }
        
        // Spieltypen holen
        JSONArray spielTypen = new JSONArray();
        String[] gameTypes = getGameTypesFromSheet();
        for (String type : gameTypes) {
            spielTypen.put(type);
        }
        json.put("gameTypes", spielTypen);
        
        // Spielergebnisse sammeln - nur für Zeilen mit Eintrag in Spalte 0
        JSONArray spiele = new JSONArray();
        // Row 0 is skipped, so game data starts at row 1.
        for (int row = 1; row < table.getRowCount(); row++) {
            // Prüfe ob die Zeile einen Eintrag hat (nicht nur leere Zeile)
            Object rowValue = table.getValueAt(row, 0);
            if (rowValue == null || rowValue.toString().trim().isEmpty()) {
                continue; // Überspringe leere Zeilen
            }
            
            JSONObject spiel = new JSONObject();
            spiel.put("row", rowValue);
            
            // Spiel-Daten sammeln
            JSONObject spielDaten = new JSONObject();
            
            // Spielwerte der Spieler
            for (int i = 1; i <= 7; i++) {
                Object value = table.getValueAt(row, i);
                spielDaten.put(cm.getColumn(i).getHeaderValue().toString(), 
                               value != null ? value.toString() : "");
            }
            spiel.put("playerValues", spielDaten);
            
            // Böcke sammeln - Spalten 11-22, nicht lesbare Werte werden 0
            JSONArray boecke = new JSONArray();
            // Always 12 entries (columns 11 to 22), so positions line up between games; empty or
            // non-numeric cells become 0.
            for (int col = 11; col <= 22; col++) {
                Object bockValue = table.getValueAt(row, col);
                if (bockValue != null && !bockValue.toString().trim().isEmpty()) {
                    try {
                        int bockAnzahl = Integer.parseInt(bockValue.toString().trim());
                        boecke.put(bockAnzahl);
                    } catch (NumberFormatException e) {
                        boecke.put(0);
                    }
                } else {
                    boecke.put(0);
                }
            }
            spiel.put("boecke", boecke);
            
            // Spieltyp - verwende die Sheet-Spalte SPIELTYP
            Object spielTypValue;
            if (table instanceof Sheet) {
                spielTypValue = table.getValueAt(row, Sheet.SheetColumns.SPIELTYP.getIndex());
            } else {
                // Fallback für andere Table-Typen
                spielTypValue = table.getValueAt(row, table.getColumnCount() - 1);
            }
            spiel.put("gameType", spielTypValue != null ? spielTypValue.toString() : "");
            
            spiele.put(spiel);
        }
        json.put("gameData", spiele);
        
        // Die nächste leere Zeile ermitteln
        int naechsteZeile = 1; // Standard ist immer mindestens 1
        
        // Suche explizit nach nächster leerer Zeile (höchstens bis Zeile 100)
        for (int i = 1; i < Math.min(table.getRowCount(), 100); i++) {
            Object value = table.getValueAt(i, 9); // Schaue in Spalte 9 nach
            if (value == null || value.toString().trim().isEmpty()) {
                naechsteZeile = i;
                break;
            }
        }
        
        // Wenn wir auf der ersten Zeile sind oder die Zeile nicht gefunden wurde
        if (naechsteZeile < 1) naechsteZeile = 1;
        
        // Begrenze die nächste Zeile auf das Spielfeld
        if (naechsteZeile > 100) naechsteZeile = 100;
        
        json.put("nextRow", naechsteZeile);
        
        // Geber-Informationen berechnen
        if (table instanceof Sheet) {
            Sheet sheet = (Sheet) table;
            
            // Aktuelle Spielnummer ist die Zeile vor der nächsten leeren Zeile
            int currentGameNumber = naechsteZeile - 1;
            System.out.println("TableToJson: currentGameNumber=" + currentGameNumber + ", spielerAnzahl=" + spielerAnzahl);
            
            // Berechne aktuellen Geber (das Spiel, das gerade beendet wurde bzw. der aktuelle Zustand)
            int currentDealer = currentGameNumber % spielerAnzahl;
            if (currentDealer == 0) currentDealer = spielerAnzahl;
            
            // Berechne nächsten Geber (für das nächste anstehende Spiel mit der neuen naechsteZeile)
            int nextDealer = naechsteZeile % spielerAnzahl;
            if (nextDealer == 0) nextDealer = spielerAnzahl;
            
            System.out.println("TableToJson: currentDealer=" + currentDealer + ", nextDealer=" + nextDealer);
            
            try {
                // Spielernamen aus den Spaltenüberschriften holen
                String[] playerNames = new String[spielerAnzahl];
                for (int i = 0; i < spielerAnzahl; i++) {
                    playerNames[i] = table.getColumnModel().getColumn(i + 1).getHeaderValue().toString();
                    System.out.println("TableToJson: playerNames[" + i + "]=" + playerNames[i]);
                }
                
                // Geber-Namen ermitteln (Index ist 1-basiert)
                if (currentDealer > 0 && currentDealer <= spielerAnzahl) {
                    String currentDealerName = playerNames[currentDealer - 1];
                    json.put("currentDealer", currentDealerName);
                    System.out.println("TableToJson: currentDealerName=" + currentDealerName);
                }
                
                if (nextDealer > 0 && nextDealer <= spielerAnzahl) {
                    String nextDealerName = playerNames[nextDealer - 1];
                    json.put("nextDealer", nextDealerName);
                    System.out.println("TableToJson: nextDealerName=" + nextDealerName);
                }
            } catch (Exception e) {
                System.err.println("Fehler bei der Berechnung der Geber-Informationen: " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        return json;
    }
    
    /**
     * Liefert die verfügbaren Spieltypen
     * 
     * @return Array der verfügbaren Spieltypen
     */
    private static String[] getGameTypesFromSheet() {
        // Feste Liste der Spieltypen
        try {
            // Fixed list; the empty first entry stands for "no game type chosen".
            return new String[] {
                "",                    // Empty/Default
                "Normal",
                "Hochzeit-mit-Partner", 
                "Solo-Schellen",
                "Solo-Herz",
                "Solo-Grün",
                "Solo-Kreuz",
                "Solo-Trumpf",
                "Solo-Fleischlos",
                "Solo-Damen",
                "Solo-Buben",
                "Solo-Damen-Buben",
                "3-Trumpf-abgeben"
            };
        } catch (Exception e) {
            // Fallback auf vereinfachte Liste
            return new String[] {
                "Normal",
                "Solo", 
                "Hochzeit"
            };
        }
    }
}
