/*
 * Checks that a newly constructed GameModel returns a non-null object from getSheet. Nothing else
 * about the model is tested.
 */
package test.java.model;

import model.GameModel;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class GameModelTest {

    @Test
    public void testGetSheet_ReturnsNonNull() {
        GameModel gameModel = new GameModel();
        // Stored as Object, so only non-null is checked, not the type.
        Object sheet = gameModel.getSheet();

        Assertions.assertNotNull(sheet, "getSheet() should return a non-null Sheet instance.");
    }

}
