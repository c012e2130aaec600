/*
 * Builds the application's single menu bar, which holds the file, database, view, help, contact,
 * chat, model-selection and admin menus, two status labels on the right, and two small blinking
 * indicators added on demand. The constructor fills the bar, registers with the AI commenter, and
 * starts the orange AI indicator if commenting is already on. Callbacks from the commenter and
 * from the API client's model listener arrive on other threads and are handed to the Swing event
 * thread via invokeLater. The indicator timers read the flags isUploading, isRecording,
 * isAICommenterEnabled and isAICommenterTimerActive on each tick to decide whether to keep
 * blinking or remove the indicator. Both timers also share the blink field.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.Serial;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import lombok.Getter;
import lombok.Setter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.ScalingTestUtility;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.AIGameCommenterListener;
import util.api.ModelChangeListener;
import util.ui.GameStatsTheme;
import util.ui.ResolutionManager;

/**
 * Singleton Swing menu bar. It takes commenter callbacks (enabled state, timer state, comment
 * mode) and model-change callbacks, and turns each into label or indicator updates on the event
 * thread.
 */
public final class MenuBar extends JMenuBar implements AIGameCommenterListener, ModelChangeListener {
	@Serial
	static final long serialVersionUID = 43571613L;

	/**
	 * Created lazily by getInstance; the synchronized method ensures only one instance is ever
	 * built, even if several threads ask at once.
	 */
	private static MenuBar instance = null;

	private static final Logger logger = LogManager.getLogger(MenuBar.class);

	@Getter
	private JMenu menu1 = new JMenu("Datei ");

	@Getter
	private JMenuItem menu1A = new JMenuItem("Neues Abrechnungsblatt");

	@Getter
	private JMenuItem menu1B = new JMenuItem("Blatt in Datei speichern");

	@Getter
	private JMenuItem menu1C = new JMenuItem("Speichern");

	@Getter
	private JMenuItem menu1D = new JMenuItem("Blatt aus Datei laden");

	@Getter
	private JMenuItem menu1E = new JMenuItem("GameStats beenden");

	// 3ter Menü
	@Getter
	private JMenu menu3 = new JMenu("Database ");

	@Getter
	private JMenuItem menu3A = new JMenuItem("Kennwort für DB-Connect eingeben");

	@Getter
	private JMenuItem menu3B = new JMenuItem("Blatt in DB speichern");

	@Getter
	private JMenuItem menu3C = new JMenuItem("Blatt aus DB laden");

	// 4ter Menü
	@Getter
	private JMenu menu4 = new JMenu("Ansicht ");

	@Getter
	private JMenuItem menu4A = new JMenuItem("Blatt an/aus");

	@Getter
	private JMenuItem menu4B = new JMenuItem("Platzierung an/aus");

	@Getter
	private JMenuItem menu4C = new JMenuItem("WebClient");

	/**
	 * The label is computed once from the theme at construction time; toggleTheme later rewrites
	 * the text and updateThemeIcon redraws the icon.
	 */
	@Getter
	private JMenuItem menu4D = new JMenuItem("Theme: " + (GameStatsTheme.getInstance().isDarkTheme() ? "Dunkel" : "Hell"));

	/**
	 * Although numbered like a separate menu, initMenu places this item inside the Ansicht menu,
	 * between menu4A and menu4B.
	 */
	@Getter
	private JMenuItem menu5A = new JMenuItem("Uhr an/aus");

	// 6tes Hilfe-Menü
	@Getter
	private JMenu menu6 = new JMenu("Hilfe ");

	@Getter
	private JMenuItem menu6A = new JMenuItem("Bitte warten - Hotline ist besetzt. (Heute nur 3,95EUR/sek)");

	@Getter
	private JMenuItem menu6B = new JMenuItem("🔧 Skalierung testen");

	@Getter
	private JMenuItem menu6C = new JMenuItem("🔄 UI neu laden");

	@Getter
	private JMenu menu7 = new JMenu("==>");

	@Getter
	private JMenu menu8 = new JMenu("Pizza ");

	@Getter
	private JMenuItem menu8A = new JMenuItem("Alanya Döner (am Stern): 034909/70658");

	@Getter
	private JMenuItem menu8B = new JMenuItem("Döner am Markt: 034909/151696");

	@Getter
	private JMenu menu9 = new JMenu("Taxi ");

	@Getter
	private JMenuItem menu9A = new JMenuItem("Fahrdienst Muster: 00000/000000 oder 0000/0000000");

	@Getter
	private JMenuItem menu9B = new JMenuItem("EUROW Köthen: 03496/557788");

	@Getter
	private JMenuItem menu9C = new JMenuItem("Fahrdienst Beispiel Köthen: 00000/00000");

	@Getter
	private JMenuItem menu9D = new JMenuItem("Taxi Glocke Dessau: 0340/510006");

	@Getter
	private JMenuItem menu9E = new JMenuItem("Fahrdienst Probe Dessau: 0000/0000000");


	// health variables
	@Getter
	@Setter
	private boolean isUploading = true;

	@Getter
	@Setter
	private boolean isRecording = false;

	// online stuff
	private JMenuItem ftpLed = new JMenuItem(" ");// ftp upload status icon

	private JMenuItem aiLed = new JMenuItem(" ");// AI commenter status icon


    // 10. Chat mit KI-Uwe Menü
    @Getter
    private JMenu menu10 = new JMenu("Chat mit KI-Uwe ");

