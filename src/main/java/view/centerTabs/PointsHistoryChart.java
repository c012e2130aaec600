package view.centerTabs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import model.Sheet;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.commentgeneration.AIGameCommenterListener;
import util.ai.commentgeneration.GameStateTracker;
import util.ui.GameStatsTheme;

/**
 * Chart component specifically for tracking player point progression over time.
 * The point history is built directly from the sheet; the chart listens to the
 * AIGameCommenter to refresh itself.
 */
public class PointsHistoryChart extends JPanel implements AIGameCommenterListener {
    private static final long serialVersionUID = 1L;
    private static PointsHistoryChart instance;
    /**
     * Only default "SP1".."SP7" headers match; such columns are hidden from the chart while every
     * value in their history is zero.
     */
    private static final Pattern SP_PATTERN = Pattern.compile("^SP[1-7]$");
    
    // UI components
    private GameStatsTheme theme = GameStatsTheme.getInstance();
    /**
     * Filled lazily in paint order, so a player's color depends on how many players were colored
     * before; cleared on file operations so colors restart from the first entry.
     */
    private final Map<String, Color> playerColors = new HashMap<>();
    private final Color[] CHART_COLORS = {
        new Color(31, 119, 180),   // Blue
        new Color(255, 127, 14),   // Orange
        new Color(44, 160, 44),    // Green
        new Color(214, 39, 40),    // Red
        new Color(148, 103, 189),  // Purple
        new Color(140, 86, 75),    // Brown
        new Color(227, 119, 194),  // Pink
        new Color(127, 127, 127),  // Gray
        new Color(188, 189, 34),   // Yellow-green
        new Color(23, 190, 207)    // Cyan
    };
    
    // Data storage
    private GameStateTracker gameStateTracker;
    private Sheet sheet;
    
    // Chart layout constants
    private final int PADDING_TOP = 50;
    /**
     * Large bottom margin leaves room for the tick labels and the x-axis label drawn 60 px below
     * the plot.
     */
    private final int PADDING_BOTTOM = 200;
    private final int PADDING_LEFT = 80;
    private final int PADDING_RIGHT = 80;
    /**
     * Subtracted from the plot width for x scaling so the point for the last game lands 20 px
     * inside the right axis instead of on it.
     */
    private final int DATA_RIGHT_PADDING = 20; // Space kept free right of the last data point
    private final String X_AXIS_LABEL = "Spielnummer";
    private final String Y_AXIS_LABEL = "Punkte";
    
    // Local point history tracking (doesn't rely on GameStateTracker)
    private Map<String, List<Integer>> localPlayerPointHistory = new HashMap<>();
    private boolean historical = false; // For tracking if viewing historical data vs live data
    private boolean dataInitialized = false; // Flag to track if data has been properly initialized
    
