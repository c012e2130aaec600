/*
 * The application's main window. It is a single undecorated frame with its own draggable title
 * bar, above a stack of menu bar, header and the `Center` panel, laid out with MigLayout. The
 * constructor sizes and places the window through `ResolutionManager` and builds the title bar. It
 * then fetches the shared UI singletons and calls `initMainFenster`, which assembles the layout,
 * shows the frame and starts the API server. Component and window-state listeners reshape the
 * rounded window and refresh the center tables after resizes. Two releases of Ctrl within a short
 * window start voice recording on background threads. Re-renders are debounced through a 100 ms
 * Swing timer.
 */
package view;

import controller.MainFensterController;
import controller.MenuLogic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.Serial;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import lombok.Getter;
import lombok.Setter;

import net.miginfocom.swing.MigLayout;

import util.ai.OpenAISTT;
import util.ai.OpenAITTS;
import util.ai.commentgeneration.AIGameCommenter;
import util.ios_api.ApiServerStarter;
import util.ui.GameStatsTheme;
import util.ui.ResolutionManager;
import util.ui.RoundedButton;

/**
 * Singleton frame: the private constructor is reached only through `getInstance`, so every caller
 * shares one window.
 */
public final class MainFenster extends JFrame {

	@Serial
    static final long serialVersionUID = 43575L;
	
	/**
	 * Filled eagerly at class load and assigned again in `initializeUIComponents`. Either way it
	 * holds the `MenuBar` singleton.
	 */
	private static MenuBar MENUBAR = MenuBar.getInstance();
	/**
	 * Stays null until `initializeUIComponents` runs, so `initMainFenster` must be called after
	 * it.
	 */
	private static Header HEADER;

	/**
	 * Read once when `versionMessage` is initialised just below. Assigning a new value later does
	 * not change `versionMessage` or the titles built from it.
	 */
	public static String version = "2.3.99"; 	// Aktuelle Version des Fensters

	private static String versionMessage = version + " - 08/2025";

	/**
	 * Lazily created by `getInstance`. It stays null if construction threw.
	 */
	private static MainFenster instance = null;
	private MainFensterController controller;

	// voice via keypressed ctrl
    private Timer doubleClickTimer;
    /**
     * Maximum gap in milliseconds between two Ctrl releases for them to count as a double press.
     */
    private final int DOUBLE_CLICK_DELAY = 400; // Passen Sie dies bei Bedarf an
    /**
     * Set by the first Ctrl release. It is cleared either by the second release or by
     * `doubleClickTimer` expiring.
     */
    private boolean isCtrlClickedOnce = false;
    
    /**
     * A copy of the `MenuBar` flag taken at construction. It is not kept in sync with later
     * changes there.
     */
    private boolean isRecording = MenuBar.getInstance().isRecording();
    /**
     * Starts as an unstarted placeholder thread. `startVoiceRecording` replaces it for each
     * recording.
     */
    public Thread recordingThread = new Thread();
    
	@Getter
	@Setter
	private static String mainFensterName = computeInitialMainFensterName();
	@Getter
	private static String initialMainFensterName = new String(mainFensterName);
	private GameStatsTheme theme = GameStatsTheme.getInstance();
	
    // Höhe der UI-Elemente oberhalb des Centers, Standard 340px (skaliert)
    @Getter
    private Integer anpassungSize = calculateScaledAnpassungSize();

	// Position und Größe des Screens bestimmen und abspeichern
    @Getter
    @Setter
    private int screenWidth  = Toolkit.getDefaultToolkit ().getScreenSize ().width;
    @Getter
    @Setter
    private int screenHeight = Toolkit.getDefaultToolkit ().getScreenSize ().height;
    
    @Getter
    @Setter
    private int xStart = 50;		// nur zur Info
    @Getter
    @Setter
    private int yStart = 50;		// nur zur Info
    
    @Getter
    @Setter
    private Center center;
    
    /**
     * Created lazily on the first call to `updateServerStatus`. Later calls only change its text.
     */
    private JLabel serverStatusLabel;
    
