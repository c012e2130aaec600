/*
 * Lets the user place a loaded photo onto a template image read from the home folder, then saves
 * the result as a PNG named after a nickname. The photo's rectangle (imageX, imageY, imageWidth,
 * imageHeight) is kept in model coordinates, meaning pixels of the 136x180 target, measured from
 * the template's top-left corner. The panel draws the template scaled by displayScale and centred,
 * with a half-transparent copy of the photo on top. The mouse handlers convert panel points back
 * into model units through centerX/centerY, which each paint recomputes, and through displayScale,
 * and then move or resize the rectangle. Preview and save both call createFinalImage, which puts
 * the opaque photo onto the template and scales the result to 136x180.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.LoggerFactory;

import util.FolderStructureAndDbFile;
import util.ImageManipulator;

/**
 * Modal dialog (the third super argument is true). Every edit changes only the model rectangle,
 * and pixels are produced only when createFinalImage runs.
 */
public class SpielerbildErstellenDialog extends JDialog {
    /**
     * Size of the saved image in pixels, and the extent of model coordinate space; all clamps and
     * centring below are measured against it.
     */
    private static final int TARGET_WIDTH = 136;
    private static final int TARGET_HEIGHT = 180;
    
    /**
     * Template image; it stays null if loadVorlage fails, and paintComponent then skips it.
     */
    private BufferedImage vorlage;
    /**
     * The original photo as read from disk; it is drawn opaque into the final image and is the
     * guard for preview and the status text.
     */
    private BufferedImage spielerBild;
    /**
     * Result of the last createFinalImage call; the preview panel and savePlayerImage read it.
     */
    private BufferedImage finalImage;
    /**
     * A 50% alpha copy of the photo used only for on-screen editing; null means nothing is loaded,
     * and the mouse handlers then ignore input.
     */
    private BufferedImage transparentImage;
    private JPanel imagePanel;
    private JTextField nicknameField;
    private JButton loadButton;
    private JButton saveButton;
    private JButton previewButton;
    private JButton cancelButton;
    private JLabel statusLabel;
    
    // Bildposition und -größe
    private int imageX = 0;
    /**
     * Set centred on load, then changed only by moveImage and resizeImage; the values may go
     * negative or past the template edge within moveImage's clamps.
     */
    private int imageY = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    
    // Für Drag & Drop
    private boolean isDragging = false;
    /**
     * At most one of the two flags is set per press, and mouseReleased clears both. dragStart
     * holds the model point of the last handled event, so each drag step applies only the delta
     * since that event.
     */
    private boolean isResizing = false;
    private Point dragStart;
    /**
     * -1 also means "no corner hit", matching getResizeCorner's return value.
     */
    private int resizeCorner = -1; // 0=oben links, 1=oben rechts, 2=unten links, 3=unten rechts
    
    // Anzeigegröße basierend auf Bildschirmgröße
    private float displayScale;
    /**
     * Set once in calculateDynamicSize from the screen size; resizing the dialog re-centres the
     * template but does not rescale it.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * Written in paintComponent, so coordinate conversions in the mouse handlers use the offsets
     * from the most recent paint.
     */
    private int centerX; // Horizontaler Versatz der Vorlage im Panel
    private int centerY; // Vertikaler Versatz der Vorlage im Panel

    public SpielerbildErstellenDialog(JFrame parent) {
        super(parent, "Spielerbild erstellen", true);
        initComponents();
        setupMouseInteractions();
        // On a missing or unreadable template this shows an error and calls dispose(), but
        // construction still runs to the end with vorlage left null.
        loadVorlage();
        // Must run after initComponents because it sets imagePanel's preferred size, which
        // getPreferredSize on the next line then includes.
        calculateDynamicSize();
        
        setSize(getPreferredSize());
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        
        // Panel für das Bild mit Drag & Drop Unterstützung
        imagePanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                // The full-panel fill below covers whatever super painted, so the grey background
                // is always redrawn before the images.
                super.paintComponent(g);
                
                // Hintergrundfarbe
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, getWidth(), getHeight());
                