    // Chat-Funktionalität
    @Getter
    private JMenuItem menu10A = new JMenuItem("Klick hier drauf und du kannst mit KI-Uwe chatten.");

    // AI Spielstand-Kommentator
    @Getter
    private JMenuItem menu10B = new JMenuItem("ChatMode: DokoFun");

    @Getter
    private JMenuItem menu10C = new JMenuItem("ChatMode: Doko-Spielerfassung");

    @Getter
    private JMenuItem menu10D = new JMenuItem("ChatMode: Konversation");

    @Getter
    private JMenuItem menu10E = new JMenuItem("KI-Kommentare einschalten");

    @Getter
    private JMenuItem menu10F = new JMenuItem("KI-Kommentare ausschalten");

    @Getter
    private JMenuItem menu10H = new JMenuItem("KI-Kommentarfenster anzeigen");

    @Getter
    private JMenuItem menu10I = new JMenuItem("Disclaimer Annalena");

    // KI-Modell-Auswahl Menü
    @Getter
    private JMenu menu11 = new JMenu("KI-Modell ");

    @Getter
    private JMenu menu11B = new JMenu("Modellauswahl");

    @Getter
    private JRadioButtonMenuItem modelGPT4O = new JRadioButtonMenuItem("GPT-4o");

    @Getter
    private JRadioButtonMenuItem modelGPT4OMini = new JRadioButtonMenuItem("GPT-4o-mini");

    @Getter
    private JRadioButtonMenuItem modelO4MiniDate = new JRadioButtonMenuItem("o4-mini");

    @Getter
    private JRadioButtonMenuItem modelGPT41Mini = new JRadioButtonMenuItem("GPT-4.1-mini");

    @Getter
    private JRadioButtonMenuItem modelGPT41Nano = new JRadioButtonMenuItem("GPT-4.1-nano");

    @Getter
    private JRadioButtonMenuItem modelGPT5Mini = new JRadioButtonMenuItem("GPT-5-mini");

    @Getter
    private JRadioButtonMenuItem modelGPT5Nano = new JRadioButtonMenuItem("GPT-5-nano");

    /**
     * Makes the seven model radio items mutually exclusive, so selecting one, by click or by
     * updateModelStatusDisplay, deselects the previous one.
     */
    private ButtonGroup modelButtonGroup = new ButtonGroup();

    // Status labels for menu bar
    @Getter
    private JLabel statusModelLabel = new JLabel();

    @Getter
    private JLabel statusModeLabel = new JLabel();

	@Getter
	private JMenu menu12 = new JMenu("Admintools ");

	@Getter
	private JMenuItem menu12A = new JMenuItem("Download Admintool");

	@Getter
	private JMenuItem menu12B = new JMenuItem("Admintool aufrufen C# ");

	@Getter
	private JMenuItem menu12D = new JMenuItem("Online Files to local synchronisieren ");

	@Getter
	private JMenuItem menu12E = new JMenuItem("Lokale Files to DB synchronisieren ");

	// AudioCompression Konfiguration
	@Getter
	private JMenu menu12F = new JMenu("AudioCompression ");

	@Getter
	private JMenuItem menu12F1 = new JMenuItem("THRESHOLD AudioCompression");

	@Getter
	private JMenuItem menu12F2 = new JMenuItem("RATIO AudioCompression");

	@Getter
	private JMenuItem menu12F3 = new JMenuItem("GAIN AudioCompression");

	@Getter
	private JMenuItem menu12G = new JMenuItem("Spieler in DB anlegen");

	@Getter
	private JMenuItem menu12H = new JMenuItem("Spielerbild importieren");


	/**
	 * Mirrors the commenter's enabled state: read from the commenter in the constructor, then
	 * updated by onCommenterStateChanged. The AI indicator timer stops and removes the dot on the
	 * first tick where this is false.
	 */
	@Getter
	private boolean isAICommenterEnabled = false;

	/**
	 * Set by onCommenterTimerStateChanged. While true, the AI dot alternates between gray and
	 * orange; while false, it stays solid orange.
	 */
	@Getter
	private boolean isAICommenterTimerActive = false;

	/**
	 * initMenu must run first so the labels and indicator fields are on the bar before any
	 * listener callback can touch them. The enabled flag is read after registering as a listener,
	 * so a state change from the commenter is not missed between the two steps.
	 */
	private MenuBar() {
		this.initMenu();
		AIGameCommenter.getInitializedInstance().addListener(this);
		this.isAICommenterEnabled = AIGameCommenter.getInitializedInstance().isEnabled();

		// Wenn Kommentator beim Start aktiviert ist, LED sofort anzeigen
		if (this.isAICommenterEnabled) {
			this.triggerAILED(); // Start the LED indicator
		}

		// Initialisiere Theme-Icon
		updateThemeIcon();
	}


	/**
	 * Safe to call from any thread thanks to synchronized, but the constructor builds Swing
	 * components, so the first call belongs on the event thread.
	 */
	public static synchronized MenuBar getInstance() {
		if (instance == null) {
			instance = new MenuBar();
		}
		return instance;
	}

