/*
 * Shows a gallery of 200 by 200 thumbnails in a scroll pane and opens a clicked thumbnail at full
 * size in its own window. The eager singleton loads seven images from the classpath when the class
 * is initialized. BilderGalerie can append more images given as files, and bilderHolen builds such
 * a list by scanning a directory for matching PNG files. Every thumbnail is added to
 * scrollPanePanel, which lays them out left-aligned with a FlowLayout.
 */
package view.centerTabs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class KiTerminal extends JPanel {
    static final long serialVersionUID = 41234345L;

    /**
     * Created when the class is initialized, so the bundled images load at that point; getInstance
     * only returns it.
     */
    private static final KiTerminal INSTANCE = new KiTerminal();
    /**
     * Thumbnail size in pixels, used by addImageLabel for every image.
     */
    private Integer width = 200;
    private Integer height = 200;
    File targetDirectoryUser = new File(System.getProperty("user.home") + "\\gamestats\\");
    File targetDirectoryDown = new File(System.getProperty("user.home") + "\\downloads\\");
    /**
     * bilderHolen only picks up PNG files whose names start with this prefix.
     */
    private String filterPrefix = "DALL";
    private JPanel scrollPanePanel = new JPanel();
    public ClassLoader cl = this.getClass().getClassLoader();
    /**
     * Holds the last list built by bilderHolen.
     */
    List<File> fileList;


    private KiTerminal() {
        super();
        init();
    }

    public static synchronized KiTerminal getInstance() {
        return INSTANCE;
    }

    private void init() {

        this.addImageLabel("resources/pics/analyse1.png");
        this.addImageLabel("resources/pics/analyse2.png");
        this.addImageLabel("resources/pics/analyse3.png");
        this.addImageLabel("resources/pics/DALL·E 2023-12-24 15.44.41 - An intelligent alien life form that is not carbon-based, standing in its natural, alien environment. The creature is made of silicon-based structures .png");
        this.addImageLabel("resources/pics/DALL·E 2023-12-31 11.54.45 - A comical and exaggerated image of a German professor surgeon, clean-shaven, with wild, spiky hair, performing a hand surgery at an operating table. H.png");
        this.addImageLabel("resources/pics/DALL·E 2023-12-29 16.25.32 - A whimsical and funny illustration for an advertising brochure of a small mechanical company, 'Beispiel Werkstatt.' The image features caricatured ve.png");
        this.addImageLabel("resources/pics/DALL·E 2024-01-04 15.04.44 - A humorous scene set in Germany featuring a plump shuttle bus driver, with a bald head, no beard, and wearing traditional lederhosen. He's cheerfully .png");

        JScrollPane scrollPane = new JScrollPane(this.scrollPanePanel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.add(scrollPane);
        // 0 is FlowLayout.LEFT; the layout is applied at the next layout pass, so setting it after
        // the labels were added still arranges them.
        this.scrollPanePanel.setLayout(new FlowLayout(0));
    }


    private void showImageInFullScreen(JLabel tempLabel) {
        // Each click opens a separate window, and DISPOSE_ON_CLOSE releases only that window when
        // it is closed. pack sizes the window to the image, and a null location centers it on
        // screen.
        final JFrame fullFrame = new JFrame();
        fullFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        fullFrame.setLayout(new BorderLayout());
        fullFrame.add(tempLabel, BorderLayout.CENTER);
        fullFrame.pack();
        fullFrame.setLocationRelativeTo(null);
        fullFrame.setVisible(true);
    }

    // Sucht die neuesten PNG-Bilder mit dem Präfix filterPrefix im Verzeichnis (max. 9)
    private List<File> bilderHolen(File targetDirectory) {
        // Starts from an empty list, which is what gets returned if scanning fails before the
        // filtered list is built.
        this.fileList = new ArrayList<>();

        try {
            // listFiles returns null for a missing or unreadable directory; Arrays.asList then
            // throws a NullPointerException, which the catch below turns into a printed error and
            // the empty result.
            List<File> filelisttemp = Arrays.asList(targetDirectory.listFiles());
            File[] files = new File[0];

            for (File file : filelisttemp) {
                if (file.getName().endsWith(".png") && file.getName().startsWith(this.filterPrefix)) {
                    // The array grows by one element for each matching file.
                    files = Arrays.copyOf(files, files.length + 1);
                    files[files.length - 1] = file;
                }
            }

            // The array-backed list can be sorted in place. The most recently modified files come
            // first and at most nine are kept, so 12 matches yield the 9 newest.
            this.fileList = Arrays.asList(files);
            this.fileList.sort(Comparator.comparingLong(File::lastModified).reversed());
            if (this.fileList.size() > 9) {
                this.fileList = this.fileList.subList(0, 9);
            }
        } catch (Exception e) {
            System.out.println("Fehler beim Laden der Bilder im KI Terminal");
            e.printStackTrace();
        }

        System.out.println("String TargetDirectory: " + targetDirectory);
        return this.fileList;
    }

    /**
     * Adds one thumbnail per file in list order, then adds a new scroll pane around
     * scrollPanePanel to this panel.
     */
    public void BilderGalerie(List<File> fileList) {
        for (File file : fileList) {
            this.addImageLabel(file.toString());
        }

        JScrollPane scrollPane = new JScrollPane(this.scrollPanePanel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        this.add(scrollPane);
    }

    private void addImageLabel(String path) {
        URL url = this.cl.getResource(path);
        // Absolute paths, such as those BilderGalerie passes for absolute files, are read from
        // disk; other paths are looked up on the classpath.
        Image originalImage = (new File(path).isAbsolute() ? new ImageIcon(path) : new ImageIcon(url)).getImage();
        // Both dimensions are forced to the configured size, so images that are not square are
        // stretched to fit.
        Image scaledInstance = originalImage.getScaledInstance(this.width, this.height, Image.SCALE_SMOOTH);
        ImageIcon icon = new ImageIcon(scaledInstance);
        JLabel tempLabel = new JLabel(icon);
        tempLabel.setAlignmentY(0.0F);
        // Resetting the preferred size lets the label report the size of its scaled icon.
        tempLabel.setPreferredSize(null);
        tempLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The full-size window shows the unscaled original image in a new label, while the
                // thumbnail label stays in the gallery.
                KiTerminal.this.showImageInFullScreen(new JLabel(new ImageIcon(originalImage)));
            }
        });
        this.scrollPanePanel.add(tempLabel);
    }
}
