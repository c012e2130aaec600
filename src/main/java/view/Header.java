/*
 * Singleton header panel that shows the placement panel and can switch a digital clock on and off.
 * On screens up to 1920 px wide, the clock appears in a small separate always-on-top frame.
 * Toggling the header's visibility also passes the main window a size value of 72 or 340.
 */
package view;

import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

public final class Header extends JPanel {
	static final long serialVersionUID = 431512L;

	private static Header instance = null;

	@Getter
	@Setter
	boolean				 uhrVisible			 = false;
	@Getter
	private boolean		 isSichtbar			 = true;

	@Getter
	@Setter
	private JPanel		 uhr				 = new DigitalUhr();
	private JFrame		 uhrFrame			 = new JFrame("Uhr");

	private Header() {
		initHeader();
	}

	public static synchronized Header getInstance() {
		if (instance == null) {
			instance = new Header();
		}
		return instance;
	}

	public void initHeader() {
		setAlignmentX(Header.LEFT_ALIGNMENT);
		add(Platzierung.getInstance());
	}

	public void switchUhrVisible() {
		// On screens up to 1920 px wide, the clock frame is packed, shown and sized to 340 by 120
		// on every call, before the branch below decides whether it stays visible.
		if (Toolkit.getDefaultToolkit().getScreenSize().width <= 1920) {
			uhrFrame.pack();
			uhrFrame.setVisible(true);
			uhrFrame.setSize(340, 120);
		}
		if (uhrVisible) {
			uhrVisible = false;
			// A Swing component has one parent, so on screens up to 1920 px adding uhr to
			// uhrFrame below moves it out of the header.
			remove(uhr);
			uhrFrame.setVisible(false);	// auf false gesetzt
			uhrFrame.setAlwaysOnTop(false);
		} else {
			uhrVisible = true;
			add(uhr);
			if (Toolkit.getDefaultToolkit().getScreenSize().width <= 1920) {
				uhrFrame.add(uhr);
			}
			uhrFrame.setAlwaysOnTop(true);
			Integer screenHeight = MainFenster.getInstance().getScreenHeight();
			// Places the frame 20 px from the left edge and 200 px above the main window's
			// reported screen height.
			uhrFrame.setLocation(20, screenHeight - 200);
		}
		this.repaint();
	}

	public void setIsSichtbar(boolean isSichtbar) {
		this.isSichtbar = isSichtbar;
	}

	public void toggleSichtbarkeit() {
		if (isSichtbar) {
			setIsSichtbar(false);
			this.getInstance().setIsSichtbar(false);
			this.getInstance().setVisible(false);
			// The main window receives 72 when the header is hidden and 340 when it is shown
			// again.
			MainFenster.getInstance().setAnpassungSize(72);
		} else {
			setIsSichtbar(true);
			this.getInstance().setIsSichtbar(true);
			this.getInstance().setVisible(true);
			MainFenster.getInstance().setAnpassungSize(340);
		}
	}
}