    // PopUp Fensterkassette
    private JPanel titleBar = new JPanel();
    private JButton closeBtn = new RoundedButton("X");
    private JButton minBtn   = new RoundedButton("_");
    private JButton maxBtn   = new RoundedButton("□");
    public  JLabel titleLabel;
    
    // Warning Border Management
    private boolean warningBorderActive = false;
    /**
     * The root pane border saved the first time the warning frame is switched on, and put back
     * when it is switched off.
     */
    private Border originalRootPaneBorder = null;
    
    // Render-Timer für forceReRender
    private Timer renderTimer = new Timer(100, e -> internalReRender());
    
    /**
     * Generiert den initialen MainFenster-Titel ohne Dependency am Modell.
     */
    private static String computeInitialMainFensterName() {
        // Depends only on static version fields, so it can run during class initialisation before
        // any instance exists.
        return "© ingenious gameStats by Erik Muster (Version " + versionMessage + ")";
    }

    /**
     * Replaces the whole title, including any file-path suffix added by `setFilePathInTitle`. The
     * suffix depends on whether the JVM is running headless.
     */
    public void updateTitleWithModelNames() {
        String base = computeInitialMainFensterName();

        // Headless-Modus: einfacher Titel
        if (GraphicsEnvironment.isHeadless()) {
            setNewMainFensterTitle(base + " - Headless Mode");
        } else {
            setNewMainFensterTitle(base + " AI powered by OpenAI");
        }
    }
    
    /**
     * Worked example: a compact resolution gives (int)(340 * 0.6) = 204. Otherwise a component
     * scale of 1.25 gives (int)(340 * 1.25) = 425.
     */
    private Integer calculateScaledAnpassungSize() {
        ResolutionManager resMgr = ResolutionManager.getInstance();
        // Basis-Anpassungsgröße
        int baseSize = 340;
        
        // The compact branch ignores `getComponentScale` entirely and uses the fixed 0.6 factor.
        if (resMgr.isCompactResolution()) {
            // Bei kompakter Auflösung weniger Anpassung nötig
            return (int)(baseSize * 0.6);
        } else {
            // Bei höherer Auflösung proportional skalieren
            return (int)(baseSize * resMgr.getComponentScale());
        }
    }
    
