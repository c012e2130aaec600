package util.ai.commentgeneration;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import lombok.Getter;

/**
 * Repräsentiert einen einzelnen Kommentar inklusive Zeitstempel.
 * Verwendet Lombok f√ºr den Getter und manuelle Implementierung von equals/hashCode.
 */
public class CommentEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /** Der Textinhalt des Kommentars */
    @Getter private final String comment;
    /** Zeitstempel, zu dem der Kommentar generiert wurde */
    @Getter private final Date timestamp;
    
    /**
     * Konstruktor f√ºr einen zeitgestempelten Kommentar.
     *
     * @param comment Der Textinhalt des Kommentars
     * @param timestamp Der Zeitstempel als Date-Objekt
     */
    public CommentEntry(String comment, Date timestamp) {
        this.comment = comment;
        this.timestamp = timestamp;
    }
    
    /**
     * Konstruktor f√ºr einen zeitgestempelten Kommentar mit aktuellem Zeitstempel.
     *
     * @param comment Der Textinhalt des Kommentars
     */
    public CommentEntry(String comment) {
        // Uses the creation moment, so two entries with identical text made at different
        // milliseconds are not equal.
        this(comment, new Date());
    }
    
    /**
     * String-Repr√§sentation f√ºr die Anzeige im UI.
     * Enth√§lt das Zeitstempel-Format, gefolgt vom Kommentarinhalt.
     *
     * @return Der formatierte Kommentar mit Zeitstempel
     */
    @Override
    public String toString() {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe; sharing
        // one instance across threads would corrupt output.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // A null timestamp is allowed by the constructor and shown as "No Timestamp" instead of
        // failing.
        String timeStr = timestamp != null ? dateFormatter.format(timestamp) : "No Timestamp";
        return "[" + timeStr + "] " + comment;
    }
    
    /**
     * Vergleicht zwei CommentEntry-Objekte basierend auf Kommentar und Zeitstempel
     *
     * @param o Das zu vergleichende Objekt
     * @return true, wenn die Objekte gleich sind, sonst false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommentEntry that = (CommentEntry) o;
        // Both fields may be null; Objects.equals treats two nulls as equal, so equals and
        // hashCode stay consistent.
        return Objects.equals(comment, that.comment) && 
               Objects.equals(timestamp, that.timestamp);
    }
    
    /**
     * Berechnet einen Hashcode basierend auf Kommentar und Zeitstempel
     *
     * @return Der berechnete Hashcode
     */
    @Override
    public int hashCode() {
        // Must use the same fields as equals, otherwise entries misbehave in hash-based
        // collections.
        return Objects.hash(comment, timestamp);
    }
}
