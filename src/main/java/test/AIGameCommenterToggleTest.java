/*
 * Opens a small Swing window that drives the shared AIGameCommenter's enabled flag by hand through
 * four buttons. Each button calls one way of changing the flag: toggleEnabled, ensureEnabled,
 * setEnabled(true) or setEnabled(false). Every handler prints the state and the instance before
 * and after the call, then refreshes a shared status label. All handlers capture the same
 * commenter and label, so every button acts on one instance and one display.
 */
package test;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.DummyTTSEngine;
import util.api.DokoApiClient;

/**
 * Test for AIGameCommenter toggle functionality.
 * This test demonstrates how to use the enhanced toggle methods.
 */
public class AIGameCommenterToggleTest {
    
    /**
     * main returns once the frame is shown, and Swing's event thread keeps the program alive until
     * the window is closed.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Starting AIGameCommenterToggleTest...");
            
            // Create a simple UI to test the toggle functionality
            JFrame frame = new JFrame("AI Game Commenter Toggle Test");
            // Closing the window ends the JVM, which is the only way this test stops.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(600, 300);
            
            // FlowLayout puts the four buttons in a row and wraps them onto a new line if the
            // 600-pixel width is too narrow.
            JPanel panel = new JPanel(new FlowLayout());

            // Get the actual instance
            AIGameCommenter commenter = AIGameCommenter.getInstance(new DummyTTSEngine(), new DokoApiClient());
            
            // Display current state
            System.out.println("Initial state: enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
            
            // The label is set from the commenter's state at startup and is later rewritten by
            // each button handler.
            JLabel statusLabel = new JLabel("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
            
            // Add a button to toggle the enabled state using toggleEnabled()
            JButton toggleButton = new JButton("Toggle Enabled");
            // Each handler has its own try/catch because it runs later on the event thread,
            // outside the try block in main, so errors are printed there and the window stays
            // usable.
            toggleButton.addActionListener(e -> {
                try {
                    System.out.println("Before toggle: enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    commenter.toggleEnabled();
                    System.out.println("After toggle: enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    // The label is rebuilt from isEnabled() after the call rather than from an
                    // assumed result, so it shows the state the commenter actually reports.
                    statusLabel.setText("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
                } catch (Exception ex) {
                    System.err.println("Error toggling enabled state: " + ex.getMessage());
                    ex.printStackTrace();
                }
            });
            
            // Add a button to ensure enabled state using ensureEnabled()
            JButton ensureEnabledButton = new JButton("Ensure Enabled");
            ensureEnabledButton.addActionListener(e -> {
                try {
                    System.out.println("Before ensureEnabled: enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    // The boolean from ensureEnabled is only printed next to the new state for
                    // comparison by eye.
                    boolean changed = commenter.ensureEnabled();
                    System.out.println("After ensureEnabled: enabled = " + commenter.isEnabled() + " (changed: " + changed + ", instance: " + commenter + ")");
                    statusLabel.setText("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
                } catch (Exception ex) {
                    System.err.println("Error ensuring enabled state: " + ex.getMessage());
                    ex.printStackTrace();
                }
            });
            
            // Add a button to enable using setEnabled(true)
            JButton enableButton = new JButton("Set Enabled (true)");
            enableButton.addActionListener(e -> {
                try {
                    System.out.println("Before setEnabled(true): enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    commenter.setEnabled(true);
                    System.out.println("After setEnabled(true): enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    statusLabel.setText("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
                } catch (Exception ex) {
                    System.err.println("Error setting enabled state: " + ex.getMessage());
                    ex.printStackTrace();
                }
            });
            
            // Add a button to disable using setEnabled(false)
            JButton disableButton = new JButton("Set Enabled (false)");
            disableButton.addActionListener(e -> {
                try {
                    System.out.println("Before setEnabled(false): enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    commenter.setEnabled(false);
                    System.out.println("After setEnabled(false): enabled = " + commenter.isEnabled() + " (instance: " + commenter + ")");
                    statusLabel.setText("Status: " + (commenter.isEnabled() ? "Enabled" : "Disabled"));
                } catch (Exception ex) {
                    System.err.println("Error setting enabled state: " + ex.getMessage());
                    ex.printStackTrace();
                }
            });
            
            panel.add(toggleButton);
            panel.add(ensureEnabledButton);
            panel.add(enableButton);
            panel.add(disableButton);
            
            // The content pane's default BorderLayout puts the status label in the top strip and
            // gives the button panel the remaining space.
            frame.getContentPane().add(statusLabel, BorderLayout.NORTH);
            frame.getContentPane().add(panel, BorderLayout.CENTER);
            
            frame.setVisible(true);
            
            System.out.println("AIGameCommenterToggleTest started");
            
        } catch (Exception e) {
            // Only catches failures while the window is being built, such as obtaining the
            // commenter instance.
            System.err.println("Error in AIGameCommenterToggleTest: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