	/**
	 * The call order sets the left-to-right order on the bar: Datei, Database, Ansicht,
	 * AudioCompression, Hilfe, ==>, Pizza, Taxi, chat, KI-Modell, Admintools, then glue and the
	 * two status labels. Indicator dots added later are appended after the labels.
	 */
	private void initMenu() {

		this.addMenuItems(menu1, menu1A, menu1B, menu1C, menu1D, menu1E);
		this.addMenuItems(menu3, menu3B);
		this.addMenuItems(menu4, menu4A, menu5A, menu4B, menu4C, menu4D);
		this.addMenuItems(menu12F, menu12F1, menu12F2, menu12F3);
		this.addMenus(menu6, menu6A, menu6B, menu6C);
		this.addMenus(menu7);
		this.addMenus(menu8, menu8A, menu8B);
		this.addMenus(menu9, menu9A, menu9B, menu9C, menu9D, menu9E);

		// Konsolidiertes KI-Menü
		this.addMenus(menu10, menu10A, menu10B, menu10C, menu10D, menu10E, menu10F, menu10H, menu10I);

		// KI-Modell-Auswahl Menü initialisieren
		initModelSelectionMenu();

		// menu12F was already placed on the bar at an earlier step. Adding it here moves it,
		// because an AWT component has only one parent, so it appears as a submenu of Admintools
		// rather than at the top level.
		this.addMenus(menu12, menu12A, menu12B, menu12D, menu12E, menu12F, menu12G, menu12H);

		// Listener für Disclaimer- und Skalierungs-Menüeinträge registrieren
		initAIGameCommenterMenuItems();

		// Add glue to push status labels to the right side
		this.add(Box.createHorizontalGlue());

		// Configure and add status labels
		configureStatusLabels();

		// Update model status display
		updateModelStatusDisplay();

		// Update mode status display
		updateModeStatusDisplay();

		// Configure JMenuBar for optimal layout
		this.setJMenuBarProperties();

		// Register as ModelChangeListener
		try {
			// Center or its API client may not be ready this early. On failure, the warning is
			// logged and the bar simply receives no model-change callbacks; the model label keeps
			// whatever updateModelStatusDisplay set.
			Center.getInstance().getDokoApiClientLogic().addModelChangeListener(this);
		} catch (Exception e) {
			logger.warn("Konnte ModelChangeListener nicht registrieren", e);
		}

	}

	/**
	 * Configure status labels appearance
	 */
	private void configureStatusLabels() {
		// Minimum width in pixels given to each status label, so the right-hand area does not
		// shrink to zero when the texts are short.
		int minWidth = 200;

		StatusLabelConfigurer.configure(statusModeLabel, minWidth);
		StatusLabelConfigurer.configure(statusModelLabel, minWidth);

		// Add to menu bar
		this.add(this.statusModeLabel);
		this.add(this.statusModelLabel);
	}

	/**
	 * Adds the items to the menu in argument order, then appends the menu to the bar. Passing no
	 * items gives an empty menu, as with menu7.
	 */
	private void addMenuItems(JMenu jmenu, JMenuItem... items) {
		for (JMenuItem item : items) {
			jmenu.add(item);
		}
		this.add(jmenu);
	}

	/**
	 * Same steps as addMenuItems: each item goes into the menu, then the menu goes at the end of
	 * the bar.
	 */
	private void addMenus(JMenu jmenu, JMenuItem... items) {
		for (JMenuItem item : items) {
			jmenu.add(item);
		}
		this.add(jmenu); // Add the menu to the menu bar
	}

	/**
	 * Configure JMenuBar properties for optimal rendering
	 */
	private void setJMenuBarProperties() {
		// Get optimal dimensions from ResolutionManager
		ResolutionManager rm = ResolutionManager.getInstance();
		// The bar height is fixed at 20 px on compact resolutions and 25 px otherwise. Width comes
		// from the optimal window size, and setting minimum, maximum and preferred to the same
		// value pins the bar to exactly that size.
		int height = rm.isCompactResolution() ? 20 : 25;
		int width = rm.getOptimalWindowSize().width;
		
		// Set explicit size constraints
		this.setMaximumSize(new Dimension(width, height));
		this.setMinimumSize(new Dimension(width, height));
		this.setPreferredSize(new Dimension(width, height));
		
		// Set alignment and margins
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Removing the border and margin keeps the fixed 20/25 px height entirely for the menu
		// text.
		this.setBorder(null);
		this.setMargin(new Insets(0, 0, 0, 0));
		
		// Apply 30% larger font for menu bar
		Font currentFont = this.getFont();
		if (currentFont != null) {
			// Scales by 1.3 and truncates to an int; for example, a 12 pt font becomes (int) 15.6
			// = 15 pt.
			int largerSize = (int)(currentFont.getSize() * 1.3);
			Font largerFont = new Font(currentFont.getName(), currentFont.getStyle(), largerSize);
			setMenuBarFont(largerFont);
		}
	}
	
	/**
	 * Wendet eine neue Schriftart auf alle Menüelemente der MenuBar an
	 */
	private void setMenuBarFont(Font font) {
		// Durchlaufe alle Menüs
		for (int i = 0; i < this.getMenuCount(); i++) {
			// JMenuBar.getMenu returns null for a child that is not a JMenu, such as the glue or
			// the status labels, which is why the null check is needed.
			JMenu menu = this.getMenu(i);
			if (menu != null) {
				menu.setFont(font);
				setMenuItemsFont(menu, font);
			}
		}
		
		// Wende auf spezielle Komponenten an
		if (this.ftpLed != null) {
			this.ftpLed.setFont(font);
		}
		if (this.aiLed != null) {
			this.aiLed.setFont(font);
		}
		if (this.statusModelLabel != null) {
			this.statusModelLabel.setFont(font);
		}
		if (this.statusModeLabel != null) {
			this.statusModeLabel.setFont(font);
		}
	}
	
