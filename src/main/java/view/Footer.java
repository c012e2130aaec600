package view;

import java.awt.Color;
import java.awt.TextField;

import javax.swing.JPanel;

public final class Footer extends JPanel {
	static final long serialVersionUID = -43512L;

	private static Footer instance = null;

	private Footer() {
		initFooter();
	}

	public static synchronized Footer getInstance() {
		if (instance == null) {
			instance = new Footer();
		}
		return instance;
	}

	private void initFooter() {
		TextField crTextField = new TextField("Copyright by Erika Beispiel");
		// With 250 columns, the field's preferred width is 250 character widths.
		crTextField.setColumns(250);
		add(crTextField);

		setBackground(Color.DARK_GRAY);
	}
}
