/*
 * Checks that MainFenster.getInstance returns one shared window and that setNewMainFensterTitle
 * updates both the frame title and the titleLabel text. setUp registers an AIGameCommenter built
 * from Mockito mocks before any test asks for the window.
 */
package test.java.view;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;

import org.junit.Before;
import org.junit.Test;

import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;

import view.MainFenster;

public class MainFensterTest {
    @Before
    public void setUp() {
        // Mock the TTSEngine and ApiClient for AIGameCommenter
        TTSEngine mockTTSEngine = mock(TTSEngine.class);
        ApiClient mockApiClient = mock(ApiClient.class);

        // Initialize AIGameCommenter with the mocks
        AIGameCommenter.getInstance(mockTTSEngine, mockApiClient);
    }
    
    @Test
    public void testSingletonInstance() {
        MainFenster instance1 = MainFenster.getInstance();
        MainFenster instance2 = MainFenster.getInstance();
        assertSame(instance1, instance2);
    }
    
    @Test
    public void testTitleUpdate() {
        MainFenster mainFenster = MainFenster.getInstance();
        String newTitle = "New Title";
        mainFenster.setNewMainFensterTitle(newTitle);
        assertEquals(newTitle, mainFenster.getTitle());
        // titleLabel is read as a field directly, so it must stay visible to this test package.
        assertEquals(newTitle, mainFenster.titleLabel.getText());
    }
}
