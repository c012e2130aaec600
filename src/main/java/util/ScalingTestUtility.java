/*
 * Prints the scaling values of the shared ResolutionManager to standard output and, for a
 * UHD_3840x2160 profile, checks two of them against fixed thresholds. forceDelayedUIReload starts
 * a one-shot Swing timer. After three seconds it reprints those values and reloads the
 * GameStatsTheme. It then queues a refresh of the main window, the Center panel and the
 * Platzierung player images on the event dispatch thread.
 */
package util;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import util.ui.GameStatsTheme;
import util.ui.ResolutionManager;

import view.Center;
import view.MainFenster;
import view.Platzierung;

/**
 * Utility-Klasse um die Skaliergstatus zu testen
 */
public class ScalingTestUtility
{
    
    /**
     * Testet manuell die Skalierung des Systems
     */
    public static void testCurrentScalingValues()
    {
        // Only reads values; nothing here changes the manager, so the output reflects its state at
        // call time.
        ResolutionManager rm = ResolutionManager.getInstance();
        
        System.out.println( "=== SKALIERUNGS-TEST ===" );
        System.out.println( "Erkanntes Profil: " + rm.getCurrentProfile() );
        System.out.println( "ImageScale: " + rm.getImageScale() );
        System.out.println( "FontSize: " + rm.getFontSize() );
        System.out.println( "UIScale: " + rm.getUIScale() );
        System.out.println( "TableScale: " + rm.getTableScale() );
        System.out.println( "ComponentScale: " + rm.getComponentScale() );
        
        // Prüfe ob 4K spezifische Werte korrekt sind
        if( rm.getCurrentProfile().toString().contains( "UHD_3840x2160" ) )
        {
            System.out.println( "✓ 4K-Profil korrekt erkannt!" );
            // The checks are strict: an ImageScale of exactly 1.0 or a FontSize of exactly 20 is
            // reported with ✗.
            if( rm.getImageScale() > 1.0 )
            {
                System.out.println( "✓ ImageScale ist > 1.0 (gut für 4K)" );
            }
            else
            {
                System.out.println( "✗ ImageScale ist nur " + rm.getImageScale() + " (sollte > 1.0 sein)" );
            }
            
            if( rm.getFontSize() > 20 )
            {
                System.out.println( "✓ FontSize ist > 20 (gut für 4K)" );
            }
            else
            {
                System.out.println( "✗ FontSize ist nur " + rm.getFontSize() + " (sollte > 20 sein)" );
            }
        }
        
        System.out.println( "========================" );
    }
    
    /**
     * Erzwingt ein verzögertes UI-Reload nach 3 Sekunden
     */
    public static void forceDelayedUIReload()
    {
        // A Swing Timer fires its listener on the event dispatch thread, here once after 3000 ms.
        Timer timer = new Timer( 3000, e -> {
            System.out.println( "=== VERZÖGERTES UI-RELOAD GESTARTET ===" );
            try
            {
                testCurrentScalingValues();
                // The theme is reloaded before the component refresh is queued, so that refresh
                // runs against the reloaded theme.
                GameStatsTheme.getInstance().reloadTheme();
                
                // invokeLater runs this block after the current timer event, so the
                // "ABGESCHLOSSEN" line below prints before any component is refreshed.
                SwingUtilities.invokeLater( () -> {
                    // Hauptfenster aktualisieren
                    MainFenster mf = MainFenster.getInstance();
                    SwingUtilities.updateComponentTreeUI( mf );
                    mf.revalidate();
                    mf.repaint();
                    System.out.println( "✓ MainFenster UI aktualisiert" );
                    
                    // Center Panel aktualisieren
                    try
                    {
                        // Center and Platzierung each have their own try, so one failing does not
                        // skip the other; an exception from the main-window step above ends this
                        // block and is not caught by the outer catch.
                        Center center = Center.getInstance();
                        SwingUtilities.updateComponentTreeUI( center );
                        center.revalidate();
                        center.repaint();
                        System.out.println( "✓ Center UI aktualisiert" );
                    }
                    catch( Exception centerEx )
                    {
                        System.out.println( "Center noch nicht bereit: " + centerEx.getMessage() );
                    }
                    
                    // Platzierung Panel aktualisieren
                    try
                    {
                        Platzierung platzierung = Platzierung.getInstance();
                        platzierung.refreshPlayerImages();
                        System.out.println( "✓ Platzierung-Bilder aktualisiert" );
                    }
                    catch( Exception platzEx )
                    {
                        System.out.println( "Platzierung noch nicht bereit: " + platzEx.getMessage() );
                    }
                    
                } );
                
                System.out.println( "=== VERZÖGERTES UI-RELOAD ABGESCHLOSSEN ===" );
            }
            catch( Exception ex )
            {
                // Covers only the printout and the theme reload; the queued block runs later,
                // outside this try.
                System.err.println( "Fehler beim verzögerten UI-Reload: " + ex.getMessage() );
                ex.printStackTrace();
            }
        } );
        // Without this the timer would repeat the reload every three seconds.
        timer.setRepeats( false );
        timer.start();
        System.out.println( "UI-Reload in 3 Sekunden geplant..." );
    }
}
