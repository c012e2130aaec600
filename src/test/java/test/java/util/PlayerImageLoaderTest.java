/*
 * Exercises PlayerImageLoader: loading an icon for an unknown player must still return an image,
 * and saving must accept a 125×180 image but reject a 100×180 one.
 */
package test.java.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Assert;
import org.junit.Test;

import util.FolderStructureAndDbFile;
import util.PlayerImageLoader;

public class PlayerImageLoaderTest {

    @Test
    public void testLoadPlayerIconFallbackToUnknown() {
        ClassLoader classLoader = PlayerImageLoaderTest.class.getClassLoader();

        // No image exists for this name, so a non-null result is only possible through a fallback
        // icon.
        Assert.assertNotNull("Fallback icon should not be null",
                PlayerImageLoader.loadPlayerIcon("nonexistentplayer", classLoader));
    }
		
	
    @Test
    public void testSavePlayerImageSuccess() {
        int validWidth = 125;
        int validHeight = 180;
        BufferedImage validImage = new BufferedImage(validWidth, validHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = validImage.createGraphics();
        g2d.fillRect(0, 0, validWidth, validHeight); // Fill the image with color/data
        g2d.dispose();

        Assert.assertTrue("Saving a valid image should return true",
                PlayerImageLoader.savePlayerImage(validImage, "testplayer_success"));

        // Clean up the created file
        String filePath = System.getProperty("user.home") + "/" + FolderStructureAndDbFile.getGamestatsSaveDir() + "/testplayer_success.png";
        // The path rebuilt here, user home plus the gamestats save directory plus the name with
        // .png, is where the test expects the successful save to have written; deleting it keeps
        // repeated runs from leaving files behind.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    @Test
    public void testSavePlayerImageInvalidSize() {
        // Only the width differs from the success case, so the false result must come from the
        // size check.
        int invalidWidth = 100; // Incorrect size
        int invalidHeight = 180;
        BufferedImage invalidImage = new BufferedImage(invalidWidth, invalidHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = invalidImage.createGraphics();
        g2d.fillRect(0, 0, invalidWidth, invalidHeight); // Fill the image with color/data
        g2d.dispose();

        Assert.assertFalse("Saving an invalid image should return false",
                PlayerImageLoader.savePlayerImage(invalidImage, "testplayer_invalid"));

    }
    
}
