/*
 * Builds the single central panel of the window: each content view (score sheet table, session
 * stats, points chart, hall of fame, rules, AI terminal, chat panel) is wrapped in a scroll pane
 * and shown as one tab of a tabbed pane. The constructor must first create the scroll panes, then
 * the popup frame, then the tabs, because initCenter adds the scroll pane fields as tabs. The
 * panel also owns a floating popup for user warnings, which a one-shot timer closes. Table column
 * layouts are recomputed at startup and on demand through refreshTableLayoutsOnResize, on the
 * event thread.
 */
package view;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

import lombok.Getter;

import model.Sheet;

import util.api.DokoApiClient;
import util.ui.SheetUIHelper;

import view.centerTabs.HallOfFame;
import view.centerTabs.KiTerminal;
import view.centerTabs.PointsHistoryChart;
import view.centerTabs.Regeln;
import view.centerTabs.SessionStats;

public final class Center extends JPanel {
	static final long	   serialVersionUID	  = 4345L;

	/**
	 * The one shared instance. It has the same name as the class and is created lazily by
	 * getInstance.
	 */
	private static Center  Center			  = null;

	private boolean		   sichtbar			  = true;
	/**
	 * Read once when the panel is built. Warning popups take their height and vertical position
	 * from it, so a later change of screen size is not picked up.
	 */
	private Dimension	   screenSize		  = Toolkit.getDefaultToolkit().getScreenSize();

	/**
	 * The content components come from their own getInstance at field initialisation, which runs
	 * before the constructor body, so initScrollPanes already sees them.
	 */
	private JTable		   mySheet			  = Sheet.getInstance();
	public JScrollPane	   scrollPaneSpielblatt;

	private JTable		   myHall			  = HallOfFame.getInstance();
	public JScrollPane	   scrollPaneHallOfFame;

	private JTable		   mySessionStats	  = SessionStats.getInstance();
	public JScrollPane	   scrollPaneSessionStats;

	private Regeln		   myRules			  = Regeln.getInstance();
	public JScrollPane	   scrollPaneRules;

	private KiTerminal	   myKiTerminal		  = KiTerminal.getInstance();
	public JScrollPane	   scrollPaneKiTerminal;

	@Getter
	private PointsHistoryChart pointsHistoryChart = PointsHistoryChart.getInstance();
	public JScrollPane	   scrollPanePointsHistory;

	@Getter
	private DokoApiClient dokoApiClientLogic = new DokoApiClient();
	@Getter
	private DokoApiPanel  dokoApiPanel		= new DokoApiPanel(dokoApiClientLogic);
	@Getter
	public JScrollPane	   scrollPaneApiClient;


	private JFrame hinweisFrame;
	private JLabel hinweisLabel;

	/**
	 * The timer fires once after 7000 ms, because the constructor turns off repeats. It then
	 * disposes the popup, and userWarnung shows the popup again with setVisible.
	 */
	private Timer  warnungTimer		  = new Timer(7000, e -> { if (hinweisFrame != null) hinweisFrame.dispose(); });
	private JTabbedPane tabpane			  = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

	private Center() {
		initScrollPanes();
		initHinweisFrame();
		initCenter();
		warnungTimer.setRepeats(false);
	}

	private void initHinweisFrame() {
		hinweisFrame = new JFrame("Hinweis!");
		// A translucent background and a custom shape are allowed only on an undecorated window,
		// and setUndecorated must be called before the frame is first displayed.
		hinweisFrame.setUndecorated(true);
		// An alpha of 210 out of 255 leaves the popup slightly see-through.
		hinweisFrame.setBackground(new Color(135, 206, 235, 210));
		hinweisFrame.setAlwaysOnTop(true);
		hinweisLabel = new JLabel();
		hinweisFrame.getContentPane().add(hinweisLabel);
	}
	/**
	 * Synchronized so that two threads making the first call at the same time still get the same
	 * single instance.
	 */
	public static synchronized Center getInstance() {
		if (Center == null) {
			Center = new Center();
		}
		return Center;
	}

