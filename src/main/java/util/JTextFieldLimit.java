/*
 * A Swing text document that limits its total length to limit characters by cutting inserted text
 * to the space left, and dropping it once the document is full.
 */
package util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Klasse für JTextField-Eingabeüberprüfung und Verarbeitung.
 */
public class JTextFieldLimit extends PlainDocument {
    private final int limit;

    public JTextFieldLimit(int limit) {
        super();
        this.limit = limit;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // A null string is replaced by an empty insert.
        if (str == null) {
            super.insertString(offs, "", a);
            return;
        }

        // With limit 5 and 3 characters already present, pasting "abcd" inserts only "ab".
        int availableSpace = limit - getLength();
        if (availableSpace > 0) {
            if (str.length() > availableSpace) {
                str = str.substring(0, availableSpace);
            }
            super.insertString(offs, str, a);
        }
    }
}
