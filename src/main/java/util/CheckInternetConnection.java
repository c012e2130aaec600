/*
 * Singleton that checks whether the machine can reach a fixed public host within 1.5 seconds. It
 * logs the outcome and keeps the last answer in a public flag that other code can read.
 */
package util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckInternetConnection {
    private static CheckInternetConnection ourInstance = new CheckInternetConnection();
    /**
     * Holds the result of the most recent isToInternetConnected call; false until a check
     * succeeds.
     */
    public boolean isInternetConnected = false;

    private CheckInternetConnection() {
    }

    public static CheckInternetConnection getInstance() {
        return ourInstance;
    }
    public boolean isToInternetConnected(){
        Logger logger = LoggerFactory.getLogger("GAMESTATS");
        try {
            Object socket = null;
            // isReachable waits up to 1500 ms. The host name must resolve first, so failing DNS
            // ends in the UnknownHostException branch.
            if (InetAddress.getByName("www.google.com").isReachable(1500)) {
                logger.info("Connected to Internet -> true");
                isInternetConnected = true;
                return true;
            }
        } catch (UnknownHostException e){
            logger.info(getClass().toString() + "->" + e.getCause()  + "->" + e.getMessage());
        } catch (IOException ioe){
            logger.info(getClass().toString() + "->" + ioe.getCause()  + "->" + ioe.getMessage());
        }
        // Reached on a timeout or on either exception, so every failed path clears the flag.
        isInternetConnected = false;
        return false;
    }
}
