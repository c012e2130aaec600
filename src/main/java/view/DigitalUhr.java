/*
 * Shows the current time in a large label. A background thread started by the constructor updates
 * the label every 500 ms, and the colons alternate with spaces on each tick so that they blink.
 */
package view;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

public final class DigitalUhr extends JPanel implements Runnable {

	static final long serialVersionUID = -12464435L;

	public ClassLoader cl			= this.getClass().getClassLoader();
	boolean			   delimiter	= false;

	private JLabel	   label;

	private Date	   date;

	@Getter
	@Setter
	private Font	   font			= new Font("NI7seg", Font.PLAIN, 60);
	@Getter
	private Thread	   thread;

	public DigitalUhr() {
		label = new JLabel();
		label.setFont(font);
		label.setForeground(new Color(73, 162, 255));

		add(label);
		start();
	}

	public void gibDate() {
		String datum = date.toString();

		// Doppelpunkte blinken im Wechsel
		delimiter = !delimiter;
		if (delimiter) {
			// Characters 11 to 19 of Date.toString hold the HH:mm:ss part; for example 14:07:09
			// shows as 14 07 09 on every other tick.
			label.setText(" " + datum.substring(11, 19).replace(":", " ") + " ");
		} else {
			label.setText(" " + datum.substring(11, 19) + " ");
		}
	}

	public void start() {
		// Guarded so that repeated calls never start a second update thread.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void run() {
		// The loop has no exit. An interrupt only prints a stack trace, and updating goes on.
		while (true) {
			date = new Date();
			gibDate();

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
