package test.java.view;

import static org.junit.Assert.*;

import java.awt.TextField;

import org.junit.Test;

import view.Footer;

public class FooterTest {
    @Test
    public void testSingletonInstance() {
        Footer instance1 = Footer.getInstance();
        Footer instance2 = Footer.getInstance();
        assertSame(instance1, instance2);
    }
    
    @Test
    public void testFooterInitialization() {
        Footer footer = Footer.getInstance();
        TextField textField = (TextField) footer.getComponent(0);
        assertEquals("Copyright by Erika Beispiel", textField.getText());
    }
}
