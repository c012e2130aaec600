package view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.Getter;

import util.api.ApiClientUIListener;
import util.api.DokoApiClient;

/**
 * UI component for the Doko API Client.
 * Handles display and user interaction, delegating logic to DokoApiClient.
 * Implements ApiClientUIListener to receive updates from the logic layer.
 */
public class DokoApiPanel extends JPanel implements ApiClientUIListener {

    private static final Logger logger = Logger.getLogger(DokoApiPanel.class.getName());

    private JTextPane textPane;
    @Getter
    private JTextField inputField;
    private JScrollPane scrollPane;
    private JButton clearButton;

    // UI-related fields
    private final String cssStyles;
    private final int systemResolution;
    private final DokoApiClient apiClientLogic;

	public DokoApiPanel(DokoApiClient apiClientLogic) {
        // Fails fast because every action here is delegated to the client.
        if (apiClientLogic == null) {
            throw new IllegalArgumentException("DokoApiClient logic cannot be null.");
        }
        this.apiClientLogic = apiClientLogic;
        // Register this panel as the listener for UI updates from the logic layer
        this.apiClientLogic.addUIListener(this);

        // The CSS body width is the screen width minus 50, e.g. 1870 on a 1920 px screen.
        systemResolution = Toolkit.getDefaultToolkit().getScreenSize().width;
        // CSS for UI rendering
        this.cssStyles = String.format(
            "<style>body { font-family: Arial; font-size: 16px; word-wrap: break-word; width:%d; overflow-wrap: break-word; }</style>",
            systemResolution - 50
        );

        initializeUI();
    }

    private void initializeUI() {
		setLayout(new BorderLayout());

		// Text pane for chat messages
		textPane = new JTextPane();
		textPane.setContentType("text/html");
		textPane.setEditable(false);
		// Any document change, including the full replace in displayUpdate, scrolls to the end.
		textPane.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) { scrollToBottom(); }

			@Override
			public void removeUpdate(DocumentEvent e) { scrollToBottom(); }