	private JScrollPane createScrollPane(JComponent view, int vsbPolicy, int hsbPolicy) {
		return new JScrollPane(view, vsbPolicy, hsbPolicy);
	}

	/**
	 * Initialisiert alle ScrollPanes.
	 */
	private void initScrollPanes() {
		scrollPaneSpielblatt = createScrollPane(mySheet, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPaneHallOfFame = createScrollPane(myHall, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tuneScrollPaneForTable(scrollPaneHallOfFame, myHall);

		scrollPaneSessionStats = createScrollPane(mySessionStats, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tuneScrollPaneForTable(scrollPaneSessionStats, mySessionStats);
		scrollPaneRules = createScrollPane(myRules, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPaneKiTerminal = createScrollPane(myKiTerminal, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPanePointsHistory = createScrollPane(pointsHistoryChart, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// No scrollbars here, because the chat panel scrolls its own text pane inside.
		scrollPaneApiClient = createScrollPane(dokoApiPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Runs only after every table has been wrapped, so that the column configuration sees the
		// final components.
		forceColumnWidthScaling();
	}

	/**
	 * Entfernt Standard-Rahmen ringsherum und setzt den Viewport-Hintergrund passend zur Tabelle
	 */
	private void tuneScrollPaneForTable(JScrollPane scrollPane, JTable table) {
		if (scrollPane == null || table == null)
			return;

		// 1) Rahmen von ScrollPane & Viewport entfernen
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

		if (scrollPane.getViewport() != null) {
			scrollPane.getViewport().setBorder(null);
			// Viewport-HG fest setzen (kein Aufhellen hinter der Tabelle)
			scrollPane.getViewport().setBackground(table.getBackground());
			// With an opaque viewport, the area below a table shorter than the view is painted in
			// the table's background colour.
			scrollPane.getViewport().setOpaque(true);
		}

		// 2) ScrollPane selbst deckend
		scrollPane.setOpaque(true);
	}

	private void forceColumnWidthScaling() {
		System.out.println("DEBUG: forceColumnWidthScaling() wird aufgerufen");

		// Spalten des Spielblatts konfigurieren
		SheetUIHelper.configureColumns((Sheet) mySheet);

		// Session stats and HallOfFame: optional relayout
		if (mySessionStats instanceof SessionStats) {
			((SessionStats) mySessionStats).forceUpdateLayout();
		}
		if (myHall instanceof HallOfFame) {
			((HallOfFame) myHall).forceUpdateLayout();
		}
	}

	/**
	 * Erzwingt die Aktualisierung der Tabellen-Layouts nach einer Größenänderung
	 */
	public void refreshTableLayoutsOnResize() {
		// Callers may be on any thread, and the column work is always done on the event thread.
		runInEDT(() -> {
			// Spalten des Spielblatts neu konfigurieren
			SheetUIHelper.configureColumns((Sheet) mySheet);

			if (mySessionStats instanceof SessionStats) {
				((SessionStats) mySessionStats).forceUpdateLayout();
			}
			if (myHall instanceof HallOfFame) {
				((HallOfFame) myHall).forceUpdateLayout();
			}
		});
	}

	/**
	 * Panel-Breite
	 */
	public int getPanelWidth() {
		// The width is 0 until the panel has been laid out, so a warning shown earlier gets a
		// zero-width popup.
		return getSize().width;
	}

	/**
	 * On the event thread the task runs at once, before this method returns. From any other thread
	 * it is only queued, and the caller does not wait for it.
	 */
	private void runInEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	private void initCenter() {
		// A CardLayout holding a single child makes the tabbed pane fill the whole panel.
		setLayout(new CardLayout());

		tabpane.addTab("Spielblatt", scrollPaneSpielblatt);
		tabpane.addTab("SessionStats", scrollPaneSessionStats);
		tabpane.addTab("Punkteverlauf", scrollPanePointsHistory);
		tabpane.addTab("Hall Of Fame", scrollPaneHallOfFame);
		tabpane.addTab("Regeln", scrollPaneRules);
		tabpane.addTab("KI-Bilder/Statistiken", scrollPaneKiTerminal);
		tabpane.addTab("Chat mit KI-Uwe", scrollPaneApiClient);

		// Bei Tab-Wechsel Fokus setzen
		tabpane.addChangeListener((ChangeEvent e) -> {
			// Tabs are matched by title. If a title changes, this comparison must change with it,
			// because indexOfTab then returns -1 and the branch never matches.
			if (tabpane.getSelectedIndex() == tabpane.indexOfTab("Chat mit KI-Uwe")) {
				runInEDT(() -> dokoApiPanel.getInputField().requestFocusInWindow());
			} else if (tabpane.getSelectedIndex() == tabpane.indexOfTab("Punkteverlauf")) {
				runInEDT(() -> pointsHistoryChart.ensureRegisteredWithCommenter());
			}
		});

		add(tabpane);

		setAlignmentX(Center.LEFT_ALIGNMENT);
		setVisible(sichtbar);

		// Registriere PointsHistoryChart auch nach dem Setup beim Commenter
		runInEDT(() -> pointsHistoryChart.ensureRegisteredWithCommenter());
	}

	public void userWarnung(String meldung, String color) {
		// Example: with a panel width of 1600 and a screen height of 1080, the popup is 1400 by
		// 405 at x 133 and y 405.
		hinweisFrame.setSize(getPanelWidth() * 7 / 8, (int) screenSize.getHeight() * 3 / 8);
		hinweisFrame.setLocation(getPanelWidth() * 1 / 12, (int) screenSize.getHeight() * 3 / 8);

		StringBuilder formattedMessage = new StringBuilder();
		formattedMessage.append("<div style='overflow: hidden; padding-top: 10px;'>");
		formattedMessage.append("<table border='0' cellpadding='0' cellspacing='0' style='width:100%;'><tr>");
		formattedMessage.append("<td style='width:190px; vertical-align:top; padding-left: 20px;'>")
			.append("<img src='")
			.append("https://images.example/ki-uwe.png")
			.append("' width='150' height='200' style='border: 2px solid #a0d8ef; padding: 5px; border-radius: 10px;' />")
			.append("</td>");
		// Both color and meldung go into the HTML as they are, so a caller can pass markup such as
		// br tags inside the message.
		formattedMessage.append("<td style='vertical-align:top;'><div style='font-size: 40px; color: " + color
			+ ";'><strong>KI-Uwe (42):</strong><br>");

		hinweisLabel.setText("<html>" + formattedMessage.toString() + meldung + "</div></td></tr></table></div></html>");
		// The shape is built from the current width and height, so it must follow setSize. The
		// corners are rounded with 30 px arcs.
		hinweisFrame.setShape(new RoundRectangle2D.Float(0, 0, hinweisFrame.getWidth(), hinweisFrame.getHeight(), 30,
			30));

		hinweisFrame.setVisible(true);
		MainFenster.getInstance().toFront();
		// Restarting the timer gives every new warning the full 7 seconds, even when an earlier
		// one is still showing.
		if (warnungTimer.isRunning()) warnungTimer.stop();
		warnungTimer.start();
	}

	public boolean isSichtbar() {
		return sichtbar;
	}

	public void setSichtbar(boolean sichtbar) {
		// Only stores the flag and does not change what is on screen. toggleSichtbarkeit is the
		// method that applies the flag through setVisible.
		this.sichtbar = sichtbar;
	}

	public JTabbedPane getTabpane() {
		return tabpane;
	}

	public void toggleSichtbarkeit() {
		sichtbar = !sichtbar;
		setVisible(sichtbar);
	}

}
