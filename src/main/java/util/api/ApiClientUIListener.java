/*
 * Callbacks for a chat view: show messages, reset input, toggle waiting indicators.
 */
package util.api;

public interface ApiClientUIListener {
    void displayUpdate(String role, String content, int type, boolean isUserMessage);
    void resetInputField();
    void showWaitingState();
    void hideWaitingState();
}