			@Override
			public void changedUpdate(DocumentEvent e) { scrollToBottom(); }
		});
		scrollPane = new JScrollPane(textPane);
		// Die Größe gibt der Tab vor: sonst wächst das Panel mit dem Text und schiebt das Eingabefeld aus dem Bild
		scrollPane.setPreferredSize(new Dimension(0, 0));
		add(scrollPane, BorderLayout.CENTER);

		// Input field for user messages
		inputField = new JTextField();
        inputField.setFont(new Font("Arial", Font.PLAIN, 18));
		inputField.addActionListener(e -> handleUserInput()); // Delegates to the logic
		add(inputField, BorderLayout.SOUTH);

		// Button to clear the chat window and context
		clearButton = new JButton("Ausgabefenster und Kontext löschen");
		clearButton.addActionListener(e -> clearChatWindow());
		add(clearButton, BorderLayout.NORTH);
	}

	/**
     * Handles the event when the user submits input.
     * Delegates the actual processing/API call to the logic layer.
     */
	private void handleUserInput() {
        String input = inputField.getText();
		// Notify Logic to start processing the input
        if (input != null && !input.trim().isEmpty()) {
            apiClientLogic.sendUserRequest(input);
		}
	}

	private void sendWelcomeMessage() {
        displayUpdate("System", "Hallo mein Freund, ich bin KI-Uwe. Was kann ich heute für dich tun?", 0, false);
	}

    /**
     * Clears the chat window display and the conversation context in the logic layer.
     */
    private void clearChatWindow() {
        textPane.setText(""); // Clear display
        inputField.setText(""); // Clear input field
        apiClientLogic.clearConversation(); // Delegate logic clearing
        inputField.setEnabled(true);
        inputField.requestFocus();
    }

    /**
     * Scrolls the view to the bottom, typically after a new message is displayed.
     */
    private void scrollToBottom() {
        // Deferred so the scrollbar maximum reflects the new text before it is set.
        SwingUtilities.invokeLater(() -> {
            if (scrollPane != null) {
                scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
                repaint();
                revalidate();
            }
        });
    }

	@Override
	/**
     * Updates the chat display with a new message.
     * Called by the logic layer via the ApiClientUIListener interface.
     */
	public void displayUpdate(String sender, String content, int chatnumber, boolean isError) {
		SwingUtilities.invokeLater(() -> {
			// Retrieve current HTML content
            String currentHtml = textPane.getText();
            String bodyContent = "";
			if (currentHtml != null) {
                // indexOf returns -1 when the tag is absent, giving 5, so the >= 6 test means no
                // body was found and the history starts empty.
                int bodyStart = currentHtml.indexOf("<body>") + 6;
                int bodyEnd = currentHtml.indexOf("</body>");
				if (bodyStart >= 6 && bodyEnd > bodyStart) {
                    bodyContent = currentHtml.substring(bodyStart, bodyEnd);
                }
			}

            // Construct message HTML
            StringBuilder messageHtml = new StringBuilder();
            // The sender text is shown as the user's own line; "System" and "Hi" add no user line,
            // only the reply.
            if (sender != null && !sender.equals("System") && !sender.equals("Hi")) {
				 String escapedSender = escapeHtml(sender);
                 messageHtml.append("<p><strong><font color=\"blue\">Du:</font></strong> <font color=\"blue\">")
                            .append(escapedSender).append("</font></p>");
            }

            messageHtml.append("<p><img src='")
                       .append("https://images.example/ki-uwe.png")
			   .append("' width='30' height='40' style='vertical-align:middle;' /> <strong>&nbsp;&nbsp;KI-Uwe");
            // Zero or negative numbers print no suffix, as in the welcome message.
            if (chatnumber > 0) { // Only positive chat numbers are shown
                 messageHtml.append(" (").append(chatnumber).append(")");
            }
            messageHtml.append(": </strong> ");

			   if (isError) {
				 messageHtml.append("<font color=\"red\">").append(escapeHtml(content)).append("</font>");
			   } else {
				   // Escape the response content before adding it
                 messageHtml.append(escapeHtml(content));
            }
            messageHtml.append("</p>");

            // Combine all content
            String finalHtml = "<html><head>" + cssStyles + "</head><body>" + bodyContent + messageHtml.toString() + "</body></html>";
            // The whole document is rebuilt and replaced on every message, keeping the previous
            // body as history.
            textPane.setText(finalHtml);

            scrollToBottom();
        }); // Ende invokeLater
			}

	/**
	 * Escapes for HTML and keeps output ASCII: newline becomes a break, CR is dropped, and other
	 * control or non-ASCII chars become numeric references; null gives "".
	 */
	private static String escapeHtml(String in) {
        if (in == null) return "";
        StringBuilder out = new StringBuilder(Math.max(16, in.length()));
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
			switch (c) {
                case '\n':
                    out.append("<br/>");
					break;
                case '\r':
                    // Skip CR
                    break;
                case '<':
                    out.append("&lt;");
					break;
                case '>':
                    out.append("&gt;");
					break;
                case '&':
                    out.append("&amp;");
					break;
                case '"':
                    out.append("&quot;");
					break;
                case '\\':
                    out.append("&#92;");
					break;
                default:
                    // Example: 'ü' (252) becomes "&#252;" and a tab (9) becomes "&#9;".
                    if (c < 32 || c > 126) {
                        out.append("&#").append((int) c).append(";");
                    } else {
                        out.append(c);
                    }
				break;
		}
	}
        return out.toString();


    }

    @Override
    public void resetInputField() {
        SwingUtilities.invokeLater(() -> {
            inputField.setEnabled(true);
            inputField.setText("");
            inputField.requestFocus();
        });
    }

    @Override
    public void showWaitingState() {
        SwingUtilities.invokeLater(() -> {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            inputField.setEnabled(false);
        });
    }

    @Override
    public void hideWaitingState() {
        SwingUtilities.invokeLater(() -> {
            setCursor(Cursor.getDefaultCursor());
            // The input field stays disabled until resetInputField is called
        });
    }
}