	/**
	 * Helper-Methode um Schriftart auf Menü-Einträge anzuwenden
	 */
	private void setMenuItemsFont(JMenu menu, Font font) {
		// Recurses into submenus, so nested items such as the model radio items under menu11B and
		// the AudioCompression entries also get the larger font.
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item != null) {
				item.setFont(font);
				// Rekursiv für Untermenüs
				if (item instanceof JMenu) {
					setMenuItemsFont((JMenu) item, font);
				}
			}
		}
	}

	/**
	 * Update menu bar width for responsive behavior
	 * 
	 * @param width The new width to use for the menu bar
	 */
	public void updateMenuBarWidth(int width) {
		// Get optimal dimensions from ResolutionManager
		ResolutionManager rm = ResolutionManager.getInstance();
		int height = rm.isCompactResolution() ? 20 : 25;
		
		// Update size constraints with new width
		this.setMaximumSize(new Dimension(width, height));
		this.setMinimumSize(new Dimension(width, height));
		this.setPreferredSize(new Dimension(width, height));
		
		// Force layout update
		this.revalidate();
		this.repaint();
	}

	// Turn FTP LED on
	public void triggerLED() {
		// Set the LED image based on the current recording state
		final Color ledColor = this.isRecording ? Color.RED : Color.GREEN;
		ImageIcon ledIcon = new ImageIcon(this.createLedImage(ledColor));
		this.ftpLed.setIcon(ledIcon);
		this.ftpLed.setPreferredSize(new Dimension(15, 15));
		this.ftpLed.setMaximumSize(new Dimension(15, 15)); // Set maximum size
		this.ftpLed.setMinimumSize(new Dimension(15, 15)); // Set minimum size

		// Adjust borders, margins, etc.
		this.ftpLed.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		this.ftpLed.setMargin(new Insets(1, 1, 1, 1));

		// Check if the menu item is already in the menu to avoid adding it multiple times
		boolean isLedInMenu = false;
		// Compares by identity against every child of the bar, so repeated calls add the dot only
		// once.
		for (Component component : this.getComponents()) {
			if (component == this.ftpLed) {
				isLedInMenu = true;
				break;
			}
		}

		if (!isLedInMenu) {
			this.add(this.ftpLed); // Add LED to the menu bar
		}

		this.revalidate();
		this.repaint();

		// Each call starts a new 333 ms timer. Every running timer stops on its own tick once both
		// isUploading and isRecording are false.
		this.blinkFtpLED();

	}

	// Turn AI LED on
	public void triggerAILED() {

		// The AI dot starts solid orange; updateAILED then decides whether it blinks.
		final Color ledColor = Color.ORANGE;

		// Set the LED image in orange
		ImageIcon ledIcon = new ImageIcon(this.createLedImage(ledColor));
		this.aiLed.setIcon(ledIcon);
		this.aiLed.setPreferredSize(new Dimension(15, 15));
		this.aiLed.setMaximumSize(new Dimension(15, 15));
		this.aiLed.setMinimumSize(new Dimension(15, 15));
		this.aiLed.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		this.aiLed.setMargin(new Insets(1, 1, 1, 1));

		boolean isLedInMenu = false;
		for (Component component : this.getComponents()) {
			if (component == this.aiLed) {
				isLedInMenu = true;
				break;
			}
		}

		if (!isLedInMenu) {
			this.add(this.aiLed);
		}

		this.revalidate();
		this.repaint();

		// Starts a 333 ms refresh timer for the AI LED unless one is already running.
		this.updateAILED();
	}

	/**
	 * Shared blink phase. Both indicator timers flip it on each tick, so the two dots do not keep
	 * independent phases.
	 */
	private boolean blink = true;

	private void blinkFtpLED() {
		// Repeating timer that blinks until neither upload nor recording is active
		final javax.swing.Timer[] timerHolder = new javax.swing.Timer[1];
		timerHolder[0] = new javax.swing.Timer(333, e -> {
			// Once both flags are false, the timer stops itself and removes the dot. Until then,
			// it swaps between the gray and red icons every 333 ms.
			if (!this.isUploading && !this.isRecording) {
				timerHolder[0].stop();
				this.removeFtpLed();
			} else {
				final Color ledColor1 = Color.RED;
				this.ftpLed.setIcon(this.blink ? new ImageIcon(this.createLedImage(Color.GRAY)) : new ImageIcon(this.createLedImage(ledColor1)));
				this.blink = !this.blink; // Toggle the blinking state
			}
		});

		timerHolder[0].start();

	}

	private javax.swing.Timer aiLedTimer;

	private void updateAILED() {
		// A timer is only reused while it is running; a stopped one is replaced by a fresh timer
		// below.
		if (this.aiLedTimer != null && this.aiLedTimer.isRunning()) {
			return;
		}
		final javax.swing.Timer[] timerHolder = new javax.swing.Timer[1];
		timerHolder[0] = new javax.swing.Timer(333, e -> {
			if (this.isAICommenterEnabled) {
				// Gray appears only when the commenter timer is active and the shared phase is on.
				// With isAICommenterTimerActive false, every tick paints orange, giving a steady
				// light.
				this.aiLed.setIcon(this.isAICommenterTimerActive && this.blink ? new ImageIcon(this.createLedImage(Color.GRAY)) : new ImageIcon(this.createLedImage(Color.ORANGE)));
				this.blink = !this.blink;
			} else {
				// Stopping on the first tick after disabling also leaves aiLedTimer not running,
				// so the next updateAILED creates a new timer.
				timerHolder[0].stop(); // stop timer
				this.removeAILed();
			}
		});

		timerHolder[0].start();
		this.aiLedTimer = timerHolder[0];

	}

	/**
	 * Draws a filled 8×8 pixel circle on a transparent ARGB image, which fits inside the 15×15 dot
	 * item with its 1 px borders.
	 */
	private BufferedImage createLedImage(Color color) {
		final int diameter = 8;
		BufferedImage image = new BufferedImage(diameter, diameter, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(color);
		g2d.fillOval(0, 0, diameter, diameter);
		g2d.dispose();
		return image;
	}

	/**
	 * Container.remove does nothing if the dot is not on the bar, so calling this more than once
	 * is harmless.
	 */
	public void removeFtpLed() {
		this.remove(this.ftpLed);
		this.revalidate();
		this.repaint();
	}

	/**
	 * Same as removeFtpLed: a no-op if the AI dot is absent. Revalidation closes the gap the dot
	 * leaves on the bar.
	 */
	public void removeAILed() {
		this.remove(this.aiLed);
		this.revalidate();
		this.repaint();
	}

	/**
	 * Initialize the AI model selection menu
	 */
	private void initModelSelectionMenu() {
		// Add radio buttons to button group for single selection
		this.modelButtonGroup.add(this.modelGPT4O);
		this.modelButtonGroup.add(this.modelGPT4OMini);
		this.modelButtonGroup.add(this.modelO4MiniDate);
		this.modelButtonGroup.add(this.modelGPT41Mini);
		this.modelButtonGroup.add(this.modelGPT41Nano);
		this.modelButtonGroup.add(this.modelGPT5Mini);
		this.modelButtonGroup.add(this.modelGPT5Nano);

		// Add action listeners
		this.modelGPT4O.addActionListener(e -> setAIModel("gpt-4o"));
		this.modelGPT4OMini.addActionListener(e -> setAIModel("gpt-4o-mini"));
		this.modelO4MiniDate.addActionListener(e -> setAIModel("o4-mini"));
		this.modelGPT41Mini.addActionListener(e -> setAIModel("gpt-4.1-mini"));
		this.modelGPT41Nano.addActionListener(e -> setAIModel("gpt-4.1-nano"));
		this.modelGPT5Mini.addActionListener(e -> setAIModel("gpt-5-mini"));
		this.modelGPT5Nano.addActionListener(e -> setAIModel("gpt-5-nano"));

		// Add items to menu
		this.menu11B.add(this.modelGPT4O);
		this.menu11B.add(this.modelGPT4OMini);
		this.menu11B.add(this.modelO4MiniDate);
		this.menu11B.add(this.modelGPT41Mini);
		this.menu11B.add(this.modelGPT41Nano);
		this.menu11B.add(this.modelGPT5Mini);
		this.menu11B.add(this.modelGPT5Nano);

		// Add menu to menu11 and menu bar
		this.menu11.add(this.menu11B);
		// menu11 is added to the bar here, during initMenu, which puts it after the chat menu and
		// before Admintools.
		this.add(this.menu11);

		// Update current model display
		this.updateModelStatusDisplay();
	}

	/**
	 * Update the model status display
	 */
	private void updateModelStatusDisplay() {
		try {
			// A null id would make the switch below throw a NullPointerException. The catch logs
			// it and leaves both the label and the radio selection unchanged.
			String currentModel = Center.getInstance().getDokoApiClientLogic().getCurrentModel();
			String displayName = getModelDisplayName(currentModel);

			this.statusModelLabel.setText("Modell: " + displayName);
			this.statusModelLabel.setToolTipText("Aktuelles KI-Modell: " + displayName + " (ID: " + currentModel + ")");

			// Update menu item selection
			switch (currentModel) {
				case "gpt-4o" -> this.modelGPT4O.setSelected(true);
				case "gpt-4o-mini" -> this.modelGPT4OMini.setSelected(true);
				case "o4-mini" -> this.modelO4MiniDate.setSelected(true);
				case "gpt-4.1-mini" -> this.modelGPT41Mini.setSelected(true);
				case "gpt-4.1-nano" -> this.modelGPT41Nano.setSelected(true);
				case "gpt-5-mini" -> this.modelGPT5Mini.setSelected(true);
				case "gpt-5-nano" -> this.modelGPT5Nano.setSelected(true);
				// An id not in the list leaves the current radio selection as it is, while the
				// label still shows the raw id through getModelDisplayName.
				default -> {
				}
			}
		} catch (Exception e) {
			logger.error("Fehler beim Aktualisieren der Modellanzeige", e);
		}
	}

	/**
	 * Update the mode status display
	 */
	private void updateModeStatusDisplay() {
		try {
			// Reads the mode straight from the commenter, so the label reflects whatever
			// cycleCommentMode last set.
			String displayName = AIGameCommenter.getInitializedInstance().getCommentMode().getDisplayName();

			this.statusModeLabel.setText("Modus: " + displayName);
			this.statusModeLabel.setToolTipText("Kommentarmodus: " + displayName);

		} catch (Exception e) {
			// Silently ignore errors
		}
	}

	/**
	 * Get display name for model ID
	 * @param modelId The model ID
	 * @return Display name
	 */
	private String getModelDisplayName(String modelId) {
		// Unknown ids fall through unchanged, so the label still shows something readable.
		return switch (modelId) {
			case "gpt-4o" -> "GPT-4o";
			case "gpt-4o-mini" -> "GPT-4o-mini";
			case "o4-mini" -> "o4-mini";
			case "gpt-4.1-mini" -> "GPT-4.1-mini";
			case "gpt-4.1-nano" -> "GPT-4.1-nano";
			case "gpt-5-mini" -> "GPT-5-mini";
			case "gpt-5-nano" -> "GPT-5-nano";
			default -> modelId;
		};
	}

	/**
	 * Set the AI model
	 * @param modelId The model ID to set
	 */
	private void setAIModel(String modelId) {
		// Writes the id to the API client, then refreshes the label and radio selection from the
		// client's current model, so the display shows what the client accepted. Finally, a
		// confirmation is shown to the user.
		try {
			Center.getInstance().getDokoApiClientLogic().setCurrentModel(modelId);
			this.updateModelStatusDisplay();
			this.showToggleMessage("KI-Modell", getModelDisplayName(modelId));
		} catch (Exception e) {
			logger.error("Fehler beim Setzen des KI-Modells", e);
		}
	}

	/**
	 * Called once from initMenu; calling it again would add a second listener to each of the three
	 * items.
	 */
	public void initAIGameCommenterMenuItems() {
		this.menu10I.addActionListener(e -> this.showAnnalenaDisclaimer());
		this.menu10I.setToolTipText("Zeigt einen Disclaimer mit Zitaten von Annalena Baerbock");
		
		// Add event listeners for scaling test menu items
		this.menu6B.addActionListener(e -> ScalingTestUtility.testCurrentScalingValues());
		this.menu6B.setToolTipText("Testet die aktuellen Skalierungseinstellungen");
		
		this.menu6C.addActionListener(e -> ScalingTestUtility.forceDelayedUIReload());
		this.menu6C.setToolTipText("Erzwingt ein komplettes Neuladen der Benutzeroberfläche");
	}

	/**
	 * Only asks the commenter to enable. The isAICommenterEnabled flag and the orange dot change
	 * when the commenter calls onCommenterStateChanged back.
	 */
	public void enableAIComments() {
		final var gc = AIGameCommenter.getInitializedInstance();
		logger.debug("enableAIComments(): Requesting enable.");
		gc.setEnabled(true);
		AIGameCommenter.getInitializedInstance().showHistoryFrame();
		this.showToggleMessage("KI-Kommentare", "aktiviert");
		logger.debug("enableAIComments(): requested enable, message shown.");
		// LED management is handled by the onCommenterStateChanged listener
	}

	/**
	 * The dot is removed through the onCommenterStateChanged callback; the AI timer also stops on
	 * its own at the next tick once the flag is false.
	 */
	public void disableAIComments() {
		final var gc = AIGameCommenter.getInitializedInstance();
		logger.debug("disableAIComments(): Requesting disable.");
		gc.setEnabled(false);
		AIGameCommenter.getInitializedInstance().hideHistoryFrame();
		this.showToggleMessage("KI-Kommentare", "deaktiviert");
		logger.debug("disableAIComments(): requested disable, message shown.");
		// LED management is handled by the onCommenterStateChanged listener
	}

	/**
	 * The mode is read again after cycling, so the message shows the new mode. The status label
	 * follows via onCommentModeChanged.
	 */
	public void toggleCommentMode() {
		final var gc = AIGameCommenter.getInitializedInstance();
		logger.debug("toggleCommentMode(): before cycle, mode = " + gc.getCommentMode().getDisplayName());
		gc.cycleCommentMode();
		logger.debug("toggleCommentMode(): after cycle, mode = " + gc.getCommentMode().getDisplayName());
		this.showToggleMessage("Kommentarmodus", gc.getCommentMode().getDisplayName());
	}

	/**
	 * Sends the same text to the log and to Center.userWarnung with the colour "blue", in the form
	 * "<feature> ist jetzt: <status>".
	 */
	public void showToggleMessage(String feature, String status) {
		logger.info("Showing toggle message: " + feature + " ist jetzt: " + status);
		Center.getInstance().userWarnung(feature + " ist jetzt: " + status, "blue");
	}
	
	/**
	 * toggleTheme returns the new state, so the text, icon and message all use the value after the
	 * switch.
	 */
	public void toggleTheme() {
		boolean isDark = GameStatsTheme.getInstance().toggleTheme();
		this.menu4D.setText("Theme: " + (isDark ? "Dunkel" : "Hell"));
		updateThemeIcon();
		this.showToggleMessage("Theme", isDark ? "Dunkel" : "Hell");
	}
	
	private void updateThemeIcon() {
		boolean isDark = GameStatsTheme.getInstance().isDarkTheme();
		// The icon is 16×16 px. All shapes below are placed relative to this size.
		int iconSize = 16;
		
		// Create a mini icon representing the theme
		java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(
			iconSize, iconSize, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = icon.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, 
			java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		
		if (isDark) {
			// Moon icon for dark theme
			g.setColor(new Color(200, 200, 255));
			// The moon is a light 12×12 disc at (2,2). A dark 8×12 disc at (6,2) is drawn over it,
			// leaving a crescent of light on the left.
			g.fillOval(2, 2, iconSize - 4, iconSize - 4);
			g.setColor(new Color(50, 50, 100));
			g.fillOval(6, 2, iconSize - 8, iconSize - 4);
		} else {
			// Sun icon for light theme
			g.setColor(new Color(255, 200, 50));
			g.fillOval(2, 2, iconSize - 4, iconSize - 4);
			g.setStroke(new java.awt.BasicStroke(1.5f));
			// Draw sun rays
			for (int i = 0; i < 8; i++) {
				// The eight rays are spaced π/4 apart and run from radius 6 to radius 10 around
				// the centre (8,8). For example, i = 0 draws from (14,8) to (18,8).
				double angle = Math.PI * i / 4;
				int x1 = iconSize / 2 + (int)(Math.cos(angle) * (iconSize / 2 - 2));
				int y1 = iconSize / 2 + (int)(Math.sin(angle) * (iconSize / 2 - 2));
				int x2 = iconSize / 2 + (int)(Math.cos(angle) * (iconSize / 2 + 2));
				int y2 = iconSize / 2 + (int)(Math.sin(angle) * (iconSize / 2 + 2));
				g.drawLine(x1, y1, x2, y2);
			}
		}
		
		g.dispose();
		this.menu4D.setIcon(new ImageIcon(icon));
	}

	/**
	 * Listener implementation: Called when the main commenter enabled state changes.
	 */
	@Override
	public void onCommenterStateChanged(boolean enabled) {
		// The flag is set at once on the calling thread, so the indicator timer sees it on its
		// next tick. The Swing work is queued for the event thread.
		logger.debug("Listener: onCommenterStateChanged received: " + enabled);
		this.isAICommenterEnabled = enabled;
		SwingUtilities.invokeLater(() -> { // Ensure LED operations run on EDT
			if (enabled) {
				this.triggerAILED();
				// triggerAILED already calls updateAILED, so this second call finds the timer
				// running and returns.
				this.updateAILED(); // Start updating the LED appearance
			} else {
				this.removeAILed();
			}
		});
	}

	/**
	 * Listener implementation: Called when the commenter's internal timer starts or stops.
	 */
	@Override
	public void onCommenterTimerStateChanged(boolean timerRunning) {
		logger.debug("Listener: onCommenterTimerStateChanged received: " + timerRunning);
		// Stored even when commenting is disabled, so the blink state is correct as soon as it is
		// re-enabled.
		this.isAICommenterTimerActive = timerRunning;
		// Trigger an LED update if the main state is enabled
		if (this.isAICommenterEnabled) {
			// Only makes sure a timer is running; the timer reads the new flag on its next 333 ms
			// tick.
			SwingUtilities.invokeLater(this::updateAILED);
		}
	}
	
	/**
	 * Implementation of AIGameCommenterListener
	 */
	@Override
	public void onCommentModeChanged(String mode) {
		// The mode string passed in is not used; the label is refreshed from the commenter on the
		// event thread.
		SwingUtilities.invokeLater(() -> {
			this.updateModeStatusDisplay();
		});
	}

	/**
	 * Implementation of ModelChangeListener
	 */
	@Override
	public void onModelChanged(String model) {
		// The model argument is ignored in favour of asking the API client again, so the label and
		// radio selection always show the client's current value.
		SwingUtilities.invokeLater(this::updateModelStatusDisplay);
	}

	/**
	 * Zeigt einen Disclaimer-Dialog mit Zitaten von Annalena Baerbock an.
	 */
	public void showAnnalenaDisclaimer() {
		// Erstelle ein JTextPane für formatierten Text
		JTextPane textPane = new JTextPane();
		// Read-only text pane, so the user can scroll and select the quotes but not edit them.
		textPane.setEditable(false);

		// Definiere Stile für das Dokument
		StyledDocument doc = textPane.getStyledDocument();
		// A fallback style is created in case the pane has no default style, so each insertString
		// below has a non-null base style.
		Style defaultStyle = textPane.getStyle(StyleContext.DEFAULT_STYLE);
		if (defaultStyle == null) {
			defaultStyle = textPane.addStyle(StyleContext.DEFAULT_STYLE, null);
		}
		
		// The quote style inherits from the default and adds bold red. Each quote is inserted in
		// this style, and its explanation follows in the default style.
		Style annalenaStyle = textPane.addStyle("quote", defaultStyle);
		StyleConstants.setBold(annalenaStyle, true);
		StyleConstants.setForeground(annalenaStyle, Color.RED);

		try {
			// Füge Text mit Formatierung hinzu
			doc.insertString(doc.getLength(), "Zitate von Annalena Baerbock (Quellen)\n", defaultStyle);

			doc.insertString(doc.getLength(), "\"Deswegen fungiert das Netz als Speicher. Und das ist alles ausgerechnet.\"", annalenaStyle);
			doc.insertString(doc.getLength(), " - Ausspruch in einem Deutschlandfunk-\"Interview der Woche\" am 21. Januar 2018, im Kontext einer Diskussion über Stromspeicher und erneuerbare Energien (deutschlandfunk.de). Baerbock argumentierte, Stromüberschüsse könnten quasi im Stromnetz zwischengespeichert werden - eine These, die vielfach als fachlich zweifelhaft kritisiert wurde.\n\n", defaultStyle);

			doc.insertString(doc.getLength(), "\"Kobold. Wo kommt das eigentlich her? Wie kann das eigentlich recycelt werden?\"", annalenaStyle);
			doc.insertString(doc.getLength(), " - Frage von Baerbock im ARD-Sommerinterview am 28. Juli 2019 (merkur.de). Sie sprach über Rohstoffe für E-Auto-Batterien und verwendete fälschlich das Wort \"Kobold\" (eigentlich meinte sie wohl Kobalt). Die ungewöhnliche Formulierung sorgte in der Öffentlichkeit für Spott, da \"Kobold\" im Deutschen einen Fabelwesen (Pumuckl) assoziiert.\n\n", defaultStyle);

			doc.insertString(doc.getLength(), "\"Da gibt es jetzt die ersten Batterien, die auf Kobold verzichten können.\"", annalenaStyle);
			doc.insertString(doc.getLength(), " - Aussage im selben ARD-Sommerinterview vom 28. Juli 2019 (merkur.de). Kurz nach dem obigen Versprecher blieb Baerbock bei der Fehlnennung \"Kobold\" statt Kobalt und behauptete, es gebe bereits Batterien, die ohne \"Kobold\" auskommen. Der doppelte Versprecher innerhalb weniger Sekunden machte den Patzer besonders auffällig.\n\n", defaultStyle);

			doc.insertString(doc.getLength(), "\"Lasst uns dieses Europa gemeinsam verenden.\"", annalenaStyle);
			doc.insertString(doc.getLength(), " - Versprecher in einer Rede von Baerbock als Grünen-Kanzlerkandidatin im Jahr 2021 (vermutlich gemeint war \"...gemeinsam verändern\") (overton-magazin.de). Die Fehlformulierung (\"verenden\" bedeutet \"versterben\") erregte Aufmerksamkeit und wurde vielfach satirisch aufgegriffen, da sie den Sinn des Appells ins Gegenteil verkehrte.\n\n", defaultStyle);

			doc.insertString(doc.getLength(), "\"But if I give the promise to people in Ukraine: 'We stand with you as long as you need us', then I want to deliver. No matter what my German voters think, [...] I want to deliver to the people of Ukraine.\"", annalenaStyle);
			doc.insertString(doc.getLength(), " - Baerbock auf Englisch bei der Konferenz Forum 2000 in Prag, am 31. August 2022 (tagesschau.de). Mit diesem Statement bekräftigte sie die Unterstützung für die Ukraine \"egal, was meine deutschen Wähler denken\", was in Deutschland teils kritisch diskutiert wurde, da es wie ein Ausblenden des Wählerwillens klang.\n\n", defaultStyle);

			doc.insertString(doc.getLength(), "\"Millionen Menschen in der Ukraine brauchen 40 Millionen Polen und Molen.\"", annalenaStyle);
			doc.insertString(doc.getLength(), " - Gesagt auf einer Pressekonferenz in Warschau am 4. Oktober 2022 während eines Besuchs in Polen (tag24.de). Baerbock wollte offenbar die gemeinsame Unterstützung Polens und Deutschlands für die Ukraine betonen, verzettelte sich jedoch bei \"Polen\" und erzeugte mit \"Molen\" einen sinnentleerten Begriff. Dieser Versprecher sorgte online für Rätselraten, was mit \"Molen\" gemeint sein könnte.\n\n", defaultStyle);

			doc.insertString(doc.getLength(), "\"Wir kämpfen einen Krieg gegen Russland und nicht gegeneinander.\"", annalenaStyle);
			doc.insertString(doc.getLength(), " - Bemerkung Baerbocks vor der Parlamentarischen Versammlung des Europarats in Straßburg am 24. Januar 2023 (morgenpost.de). Mit dieser missverständlichen Formulierung wollte sie den Zusammenhalt der westlichen Alliierten im Ukraine-Krieg betonen, löste aber Wirbel aus. Deutschland stellte anschließend klar, keine Kriegspartei gegen Russland zu sein.\n\n", defaultStyle);

			doc.insertString(doc.getLength(), "\"South Africa's path to freedom has been a bacon of hope inspiring men and women around the world.\"", annalenaStyle);
			doc.insertString(doc.getLength(), " - Aus Baerbocks englischer Rede in Pretoria (Südafrika) am 27. Juni 2023 (bild.de). Hier vertauschte sie in der Aussprache \"beacon\" (Leuchtfeuer) mit \"bacon\" (Speck), sodass von einem \"Speck der Hoffnung\" die Rede war. Der Versprecher fiel auf und führte international zu amüsierten Reaktionen.", defaultStyle);
		} catch (BadLocationException e) {
			logger.error("Fehler beim Erstellen des formatierten Textes", e);
		}
		
		// JScrollPane für den Dialog
		JScrollPane scrollPane = new JScrollPane(textPane);
		// A fixed 800×600 viewport; longer text scrolls inside it.
		scrollPane.setPreferredSize(new Dimension(800, 600));
		
		// Zeige den Dialog
		JOptionPane.showMessageDialog(
			null,
			scrollPane,
			"Disclaimer: Zitate von Annalena Baerbock",
			JOptionPane.INFORMATION_MESSAGE
		);
	}
}