                // Zentriere die Vorlage
                centerX = (getWidth() - displayWidth) / 2;
                centerY = (getHeight() - displayHeight) / 2;
                
                // Zeichne die Vorlage zentriert mit berechneter Größe
                if (vorlage != null) {
                    g.drawImage(vorlage, centerX, centerY, displayWidth, displayHeight, this);
                }
                
                // Zeichne das transparente Bild mit angepasster Position und Größe
                if (transparentImage != null) {
                    // Same mapping as the mouse conversion but in the other direction: model x 7
                    // at scale 4.2 gives 29, plus centerX 482 gives panel x 511.
                    g.drawImage(transparentImage, 
                        centerX + (int)(imageX * displayScale), 
                        centerY + (int)(imageY * displayScale), 
                        (int)(imageWidth * displayScale), 
                        (int)(imageHeight * displayScale), this);
                }
            }
        };
        // Default cursor over the panel; the press, move and release handlers switch it and reset
        // it back to this one.
        imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        imagePanel.setToolTipText("Ziehen Sie das Bild, um es zu positionieren. Ziehen Sie an den Ecken, um die Größe zu ändern.");
        
        // Nickname-Eingabe, Status und Buttons in einem gemeinsamen Panel
        JPanel inputPanel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every cell; GridBagLayout stores a copy on each
        // add, so changing fields between adds is safe.
        GridBagConstraints inputGbc = new GridBagConstraints();
        inputGbc.insets = new Insets(5, 5, 5, 5);
        inputGbc.fill = GridBagConstraints.HORIZONTAL;

        // Nickname-Label und -Feld nebeneinander
        inputGbc.gridx = 0;
        inputGbc.gridy = 0;
        inputPanel.add(new JLabel("Nickname:"), inputGbc);

        inputGbc.gridx = 1;
        nicknameField = new JTextField(10);
        inputPanel.add(nicknameField, inputGbc);

        // Status-Label unter dem Nickname-Feld
        inputGbc.gridx = 0;
        inputGbc.gridy = 1;
        // Span both columns; the value stays 2 for the button row below.
        inputGbc.gridwidth = 2;
        statusLabel = new JLabel("Bitte laden Sie ein Spielerbild (PNG oder JPG).");
        inputPanel.add(statusLabel, inputGbc);
        
        // Button-Leiste, rechts ausgerichtet
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        loadButton = new JButton("Spielerbild laden");
        loadButton.addActionListener(e -> loadPlayerImage());
        buttonPanel.add(loadButton);

        previewButton = new JButton("Vorschau");
        previewButton.addActionListener(e -> previewPlayerImage());
        // Preview and save stay disabled until loadPlayerImage has read a photo, since both need
        // spielerBild.
        previewButton.setEnabled(false);
        buttonPanel.add(previewButton);

        saveButton = new JButton("Spielerbild speichern");
        saveButton.addActionListener(e -> savePlayerImage());
        saveButton.setEnabled(false);
        buttonPanel.add(saveButton);

        cancelButton = new JButton("Abbruch");
        // Closes without writing anything; the window's close box does the same through
        // DISPOSE_ON_CLOSE.
        cancelButton.addActionListener(e -> dispose());
        buttonPanel.add(cancelButton);

        // Button-Panel unter dem Status-Label einfügen
        inputGbc.gridx = 0;
        inputGbc.gridy = 2;
        inputGbc.gridwidth = 2;
        
        inputPanel.add(buttonPanel, inputGbc);

        add(imagePanel, BorderLayout.CENTER);
        add(inputPanel, BorderLayout.SOUTH);
        
        // Mindestgröße
        setMinimumSize(new Dimension(400, 400));
        
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    private void calculateDynamicSize() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        
        // Panelbreite: 80% der Bildschirmbreite
        int maxWidth = (int)(screenSize.width * 0.8);
        
        // Berechne den maximalen Skalierungsfaktor für die Höhe
        int maxHeight = (int)(screenSize.height * 0.7);
        // Scale that makes the template 70% of the screen height. Example: 1080 * 0.7 = 756, 756 /
        // 180 = 4.2, giving a template of 571x756 on screen.
        float scaleFactorHeight = maxHeight / (float)TARGET_HEIGHT;
        
        // Begrenze den Faktor, damit nichts zu groß wird
        if (scaleFactorHeight > 5.0f) {
            scaleFactorHeight = 5.0f;
        }
        
        // Reguläre Skalierung für Bildposition und -größe
        this.displayScale = scaleFactorHeight;
        
        // Wende den Skalierungsfaktor auf die Zielhöhe und Breite an
        this.displayWidth = (int)(TARGET_WIDTH * scaleFactorHeight);
        this.displayHeight = (int)(TARGET_HEIGHT * scaleFactorHeight);
        
        this.centerX = 0; // Wird in paintComponent berechnet
        
        // Berechne die benötigte Panelgröße basierend auf Bildgröße und Fensterbreite
        int calculatedWidth = Math.max(this.displayWidth * 2, maxWidth); // Mindestens doppelte Bildbreite oder 80% der Bildschirmbreite
        int calculatedHeight = this.displayHeight + 100; // Bildhöhe + 100 Pixel Rand
        
        // Passe Panelgröße entsprechend an
        imagePanel.setPreferredSize(new Dimension(calculatedWidth, calculatedHeight));
    }

    /**
     * One adapter is registered as both mouse listener and motion listener, so press, drag,
     * release and move share the flags and dragStart.
     */
    private void setupMouseInteractions() {
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // With no photo loaded there is nothing to hit, so presses are ignored.
                if (transparentImage == null) return;
                
                // Konvertiere Mauskoordinaten in Modellkoordinaten
                Point modelPoint = convertToModelCoordinates(e.getPoint());
                
                // Prüfe ob in einer Ecke zum Resizen (mit konvertierten Koordinaten)
                resizeCorner = getResizeCorner(modelPoint);
                // Corners are tested before the interior, so a press within the corner tolerance
                // resizes even when it lies inside the photo.
                if (resizeCorner != -1) {
                    isResizing = true;
                    dragStart = convertToModelCoordinates(e.getPoint());
                    // Cursor ändern je nach Ecke
                    switch (resizeCorner) {
                        // Diagonally opposite corners share a cursor: top-left and bottom-right
                        // use NW, top-right and bottom-left use NE.
                        case 0: case 3:
                            imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                            break;
                        case 1: case 2:
                            imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                            break;
                    }
                } else {
                    // Wenn nicht Resizen, dann Position verschieben
                    Point p = convertToModelCoordinates(e.getPoint());
                    // Inclusive bounds test in model units. A press outside the photo and away
                    // from the corners sets neither flag, so the following drag changes nothing.
                    if (p.x >= imageX && p.x <= imageX + imageWidth && 
                        p.y >= imageY && p.y <= imageY + imageHeight) {
                        isDragging = true;
                        dragStart = convertToModelCoordinates(e.getPoint());
                        imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    }
                }
            }
            
            @Override
            public void mouseDragged(MouseEvent e) {
                if (transparentImage == null) return;
                
                if (isResizing) {
                    // Resizen des Bildes
                    resizeImage(convertToModelCoordinates(e.getPoint()));
                } else if (isDragging) {
                    // Verschieben des Bildes
                    moveImage(convertToModelCoordinates(e.getPoint()));
                }
                
                // Runs on every drag event, even when no flag is set, so the label always shows
                // the current rectangle.
                updateStatusLabel();
                imagePanel.repaint();
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
                // Ends any drag or resize; the next press decides again from scratch.
                isDragging = false;
                isResizing = false;
                resizeCorner = -1;
                imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            
            @Override
            public void mouseMoved(MouseEvent e) {
                if (transparentImage == null) return;
                
                // Prüfe, ob die Maus über einer Ecke ist
                int corner = getResizeCorner(convertToModelCoordinates(e.getPoint()));
                // Hover feedback uses the same corner and interior tests as mousePressed, so the
                // cursor predicts what a press will do.
                if (corner != -1) {
                    switch (corner) {
                        case 0: case 3:
                            imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                            break;
                        case 1: case 2:
                            imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                            break;
                    }
                } else {
                    // Im Bild, aber nicht über einer Ecke
                    Point p = convertToModelCoordinates(e.getPoint());
                    if (p.x >= imageX && p.x <= imageX + imageWidth && 
                        p.y >= imageY && p.y <= imageY + imageHeight) {
                        imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        // Außerhalb des Bildes
                        imagePanel.setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        };
        
        imagePanel.addMouseListener(mouseAdapter);
        imagePanel.addMouseMotionListener(mouseAdapter);
    }
    
    // Konvertiere Mauskoordinaten in Modell-Koordinaten
    private Point convertToModelCoordinates(Point displayPoint) {
        // Berechne die Position relativ zur Vorlage
        int relX = displayPoint.x - centerX;
        // Undoes the centring offset from the last paint before undoing the scale.
        int relY = displayPoint.y - centerY;
        
        // Skaliere zurück
        int modelX = (int)(relX / displayScale);
        // The int cast truncates toward zero. Example: panel x 600, centerX 482 gives relX 118,
        // and 118 / 4.2 = 28.09, so model x is 28. A point 3 pixels left of the template gives
        // -0.71, which becomes 0.
        int modelY = (int)(relY / displayScale);
        
        return new Point(modelX, modelY);
    }
    
    // Konvertiere Modell-Koordinaten in Anzeigekoordinaten
    private Point convertToDisplayCoordinates(Point modelPoint) {
        // Skaliere für die Anzeige
        int scaledX = (int)(modelPoint.x * displayScale);
        int scaledY = (int)(modelPoint.y * displayScale);
        
        // Verschiebe um den Versatz der Vorlage
        int displayX = scaledX + centerX;
        int displayY = scaledY + centerY;
        
        return new Point(displayX, displayY);
    }

    private void updateStatusLabel() {
        // Shows model-space values, which are target pixels and not screen pixels.
        if (spielerBild != null) {
            statusLabel.setText(String.format("Bild: %dx%d, Position: (%d,%d)", 
                imageWidth, imageHeight, imageX, imageY));
        } else {
            statusLabel.setText("Bitte laden Sie ein Spielerbild (PNG oder JPG).");
        }
    }
    
    private void loadVorlage() {
        try {
            // Fixed location below the user's home folder; only this path is tried.
            File vorlageFile = new File(System.getProperty("user.home") + "/gamestats/vorlage.png");
            if (vorlageFile.exists() && vorlageFile.canRead()) {
                // ImageIO.read returns null when no installed reader can decode the file; that
                // case is handled separately from exceptions.
                vorlage = ImageIO.read(vorlageFile);
                if (vorlage == null) {
                    LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Laden der Vorlage: Ungültiges Bildformat");
                    JOptionPane.showMessageDialog(this,
                            "Die Vorlagedatei konnte nicht geladen werden. Ungültiges Bildformat.",
                            "Fehler", JOptionPane.ERROR_MESSAGE);
                    dispose();
                }
            } else {
                LoggerFactory.getLogger("GAMESTATS").error("Vorlagedatei nicht gefunden oder nicht lesbar: " +
                        vorlageFile.getAbsolutePath());
                JOptionPane.showMessageDialog(this,
                        "Die Vorlagedatei 'vorlage.png' konnte nicht im Benutzerverzeichnis gefunden werden.",
                        "Fehler", JOptionPane.ERROR_MESSAGE);
                dispose();
            }
        } catch (Exception e) {
            // Covers I/O and any other failure while reading; like the branches above, it shows a
            // message and disposes.
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Laden der Vorlage: " + e.getMessage());
            JOptionPane.showMessageDialog(this,
                    "Fehler beim Laden der Vorlage: " + e.getMessage(),
                    "Fehler", JOptionPane.ERROR_MESSAGE);
            dispose();
        }
    }

    private void loadPlayerImage() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Spielerbild auswählen");
        // The filter only limits which files the chooser lists; ImageIO.read below decides whether
        // the file is really an image.
        fileChooser.setFileFilter(new FileNameExtensionFilter("Bilder (PNG, JPG)", "png", "jpg", "jpeg"));
        
        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            try {
                File selectedFile = fileChooser.getSelectedFile();
                spielerBild = ImageIO.read(selectedFile);
                
                if (spielerBild != null) {
                    // Bildproportionen beibehalten
                    int maxWidth = 122;
                    // The photo is fitted into a 122x162 box, which leaves a margin of 7 pixels
                    // left and right and 9 pixels top and bottom inside 136x180.
                    int maxHeight = 162;
                    
                    double widthRatio = (double)spielerBild.getWidth() / spielerBild.getHeight();
                    
                    // The aspect ratio decides which side is limiting. A 1000x1000 photo has ratio
                    // 1.0 > 0.753, so it becomes 122x122 at (7, 29). A 600x900 photo has ratio
                    // 0.667, so it becomes 108x162 at (14, 9).
                    if (widthRatio > (double)maxWidth / maxHeight) {
                        // Breite ist der limitierende Faktor
                        imageWidth = maxWidth;
                        imageHeight = (int)(maxWidth / widthRatio);
                    } else {
                        // Höhe ist der limitierende Faktor
                        imageHeight = maxHeight;
                        imageWidth = (int)(maxHeight * widthRatio);
                    }
                    
                    // Zentriere das Bild
                    imageX = Math.max(0, (TARGET_WIDTH - imageWidth) / 2);
                    // Because the fitted size never exceeds the box, both centring offsets come
                    // out non-negative here.
                    imageY = Math.max(0, (TARGET_HEIGHT - imageHeight) / 2);
                    
                    // Erstelle transparente Version
                    transparentImage = ImageManipulator.createTransparentImage(spielerBild, 0.5f);
                    
                    // Both actions become available only after a photo has been read and its
                    // rectangle set.
                    saveButton.setEnabled(true);
                    previewButton.setEnabled(true);
                    
                    updateStatusLabel();
                    imagePanel.repaint();
                } else {
                    JOptionPane.showMessageDialog(this,
                            "Das ausgewählte Bild konnte nicht geladen werden. Ungültiges Bildformat.",
                            "Fehler", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                // Read errors are logged and reported; the dialog stays open so another file can
                // be chosen.
                LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Laden des Bildes: " + e.getMessage());
                JOptionPane.showMessageDialog(this,
                        "Fehler beim Laden des Bildes: " + e.getMessage(),
                        "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    // Hilfsmethoden für Drag & Drop und Resizing
    
    private int getResizeCorner(Point p) {
        // Returns -1 both when no photo is loaded and when no corner is near; callers treat both
        // the same.
        if (transparentImage == null) return -1;
        
        // Ten model units equal about 42 screen pixels at scale 4.2. When a side is 20 or less,
        // two corner zones overlap and the check that comes first below wins.
        final int TOLERANCE = 10; // Toleranz in Modellkoordinaten
        
        // Oben links
        if (Math.abs(p.x - imageX) <= TOLERANCE && Math.abs(p.y - imageY) <= TOLERANCE) {
            return 0;
        }
        
        // Oben rechts
        if (Math.abs(p.x - (imageX + imageWidth)) <= TOLERANCE && Math.abs(p.y - imageY) <= TOLERANCE) {
            return 1;
        }
        
        // Unten links
        if (Math.abs(p.x - imageX) <= TOLERANCE && Math.abs(p.y - (imageY + imageHeight)) <= TOLERANCE) {
            return 2;
        }
        
        // Unten rechts
        if (Math.abs(p.x - (imageX + imageWidth)) <= TOLERANCE && Math.abs(p.y - (imageY + imageHeight)) <= TOLERANCE) {
            return 3;
        }
        
        return -1;
    }
    
    /**
     * Shifts the rectangle by the change since the previous event; the size is unchanged.
     */
    private void moveImage(Point p) {
        int dx = p.x - dragStart.x;
        int dy = p.y - dragStart.y;
        
        imageX += dx;
        imageY += dy;
        
        // Stelle sicher, dass das Bild nicht komplett außerhalb ist
        imageX = Math.max(-imageWidth + 20, Math.min(TARGET_WIDTH - 20, imageX));
        // Keeps at least 20 model pixels of the photo overlapping the template on each axis. For
        // width 122, imageX is limited to -102..116; dragStart still advances, so the pointer and
        // the photo can drift apart at an edge.
        imageY = Math.max(-imageHeight + 20, Math.min(TARGET_HEIGHT - 20, imageY));
        
        // Each drag step is measured from the last event, not from the original press.
        dragStart = p;
    }
    
    /**
     * Moves the grabbed corner by the pointer delta while the opposite corner stays fixed; width
     * and height change independently, so the aspect ratio is not kept.
     */
    private void resizeImage(Point p) {
        int dx = p.x - dragStart.x;
        int dy = p.y - dragStart.y;
        
        // A side already below 20 (possible after loading a very wide or tall photo) is raised to
        // 20 on the first resize step.
        final int MIN_SIZE = 20; // Mindestgröße des Bildes
        
        switch (resizeCorner) {
            case 0: // oben links
                // Berechne neue Position und Größe
                if (imageWidth - dx < MIN_SIZE) dx = imageWidth - MIN_SIZE;
                if (imageHeight - dy < MIN_SIZE) dy = imageHeight - MIN_SIZE;
                imageX += dx;
                imageY += dy;
                imageWidth -= dx;
                imageHeight -= dy;
                break;
            
            case 1: // oben rechts
                // For the top-right corner, the right edge follows dx and the top edge is handled
                // as in case 0.
                if (imageWidth + dx < MIN_SIZE) dx = MIN_SIZE - imageWidth;
                if (imageHeight - dy < MIN_SIZE) dy = imageHeight - MIN_SIZE;
                imageY += dy;
                imageWidth += dx;
                imageHeight -= dy;
                break;
                
            case 2: // unten links
                // For the bottom-left corner, the left edge is handled as in case 0 and the bottom
                // edge follows dy.
                if (imageWidth - dx < MIN_SIZE) dx = imageWidth - MIN_SIZE;
                if (imageHeight + dy < MIN_SIZE) dy = MIN_SIZE - imageHeight;
                imageX += dx;
                imageWidth -= dx;
                imageHeight += dy;
                break;
                
            case 3: // unten rechts
                // For the bottom-right corner the origin is fixed and only the size grows or
                // shrinks.
                if (imageWidth + dx < MIN_SIZE) dx = MIN_SIZE - imageWidth;
                if (imageHeight + dy < MIN_SIZE) dy = MIN_SIZE - imageHeight;
                imageWidth += dx;
                imageHeight += dy;
                break;
        }
        
        // As in moveImage, the next delta starts from this point.
        dragStart = p;
    }
    
    private void previewPlayerImage() {
        // Guards direct calls; the button is disabled until a photo is loaded.
        if (spielerBild == null) return;
        
        // Erstelle das finale Bild
        createFinalImage();
        
        // Zeige Vorschau
        JDialog previewDialog = new JDialog(this, "Vorschau", true);
        previewDialog.setLayout(new BorderLayout());
        
        JPanel previewPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (finalImage != null) {
                    // Shows the 136x180 result stretched back to the editing size, so resampling
                    // loss from the final scale-down is visible.
                    g.drawImage(finalImage, 0, 0, displayWidth, displayHeight, this);
                }
            }
        };
        // The preview uses the same screen size as the template in the editor.
        previewPanel.setPreferredSize(new Dimension(displayWidth, displayHeight));
        
        JButton closeButton = new JButton("Schließen");
        closeButton.addActionListener(e -> previewDialog.dispose());
        
        previewDialog.add(previewPanel, BorderLayout.CENTER);
        previewDialog.add(closeButton, BorderLayout.SOUTH);
        previewDialog.pack();
        previewDialog.setLocationRelativeTo(this);
        // The preview is modal, so this call blocks until the user closes it.
        previewDialog.setVisible(true);
    }
    
    /**
     * Builds the image in three steps: the template is scaled to display size, the opaque photo is
     * placed at its scaled rectangle (model (7, 29, 122x122) at 4.2 becomes (29, 121, 512x512)),
     * and the result is scaled to 136x180. Composing at display scale means the photo is resampled
     * twice.
     */
    private void createFinalImage() {
        // Skaliere die Vorlage auf die Anzeigegröße
        BufferedImage resultImage = ImageManipulator.resizeImage(vorlage, displayWidth, displayHeight);

        // Füge das Spielerbild an der skalierten Position und Größe ein
        resultImage = ImageManipulator.createCompositeImage(
                resultImage,
                spielerBild,
                (int)(imageX * displayScale),
                (int)(imageY * displayScale),
                (int)(imageWidth * displayScale),
                (int)(imageHeight * displayScale)
        );

        // Skaliere das Ergebnis auf die finale Zielgröße
        finalImage = ImageManipulator.resizeImage(resultImage, TARGET_WIDTH, TARGET_HEIGHT);
    }
    
    private void savePlayerImage() {
        // Leading and trailing spaces are removed, so a nickname of only spaces counts as empty.
        String nickname = nicknameField.getText().trim();
        if (nickname.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Bitte geben Sie einen Nickname ein.", "Fehler", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Every failure inside this block, including the failed write below, ends in the single
        // catch at the end.
        try {
            // Erstelle das finale Bild
            createFinalImage();
            
            // Validiere das Bild
            if (!ImageManipulator.validatePlayerImageSize(finalImage, TARGET_WIDTH, TARGET_HEIGHT)) {
                // If the size check fails, the user may still save. Any answer other than Yes,
                // including closing the prompt, returns without writing.
                int option = JOptionPane.showConfirmDialog(this,
                        "Das Bild hat nicht die erforderlichen Abmessungen (" + TARGET_WIDTH + "x" + TARGET_HEIGHT +
                        ").\nMöchten Sie es trotzdem speichern?",
                        "Warnung", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            
            // Speichere das Bild
            String userHome = System.getProperty("user.home");
            // Path relative to the home folder, using the folder name from
            // FolderStructureAndDbFile.
            String savePath = userHome + "/" +
                    FolderStructureAndDbFile.getGamestatsSaveDir();

            // Prüfe ob der Ordner existiert
            File saveDir = new File(savePath);
            // mkdirs also creates missing parent folders.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            // The file name is the lowercased nickname, so "Max" and "max" write to the same file,
            // and an existing file there is replaced.
            File outputFile = new File(savePath, nickname.toLowerCase() + ".png");
            // ImageIO.write returns false when no PNG writer is found; that case is turned into an
            // IOException so it takes the same error path.
            if (ImageIO.write(finalImage, "png", outputFile)) {
                JOptionPane.showMessageDialog(this,
                        "Spielerbild wurde erfolgreich gespeichert als: " + outputFile.getAbsolutePath(),
                        "Erfolg", JOptionPane.INFORMATION_MESSAGE);
                // The dialog closes only after a successful write; on error it stays open for
                // another try.
                dispose();
            } else {
                throw new IOException("Fehler beim Speichern des Bildes. Format nicht unterstützt.");
            }
        } catch (Exception e) {
            // Logs and shows the error without closing, so the user can change the nickname or the
            // placement and save again.
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Speichern des Bildes: " + e.getMessage());
            JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Bildes: " + e.getMessage(),
                    "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
}
