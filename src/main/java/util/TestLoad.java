/*
 * Loads and initializes model.FileAction by name and prints any Throwable, including linkage
 * errors, instead of rethrowing it.
 */
package util;

/**
 * Test class for loading FileAction
 */
public class TestLoad
{
    public static void main( String[] args )
    {
        try
        {
            Class.forName( "model.FileAction" );
            System.out.println( "Class loaded successfully!" );
        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }
    }
}