    /**
     * `synchronized` keeps two threads from building two frames. If the constructor throws, the
     * trace is printed, null is returned, and the next call tries again.
     */
    public static synchronized MainFenster getInstance() {
        if (instance == null)
			try {
				instance = new MainFenster();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
        return instance;
    }
    
    // Konstruktor des MainFensters
    private MainFenster() throws CloneNotSupportedException {
		// Uses the static name current at this moment as the native frame title.
		super(mainFensterName);
		
		// making colors beautiful
		closeBtn.setBackground(new Color(0xE81123));  // Rot
		minBtn.setBackground(theme.getPrimaryColor().brighter());
		maxBtn.setBackground(new Color(0x3A7CA5));  // Blau

		titleLabel = new JLabel(mainFensterName, SwingConstants.CENTER);
		
		// Initialisiere Warning Border Management
		this.warningBorderActive = false;
		this.originalRootPaneBorder = null;

		this.controller = new MainFensterController();
	
		ResolutionManager resMgr = ResolutionManager.getInstance();
		// Size and position both come from `ResolutionManager`, so the window opens where that
		// class decides rather than at `xStart`/`yStart`.
		Dimension optimalSize = resMgr.getOptimalWindowSize();
		Point optimalPos = resMgr.getOptimalWindowPosition();
		
		setSize(optimalSize);
		setLocation(optimalPos);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// `setUndecorated` is only allowed while the frame is not yet displayable, so it must
		// precede the `pack`/`setVisible` in `initMainFenster`.
		setUndecorated(true); // Decorations werden deaktiviert
		
		initTitleBar(); // Titelleiste wird dazugefügt

		// MigLayout hat keinerlei Gaps und Inserts in Bezug zu Nordfenster und Südfenster ...
		setLayout(new MigLayout("fill, insets 0", "[grow]", "[][][grow]"));

		// `initMainFenster` later puts `titleBar` into its own container. A Swing component has
		// only one parent, so it is moved there from this row.
		add(titleBar, "growx, wrap");
		
		// Alle UI-Komponenten initialisieren
		initializeUIComponents();

		// On each resize, the window shape is reset to a rectangle with 30 px rounded corners.
		// Size and table updates are deferred with `invokeLater` so they run after the current
		// layout pass.
		addComponentListener(
			new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 30, 30));
					SwingUtilities.invokeLater(() -> {
						updateComponentSizesOnResize();
						if (center != null) {
							center.refreshTableLayoutsOnResize();
						}
					});
				}
			}
		);

		// Must follow `initializeUIComponents`, because it adds `center`, `HEADER` and `MENUBAR`
		// to the layout.
		initMainFenster();

		if(AIGameCommenter.getInitializedInstance().isEnabled()) {
			MenuBar.getInstance().triggerAILED();
		}

		// Bitmask test: a fully maximised state or a return to normal refreshes the center tables.
		// Iconifying alone triggers nothing.
		addWindowStateListener(e -> {
			int newState = e.getNewState();
			if ((newState & MAXIMIZED_BOTH) == MAXIMIZED_BOTH || newState == NORMAL) {
				SwingUtilities.invokeLater(() -> {
					if (center != null) {
						center.refreshTableLayoutsOnResize();
					}
				});
			}
		});
	}

    /**
     * Schaltet einen roten Warnrahmen um das Fenster ein oder aus.
     * Der ursprüngliche Rahmen wird beim Ausschalten wiederhergestellt.
     */
    public void setWarningBorderActive(boolean warningBorderActive) {
        // Returns early when the state is unchanged, so repeated calls cause no repaint and no
        // second border capture.
        if (this.warningBorderActive == warningBorderActive) {
            return;
        }
        this.warningBorderActive = warningBorderActive;

        // The lambda reads the parameter, not the field. A delayed run therefore applies the state
        // that was requested in this call.
        Runnable applyBorder = () -> {
            JRootPane rootPane = getRootPane();
            if (warningBorderActive) {
                // The original border is captured only while the saved value is null, so a red
                // border already in place is never saved as the original.
                if (originalRootPaneBorder == null) {
                    originalRootPaneBorder = rootPane.getBorder();
                }
                rootPane.setBorder(new LineBorder(Color.RED, 4));
            } else {
                rootPane.setBorder(originalRootPaneBorder);
            }
            rootPane.revalidate();
            rootPane.repaint();
        };

        // Border changes run directly on the EDT, or are queued onto it when called from another
        // thread.
        if (SwingUtilities.isEventDispatchThread()) {
            applyBorder.run();
        } else {
            SwingUtilities.invokeLater(applyBorder);
        }
    }

    public boolean isWarningBorderActive() {
        return warningBorderActive;
    }

    /**
     * Pulls in the shared `Center`, `Header` and `MenuBar` singletons that `initMainFenster` lays
     * out.
     */
    private void initializeUIComponents() {
		center	= Center.getInstance();
		HEADER = Header.getInstance();
		MENUBAR = MenuBar.getInstance();
    }
    
    // Titeleiste mit Beschriftung, Minimieren-, Maximieren- und Schließen-Buttons
    private void initTitleBar() {
        // The label column grows to take the free width, while the button column shrinks to its
        // content.
        titleBar.setLayout(new MigLayout("fill, insets 0", "[grow][shrink]", "[]"));
        titleBar.setBackground(theme.getPrimaryColor());
        titleBar.setBorder(null);
        
        // Use ResolutionManager for title bar height
        ResolutionManager resMgr = ResolutionManager.getInstance();
        int titleBarHeight = resMgr.getTitleBarHeight();
        int windowWidth = resMgr.getOptimalWindowSize().width;
        
        titleBar.setPreferredSize(new Dimension(windowWidth, titleBarHeight));

        // Ends the JVM directly. Shutdown hooks, such as the one registered for the API server,
        // still run.
        closeBtn.addActionListener(e -> System.exit(0));
        
        minBtn.addActionListener(e -> setState(Frame.ICONIFIED));
        maxBtn.addActionListener(e -> {
            // Toggles between maximised and normal. The button symbol changes to show the state
            // the next click will lead to.
            if (getExtendedState() == Frame.MAXIMIZED_BOTH) {
                // Unmaximieren zu normalem Zustand
                setExtendedState(Frame.NORMAL);
                maxBtn.setText("□");
            } else {
                // Maximieren
                setExtendedState(Frame.MAXIMIZED_BOTH);
                maxBtn.setText("❐"); // Alternative Text für Maximieren-Wiederherstellung
            }   
        });

        // Button panel with consistent spacing
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0", "[][][]", "[]"));
        buttonPanel.setOpaque(false);
        
        // The three buttons get fixed 25×25 px sizes. Only the close button keeps a 15 px gap to
        // the right edge.
        buttonPanel.add(minBtn, "w 25!, h 25!");
        buttonPanel.add(maxBtn, "w 25!, h 25!");
        buttonPanel.add(closeBtn, "w 25!, h 25!, gapright 15");
        
        titleBar.add(titleLabel, "grow");
        titleBar.add(buttonPanel, "shrink");
        
        // Titel Style
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setFont(theme.getHeaderFont());
        
        // Mouse listeners for dragging
        MouseAdapter dragListener = new MouseAdapter() {
            private int lastX, lastY;

            @Override
            public void mousePressed(MouseEvent e) {
                lastX = e.getXOnScreen();
                lastY = e.getYOnScreen();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                int xOnScreen = e.getXOnScreen();
                int yOnScreen = e.getYOnScreen();
                setLocation(getLocationOnScreen().x + xOnScreen - lastX, getLocationOnScreen().y + yOnScreen - lastY);
                lastX = xOnScreen;
                lastY = yOnScreen;
            }
        };

        titleBar.addMouseListener(dragListener);
        titleBar.addMouseMotionListener(dragListener);
    }

	// Initialisiert Grundaufbau des MainFensters. 	
    private void initMainFenster() {
		// Replaces the constructor's three-row layout with two rows: a shrinking top block and a
		// growing center.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLayout(new MigLayout("fill, insets 0", "[grow]", "[shrink][grow]"));

		// Controller initialisieren
		MenuLogic.getInstance();

		// Container for TitleBar, MenuBar and Header
        JPanel southContainer = new JPanel(new MigLayout("fill, insets 0, gap 0", "[grow]", "[][][]"));
        southContainer.setOpaque(false);
        
        southContainer.add(titleBar, "growx, wrap");
        southContainer.add(MENUBAR,  "growx, wrap");
        southContainer.add(HEADER,   "growx, wrap");

        add(southContainer, "growx, wrap");
        add(center,  "grow");

        // Sets the final title text on both the frame and `titleLabel` once the label sits in the
        // layout.
        updateTitleWithModelNames();

        ResolutionManager resMgr = ResolutionManager.getInstance();
        Dimension windowSize = resMgr.getOptimalWindowSize();
        
		setMaximumSize(windowSize);
		setBackground(theme.getBackgroundColor());
		setPreferredSize(windowSize);

		// Revalidates the content whenever an ancestor is resized, so the MigLayout constraints
		// are re-evaluated.
		getContentPane().addHierarchyBoundsListener(
			new HierarchyBoundsListener() {
				@Override
				public void ancestorMoved(HierarchyEvent e) {}
		
				@Override
				public void ancestorResized(HierarchyEvent e) {
					revalidate();
				}
			}
		);

		// `pack` sizes the frame from the preferred size set just above, and the frame is only
		// then shown.
		pack();
		setVisible(true);
		
		// Key bindings go on the root pane after it is fully built and visible.
		doubleClickforVoiceChat();

		// Ensure that resolution scaling is applied
		SwingUtilities.invokeLater(() -> {
			ResolutionManager.getInstance().forceReapplyScaling();
			// Initial refresh
			SwingUtilities.updateComponentTreeUI(this);
			revalidate();
			repaint();

			// Force update ALL components with new scaling
			util.ForceUIRefresh.refreshAllComponents();

			// Test scaling values
			util.ScalingTestUtility.testCurrentScalingValues();

			// ENSURE all scaling is properly applied (with delay)
			util.ScalingTestUtility.forceDelayedUIReload();
		});
		
		// Only a non-null result registers the shutdown hook and adds a status label. With null,
		// no label appears in the menu bar.
		String result = ApiServerStarter.startServer();
	    if (result != null) {
	    	// Server gestartet --> Shutdown-Hook beim Beenden anhängen, um auch den Server zu stoppen
	    	ApiServerStarter.addShutdownHook();
	    	updateServerStatus("API: " + result);
	    }
	}

   	@Override
	public String toString() {
   		return "Ich bin das MainFenster...   :-)";
   	}
   	
	/**
	 * Keeps the static name, the native frame title and the custom title bar label in step.
	 * Because the name is static, `getMainFensterName` returns the same value everywhere.
	 */
	public void setNewMainFensterTitle(String newFenstername) {
		mainFensterName = newFenstername;
		setTitle(mainFensterName);

		titleLabel.setText(mainFensterName);
	}

	/**
	 * Hängt einen Dateipfad an den Fenstertitel an
	 * Format: "originaler Titel  -->  Pfad"
	 * 
	 * @param filePath Der Pfad der geöffneten/gespeicherten Datei
	 */
	public void setFilePathInTitle(String filePath) {
		// Null or blank paths are ignored and the title stays as it is.
		if (filePath == null || filePath.trim().isEmpty()) {
			return;
		}

		// Fallback order: the stored name first, then the frame title, and finally a rebuilt
		// default title.
		String currentTitle = (mainFensterName != null && !mainFensterName.isEmpty())
				? mainFensterName
				: getTitle();
		if (currentTitle == null || currentTitle.isEmpty()) {
			String base = computeInitialMainFensterName();
			currentTitle = base + " AI powered by OpenAI";
		}

		// Entferne einen bereits vorhandenen Pfad-Anhang, um sauber neu zusammenzubauen

		final String SEP = "  -->  ";
		// Cuts at the first separator so only one path is ever shown. For example, "Base  -->
		// a.txt" combined with "b.txt" gives "Base  -->  b.txt".
		int idx = currentTitle.indexOf(SEP);
		String baseTitle = (idx >= 0) ? currentTitle.substring(0, idx) : currentTitle;

		String newTitle = baseTitle + "  -->  " + filePath;
		setNewMainFensterTitle(newTitle);
	}

    /**
     * @param anpassungSize the anpassungSize to set
     */
    public void setAnpassungSize(Integer anpassungSize) {
        // Re-adds `center` with a fixed height equal to the window height minus this value. For
        // example, 900 px − 340 px pins the center at 560 px.
        this.anpassungSize = anpassungSize;
        if (center != null) {
            // Use anpassungSize for height adjustment, and keep x and y as is
            remove(center);
            add(center, "grow, h " + (this.getHeight() - anpassungSize) + "!");
            revalidate();
            repaint();
        }
    }

    private void updateComponentSizesOnResize() {
        // Keeps the title bar as wide as the window at the scaled height, and passes the new width
        // to the menu bar.
        if (titleBar != null) {
            ResolutionManager resMgr = ResolutionManager.getInstance();
            int titleHeight = resMgr.getTitleBarHeight();
            titleBar.setPreferredSize(new Dimension(getWidth(), titleHeight));
        }
        
        if (MENUBAR != null) {
            MENUBAR.updateMenuBarWidth(getWidth());
        }
        
        revalidate();
        repaint();
    }

    
    private void doubleClickforVoiceChat() {
        // Bound to Ctrl key release, so holding Ctrl down, even with auto-repeat, counts as a
        // single press.
        KeyStroke releaseCtrl = KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true);

        AbstractAction actionOnDoubleCtrl = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A second release while the flag is still set means a double press. Recording
                // starts and the state is reset.
                if (isCtrlClickedOnce) {
                    System.out.println("Double Click Detected");
                    startVoiceRecording();
                    
                    // Resetting the state and stopping the timer
                    doubleClickTimer.stop();
                    isCtrlClickedOnce = false;
                } else {
                    isCtrlClickedOnce = true;
                    doubleClickTimer.restart();
                }
            }
        };

        // A one-shot timer. If it expires after the first release without a second one, the
        // pending press is forgotten.
        doubleClickTimer = new Timer(DOUBLE_CLICK_DELAY, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("Timer Expired");
                // Timer ist abgelaufen, ohne dass ein zweiter Klick für den Doppelklick erkannt wurde
                isCtrlClickedOnce = false;
            }
        });
        doubleClickTimer.setRepeats(false);

        // `WHEN_IN_FOCUSED_WINDOW` makes the binding fire whichever child component has keyboard
        // focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(releaseCtrl, "ctrlReleased");
        getRootPane().getActionMap().put("ctrlReleased", actionOnDoubleCtrl);
    }

    /**
     * Marks recording in the menu bar on the calling thread. A new thread then stops any speech
     * playback, allows recording and hands off to `triggerRecording`.
     */
    private void startVoiceRecording() {
        MenuBar.getInstance().setRecording(true);
        recordingThread = new Thread(() -> {
        	OpenAITTS.stopPlayback();
            OpenAISTT.recordingIsAllowed = true;
            isRecording = true;
            triggerRecording();
        });
        recordingThread.start();
    }
    
    /**
     * Runs on `recordingThread`. It lights the LED, disables and focuses the input field, then
     * starts speech recognition on yet another thread.
     */
    private void triggerRecording() {
        System.out.println("Triggerfunction: Doppelklick auf STRG erkannt");
        
        MenuBar.getInstance().setRecording(true);
        MenuBar.getInstance().triggerLED();
        Center.getInstance().getDokoApiPanel().getInputField().setEnabled(false);
        Center.getInstance().getDokoApiPanel().getInputField().requestFocusInWindow();

        new Thread(() -> {
            try {
                OpenAISTT openAISTT = new OpenAISTT(); 
                openAISTT.start();
            } catch(Exception e) {
                e.printStackTrace();
                // Ensure GUI updates occur on the EDT
                SwingUtilities.invokeLater(() -> {
                   JOptionPane.showMessageDialog(null, "Fehler beim Starten der Spracherkennung.");
                   MenuBar.getInstance().setRecording(false);
                   System.out.println("Exception: " + e);
                });
            }
        }).start();
    }
	
	/**
	 * Debounce: calls at 0, 50 and 80 ms restart the timer each time, so there is a single
	 * re-render at about 180 ms.
	 */
	public void forceReRender() {
		// Debounced re-render via timer
		if (renderTimer.isRunning()) {
			renderTimer.restart();
		} else {
			renderTimer.setRepeats(false);
			renderTimer.start();
		}
	}
	
	// Internal re-render method called by timer
	private void internalReRender() {
		// Execution on EDT
		if (SwingUtilities.isEventDispatchThread()) {
			revalidate();
			repaint();
		} else {
			SwingUtilities.invokeLater(() -> {
				revalidate();
				repaint();
			});
		}
	}
    
    /**
     * Aktualisiert den Status des API-Servers in der Menüleiste
     * 
     * @param statusText Der anzuzeigende Statustext
     */
    public void updateServerStatus(String statusText) {
        // Label erzeugen wenn es noch nicht existiert
        if (serverStatusLabel == null) {
            serverStatusLabel = new JLabel(statusText);
            serverStatusLabel.setForeground(theme.getSuccessColor());
            serverStatusLabel.setFont(theme.getDefaultFont());
            serverStatusLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 20));
            serverStatusLabel.setMinimumSize(new Dimension(250, 15));
            
            ImageIcon icon = new ImageIcon(createServerStatusIcon());
            serverStatusLabel.setIcon(icon);
            MENUBAR.add(serverStatusLabel, "gapright 20");
        } else {
            serverStatusLabel.setText(statusText);
        }
        
        // Sizes the label to fit the new text. The debounced re-render then updates the menu bar
        // layout.
        serverStatusLabel.setSize(serverStatusLabel.getPreferredSize());
        SwingUtilities.invokeLater(this::forceReRender);
    }
    
    private java.awt.image.BufferedImage createServerStatusIcon() {
        // An 8×8 ARGB image, so the area around the filled circle stays transparent.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(GameStatsTheme.getInstance().getSuccessColor());
        g.fillOval(0, 0, 8, 8);
        g.dispose();
        return image;
    }

}
