package util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: gameStats
 * </p>
 * <p>
 * Description: Klasse fuer Emails
 * </p>
 * 
 */
public class SendEmailUsingGMailSMTP
{
    // Logger, wird im Konstruktor gesetzt
    static Logger logger = null;

    /**
     * Built once at class load from the user name; later changes of the property have no effect.
     */
    private static String subject = System.getProperty( "user.name" ) + " --> ingenious gameStats by Example";

    /**
     * Eager singleton, so the constructor, and with it the logger assignment, runs when the class
     * is first loaded.
     */
    private static SendEmailUsingGMailSMTP instance = new SendEmailUsingGMailSMTP();

    private SendEmailUsingGMailSMTP()
    {
        // Assigns the static logger from the instance constructor; it stays null until the class
        // has been initialised.
        logger = LoggerFactory.getLogger( "GAMESTATS" );
    }

    public static SendEmailUsingGMailSMTP getInstance()
    {
        return instance;
    }
}