    /**
     * Private constructor for singleton pattern
     */
    private PointsHistoryChart() {
        // Set panel properties
        setBackground(theme.getBackgroundColor());
        
        // Initialize game state tracker
        try {
            // Both fields point at the same Sheet singleton; if this throws, sheet stays null and
            // populatePointHistoryFromSheet fetches it again.
            gameStateTracker = new GameStateTracker(Sheet.getInstance());
            sheet = Sheet.getInstance();
            
            // Register with AIGameCommenter if available
            try {
                // Throws IllegalStateException when the commenter is not ready; the chart still
                // works but only refreshes on explicit calls until ensureRegisteredWithCommenter
                // succeeds.
                AIGameCommenter.getInitializedInstance().addListener(this);
            } catch (IllegalStateException e) {
                System.err.println("AIGameCommenter not initialized yet. Chart updates will be delayed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Initialize our local point history model from the sheet
        populatePointHistoryFromSheet();
    }
    
    /**
     * Get the singleton instance of this chart.
     */
    public static synchronized PointsHistoryChart getInstance() {
        // Creation is guarded by the synchronized method, so only one chart is ever built even
        // with concurrent first calls.
        if (instance == null) {
            instance = new PointsHistoryChart();
        }
        return instance;
    }
    
    /**
     * Updates the chart with current data.
     */
    public void updateChart() {
        // First update our local point history from the current sheet
        populatePointHistoryFromSheet();
        
        // Then repaint
        revalidate();
        repaint();
    }
    
    /**
     * Populate our local point history model directly from the sheet.
     * This gives us a completely independent data source for the chart.
     */
    private void populatePointHistoryFromSheet() {
        try {
            // Get the sheet instance
            if (sheet == null) {
                sheet = Sheet.getInstance();
            }
            
            // Clear existing data
            localPlayerPointHistory.clear();
            
            // Get number of players
            int spielerAnzahl = sheet.getSpielerAnzahl();
            if (spielerAnzahl <= 0) {
                // No players, or players not yet configured
                return;
            }
            
            // Map player columns (1-based column indices)
            Map<Integer, String> playerColumns = new HashMap<>();
            // Player columns are 1..7 of the sheet; column 0 holds the game number. Players beyond
            // 7 are never read.
            for (int i = 1; i <= 7; i++) {
                if (i <= spielerAnzahl) {
                    try {
                        Object headerValue = sheet.getColumnModel().getColumn(i).getHeaderValue();
                        // A null header falls back to "SP" + index, which SP_PATTERN later
                        // matches.
                        String playerName = headerValue != null ? headerValue.toString() : "SP" + i;
                        playerColumns.put(i, playerName);
                        // Two columns with the same header share one key, so the later column's
                        // list replaces the earlier and both columns then append into it.
                        localPlayerPointHistory.put(playerName, new ArrayList<>());
                    } catch (Exception e) {
                        System.err.println("Error getting column header for col " + i + ": " + e.getMessage());
                    }
                }
            }
            
            // Initialize point totals per player
            Map<String, Integer> totals = new HashMap<>();
            for (String playerName : playerColumns.values()) {
                totals.put(playerName, 0);
            }
            
            // Count rows that are game entries (with game numbers in first column)
            int gameCount = 0;
            
            int rowCount = sheet.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                // Check if this is a game row
                Object firstCell = sheet.getValueAt(row, 0);
                // Only rows whose first cell parses as an integer count as games; blank or text
                // rows such as totals are skipped and add no history point.
                if (firstCell == null || firstCell.toString().trim().isEmpty()) {
                    continue; // Not a game row
                }
                
                // Try to parse as number to confirm it's a game row
                try {
                    Integer.parseInt(firstCell.toString().trim());
                    gameCount++;
                    
                    // Track points for each player at this game
                    for (Map.Entry<Integer, String> entry : playerColumns.entrySet()) {
                        int col = entry.getKey();
                        String playerName = entry.getValue();
                        
                        try {
                            Object cellValue = sheet.getValueAt(row, col);
                            int points = 0;
                            
                            // Empty or non-numeric cells count as 0 points, so every player gets
                            // exactly one history entry per game row and all lists stay the same
                            // length.
                            if (cellValue != null && !cellValue.toString().trim().isEmpty()) {
                                try {
                                    points = Integer.parseInt(cellValue.toString().trim());
                                } catch (NumberFormatException e) {
                                    // Invalid number, use 0
                                    points = 0;
                                }
                            }
                            
                            // Add to running total
                            int newTotal = totals.get(playerName) + points;
                            totals.put(playerName, newTotal);
                            
                            // Add to history
                            localPlayerPointHistory.get(playerName).add(newTotal);
                        } catch (Exception e) {
                            System.err.println("Error processing cell at row " + row + 
                                ", col " + col + ": " + e.getMessage());
                        }
                    }
                } catch (NumberFormatException e) {
                    // Not a game row, skip
                }
            }
            
            // Successfully populated data
            if (gameCount > 0) {
                // Only set to true here; it is never reset to true when there are no games and is
                // not read by painting.
                dataInitialized = true;
            }
        } catch (Exception e) {
            System.err.println("Error populating point history from sheet: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Get the actual number of game rows in the sheet.
     * This ensures we use the true game count for visualization.
     * 
     * @return The total number of complete game rows
     */
    private int getActualGameCount() {
        try {
            if (sheet == null) {
                sheet = Sheet.getInstance();
            }
            
            int gameCount = 0;
            int rowCount = sheet.getRowCount();
            
            // Count all rows with a numeric value in the first column
            // (assuming first column contains game numbers)
            for (int row = 0; row < rowCount; row++) {
                Object firstCell = sheet.getValueAt(row, 0);
                if (firstCell != null && !firstCell.toString().trim().isEmpty()) {
                    try {
                        Integer.parseInt(firstCell.toString().trim());
                        gameCount++;
                    } catch (NumberFormatException e) {
                        // Not a game number, skip
                    }
                }
            }
            
            // Clamped to at least 1 because totalGames is a divisor for every x position; an empty
            // sheet still yields 1.
            return Math.max(1, gameCount); // At least 1 to avoid division by zero
        } catch (Exception e) {
            System.err.println("Error determining game count: " + e.getMessage());
            return 1; // Default to 1 to avoid crashes
        }
    }
    
    /**
     * Marks the chart as showing historical data and rebuilds it from the sheet.
     */
    public void updateWithHistoricalData() {
        // Mark that we're now displaying historical data
        historical = true;
        
        // Mark as needing complete reinitialization
        dataInitialized = false;
        
        // Force update of our local model
        populatePointHistoryFromSheet();
        
        // Update the chart with the fresh data
        updateChart();
    }
    
    /**
     * Get a color for a player.
     */
    private Color getPlayerColor(String playerName) {
        if (playerColors.containsKey(playerName)) {
            return playerColors.get(playerName);
        }
        
        // Assign a new color based on index
        int colorIndex = playerColors.size() % CHART_COLORS.length;
        Color color = CHART_COLORS[colorIndex];
        playerColors.put(playerName, color);
        return color;
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Calculate dimensions
        int width = getWidth();
        int height = getHeight();
        int plotWidth = width - PADDING_LEFT - PADDING_RIGHT;
        int plotHeight = height - PADDING_TOP - PADDING_BOTTOM;
        
        // Draw background for the plot
        g2d.setColor(theme.getBackgroundSecondaryColor());
        g2d.fillRect(PADDING_LEFT, PADDING_TOP, plotWidth, plotHeight);
        
        // Get point history from our local model
        Map<String, List<Integer>> pointHistory = localPlayerPointHistory;
        
        // Make sure our data is initialized
        if (pointHistory.isEmpty()) {
            // If the map is empty, populate it now
            populatePointHistoryFromSheet();
            pointHistory = localPlayerPointHistory;
        }
        
        // Filter out empty histories
        Map<String, List<Integer>> nonEmptyHistory = new HashMap<>();
        for (Map.Entry<String, List<Integer>> entry : pointHistory.entrySet()) {
            String playerName = entry.getKey();
            List<Integer> history = entry.getValue();
            
            // Skip empty histories
            if (history == null || history.isEmpty()) continue;
            
            // Skip SP* players with only zeros
            if (SP_PATTERN.matcher(playerName).matches()) {
                boolean hasNonZeroValue = false;
                for (int val : history) {
                    if (val != 0) {
                        hasNonZeroValue = true;
                        break;
                    }
                }
                // A default-named player whose totals are all zero is treated as an unused column
                // and gets neither line nor legend entry.
                if (!hasNonZeroValue) continue;
            }
            
            // Add to filtered map
            nonEmptyHistory.put(playerName, history);
        }
        
        // If no data after filtering, display a message
        if (nonEmptyHistory.isEmpty()) {
            g2d.setColor(theme.getTextColor());
            g2d.setFont(theme.getDefaultFont().deriveFont(14f));
            String message = "Keine Spielerdaten verfügbar. Spielverlauf wird nach dem ersten Spiel angezeigt.";
            FontMetrics fmWarn = g2d.getFontMetrics();
            int displayWidth = fmWarn.stringWidth(message);
            g2d.drawString(message, (width - displayWidth) / 2, height / 2);
            return;
        }
        
        // Get the actual total game count from the sheet, not just the chart data
        int totalGames = getActualGameCount();
        
        // Determine min and max points across all players for scaling
        int minPoints = Integer.MAX_VALUE;
        int maxPoints = Integer.MIN_VALUE;
        
        for (List<Integer> history : nonEmptyHistory.values()) {
            for (int points : history) {
                minPoints = Math.min(minPoints, points);
                maxPoints = Math.max(maxPoints, points);
            }
            // Keeps the x scale wide enough for every history even if it is longer than the
            // counted game rows.
            totalGames = Math.max(totalGames, history.size());
        }
        
        // Add some padding to the min/max
        int pointsRange = maxPoints - minPoints;
        // At least 50 points of headroom above and below; with range 0..800 the padding is 80,
        // giving -80..880.
        int pointsPadding = Math.max(50, pointsRange / 10);
        minPoints = minPoints - pointsPadding;
        maxPoints = maxPoints + pointsPadding;
        
        // Avoid division by zero
        if (minPoints == maxPoints) {
            minPoints -= 50;
            maxPoints += 50;
        }
        
        // Calculate the drawable plot width (reduced so the last point stays inside the box)
        int drawableWidth = plotWidth - DATA_RIGHT_PADDING;
        
        // Draw axes
        g2d.setColor(theme.getTextColor());
        g2d.setStroke(new BasicStroke(2f));
        
        // X-axis
        g2d.drawLine(PADDING_LEFT, PADDING_TOP + plotHeight, 
                PADDING_LEFT + plotWidth, PADDING_TOP + plotHeight);
        
        // Y-axis (both sides)
        g2d.drawLine(PADDING_LEFT, PADDING_TOP, PADDING_LEFT, PADDING_TOP + plotHeight);
        g2d.drawLine(PADDING_LEFT + plotWidth, PADDING_TOP, 
                PADDING_LEFT + plotWidth, PADDING_TOP + plotHeight);
        
        // Draw axis labels
        g2d.setFont(theme.getHeaderFont().deriveFont(14f));
        FontMetrics fm = g2d.getFontMetrics();
        
        // X-axis label
        String xLabel = X_AXIS_LABEL;
        int xLabelWidth = fm.stringWidth(xLabel);
        g2d.drawString(xLabel, PADDING_LEFT + (plotWidth - xLabelWidth) / 2, 
                height - PADDING_BOTTOM + 60);
        
        // Y-axis labels (rotated)
        // Left Y-axis label
        AffineTransform orig = g2d.getTransform();
        // Rotates around the label's anchor so the text reads bottom to top, centered vertically
        // beside the left axis; the transform is restored before the next label.
        g2d.rotate(-Math.PI / 2, PADDING_LEFT / 3, PADDING_TOP + plotHeight / 2);
        g2d.drawString(Y_AXIS_LABEL, PADDING_LEFT / 3 - fm.stringWidth(Y_AXIS_LABEL) / 2, 
                PADDING_TOP + plotHeight / 2);
        g2d.setTransform(orig);
        
        // Right Y-axis label 
        g2d.rotate(-Math.PI / 2, width - PADDING_RIGHT / 3, PADDING_TOP + plotHeight / 2);
        g2d.drawString(Y_AXIS_LABEL, width - PADDING_RIGHT / 3 - fm.stringWidth(Y_AXIS_LABEL) / 2, 
                PADDING_TOP + plotHeight / 2);
        g2d.setTransform(orig);
        
        // Draw X-axis ticks
        int xTicks = Math.min(10, totalGames);
        if (totalGames > 20) {
            // For longer games, use fewer ticks
            xTicks = Math.min(totalGames / 5, 15);
        } else if (totalGames > 10) {
            // For medium games
            xTicks = Math.min(totalGames / 2, 10);
        }
        // With at least 2 ticks the following check always passes.
        xTicks = Math.max(2, xTicks); // Ensure at least 2 ticks
        
        if (xTicks > 0) {
            g2d.setFont(theme.getDefaultFont().deriveFont(12f));
            FontMetrics tickFm = g2d.getFontMetrics();
            
            // Calculate tick positions based on actual game number
            double tickInterval = (double) totalGames / xTicks;
            for (int i = 0; i <= xTicks; i++) {
                int gameNumber = (int) Math.round(i * tickInterval);
                // Position 0 has no game, so the first tick is labeled 1; for small counts this
                // can duplicate the next tick's label.
                if (gameNumber == 0) gameNumber = 1; // Game numbers start from 1
                
                if (i == xTicks) {
                    gameNumber = totalGames; // Ensure the last tick is exactly the total games
                }
                
                // Integer math, multiply before divide to keep precision: game 5 of 10 with
                // drawableWidth 620 lands 310 px right of the left axis.
                int xPos = PADDING_LEFT + (gameNumber * drawableWidth / totalGames);
                
                // Draw tick line
                g2d.drawLine(xPos, PADDING_TOP + plotHeight, xPos, PADDING_TOP + plotHeight + 5);
                
                // Draw label with the game number
                String label = String.valueOf(gameNumber);
                int labelWidth = tickFm.stringWidth(label);
                g2d.drawString(label, xPos - labelWidth / 2, PADDING_TOP + plotHeight + 20);
            }
        }
        
        // Draw Y-axis ticks
        int yTicks = 10;
        int valueRange = maxPoints - minPoints;
        
        g2d.setFont(theme.getDefaultFont().deriveFont(12f));
        FontMetrics tickFm = g2d.getFontMetrics();
        
        for (int i = 0; i <= yTicks; i++) {
            // Value labels run from minPoints at the bottom to maxPoints at the top in ten equal
            // integer steps.
            int pointValue = minPoints + (i * valueRange / yTicks);
            int yPos = PADDING_TOP + plotHeight - (i * plotHeight / yTicks);
            
            // Draw tick lines on both sides
            g2d.drawLine(PADDING_LEFT - 5, yPos, PADDING_LEFT, yPos);
            g2d.drawLine(PADDING_LEFT + plotWidth, yPos, PADDING_LEFT + plotWidth + 5, yPos);
            
            // Draw label on both sides
            String label = String.valueOf(pointValue);
            int labelWidth = tickFm.stringWidth(label);
            g2d.drawString(label, PADDING_LEFT - labelWidth - 10, yPos + tickFm.getAscent() / 2);
            g2d.drawString(label, PADDING_LEFT + plotWidth + 10, yPos + tickFm.getAscent() / 2);
        }
        
        // Draw grid lines
        g2d.setColor(new Color(200, 200, 200, 100));
        g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 
                10f, new float[]{5f}, 0f));
        
        // Horizontal grid lines
        for (int i = 1; i <= yTicks; i++) {
            int yPos = PADDING_TOP + plotHeight - (i * plotHeight / yTicks);
            g2d.drawLine(PADDING_LEFT, yPos, PADDING_LEFT + plotWidth, yPos);
        }
        
        // Vertical grid lines
        for (int i = 0; i <= xTicks; i++) {
            // Repeats the tick position calculation so grid lines line up with the x ticks; change
            // both together.
            int gameNumber = (int) Math.round(i * ((double) totalGames / xTicks));
            if (gameNumber == 0) gameNumber = 1;
            if (i == xTicks) gameNumber = totalGames;
            
            int xPos = PADDING_LEFT + (gameNumber * drawableWidth / totalGames);
            g2d.drawLine(xPos, PADDING_TOP, xPos, PADDING_TOP + plotHeight);
        }
        
        // Draw data lines for each player
        g2d.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        
        // Only use players who have data
        List<String> playerNames = new ArrayList<>(nonEmptyHistory.keySet());
        
        // Create legend background
        // Calculate the total height needed for the legend
        int circleSize = 15;
        int playerEntryHeight = 25;
        int legendHeaderHeight = 30;
        int bottomPadding = 20;
        // Legend height grows with the number of shown players: 3 players give 30 + 75 + 20 = 125
        // px.
        int legendTotalHeight = legendHeaderHeight + (playerNames.size() * playerEntryHeight) + bottomPadding;
        
        // Define legend position and size
        int legendWidth = 200;
        int legendX = PADDING_LEFT + 10;
        int legendY = PADDING_TOP + 10;
        
        // Draw legend background
        g2d.setColor(new Color(255, 255, 255, 220)); // Slightly transparent white
        g2d.fillRoundRect(legendX, legendY, legendWidth, legendTotalHeight, 10, 10);
        
        g2d.setColor(theme.getTextColor());
        g2d.setStroke(new BasicStroke(1.5f));
        g2d.drawRoundRect(legendX, legendY, legendWidth, legendTotalHeight, 10, 10);
        
        // Draw header
        g2d.setFont(theme.getDefaultFont().deriveFont(Font.BOLD, 14f));
        FontMetrics legendFm = g2d.getFontMetrics();
        String legendTitle = "Spieler";
        g2d.drawString(legendTitle, 
                legendX + (legendWidth - legendFm.stringWidth(legendTitle)) / 2, // Centered
                legendY + 20);
        
        // Padding below the header
        int legendY2 = legendY + legendHeaderHeight + 5;
        // HashMap iteration order decides line drawing order, legend order and, for new names,
        // color assignment.
        for (String playerName : nonEmptyHistory.keySet()) {
            List<Integer> history = nonEmptyHistory.get(playerName);
            Color color = getPlayerColor(playerName);
            g2d.setColor(color);
            
            // Draw line connecting points
            List<Point> points = new ArrayList<>();
            
            for (int i = 0; i < history.size(); i++) {
                // Start from game 1
                int x = PADDING_LEFT + ((i + 1) * drawableWidth / Math.max(totalGames, 1));
                // Screen y grows downward, so the scaled value is subtracted from the plot bottom.
                int y = PADDING_TOP + plotHeight - 
                        ((history.get(i) - minPoints) * plotHeight / Math.max(valueRange, 1));
                
                points.add(new Point(x, y));
            }
            
            // Draw the line
            if (points.size() > 1) {
                g2d.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                
                for (int i = 1; i < points.size(); i++) {
                    Point p1 = points.get(i - 1);
                    Point p2 = points.get(i);
                    g2d.drawLine(p1.x, p1.y, p2.x, p2.y);
                }
            }
            
            // Draw entry in legend
            // Fill the color box
            g2d.fillRect(legendX + 10, legendY2, circleSize, circleSize);
            
            // Draw the player name next to the color box
            g2d.setColor(theme.getTextColor());
            g2d.setFont(theme.getDefaultFont().deriveFont(Font.BOLD, 12f));
            
            // Get the last score for this player
            int lastScore = history.get(history.size() - 1);
            
            // Draw player name with score to the right of the color box
            g2d.drawString(playerName + " (" + lastScore + ")", 
                    legendX + circleSize + 20,
                    legendY2 + circleSize);
            
            // Move to next player entry
            legendY2 += playerEntryHeight;
        }
        
        // Draw chart title
        g2d.setColor(theme.getTextColor());
        g2d.setFont(theme.getHeaderFont().deriveFont(18f));
        FontMetrics titleFm = g2d.getFontMetrics();
        String title = "Punkteverlauf";
        int titleWidth = titleFm.stringWidth(title);
        g2d.drawString(title, (width - titleWidth) / 2, PADDING_TOP - 10);
    }
    
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(800, 600);
    }

    /**
     * Handles the reset of file operations
     * to ensure the chart is properly reinitialized for new files
     */
    public void handleFileOperation() {
        // Reset state for file operations
        historical = false;
        dataInitialized = false;
        // Clearing colors before the rebuild lets the new file's players start again from the
        // first palette color.
        playerColors.clear();
        
        // Force reinitialization of data
        updateWithHistoricalData();
    }
    
    /**
     * AIGameCommenterListener implementation.
     * State changes of the commenter do not affect the chart.
     */
    @Override
    public void onCommenterStateChanged(boolean enabled) {
        // Not implemented - we always show the chart
    }
    
    /**
     * AIGameCommenterListener implementation.
     * Refreshes the chart when the commenter timer stops.
     */
    @Override
    public void onCommenterTimerStateChanged(boolean running) {
        if (!running) {
            // Timer stopped: mark as non-historical and update
            historical = false;
            // The listener may be called off the event thread, so the model rebuild and repaint
            // are deferred to the Swing event thread.
            SwingUtilities.invokeLater(this::updateChart);
        }
    }
    
    /**
     * Force subscription to the AIGameCommenter.
     * Call this if the chart isn't updating properly.
     */
    public void ensureRegisteredWithCommenter() {
        try {
            // Register with AIGameCommenter for updates
            AIGameCommenter.getInitializedInstance().addListener(this);
            
            // Refresh our data
            updateChart();
        } catch (Exception e) {
            System.err.println("Failed to register with AIGameCommenter: " + e.getMessage());
        }
    }
}
