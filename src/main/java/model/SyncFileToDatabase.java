/*
 * Finds the CSV files in the gamestats folder under the user's home directory whose names are not
 * yet recorded in the database, and prints each one it finds. It lists the folder from disk and
 * asks DbGameStats for the known file names, then keeps the files whose bare name is missing from
 * that list. The lookup methods are static and do not need the lazily created singleton.
 */
package model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncFileToDatabase extends FileAction {

    private static SyncFileToDatabase instance;

    private SyncFileToDatabase() {
    }

    /**
     * Creates the single instance on the first call; because the method is synchronized, only one
     * thread runs these checks at a time.
     */
    public static synchronized SyncFileToDatabase getInstance() {
        if (instance == null) {
            synchronized (SyncFileToDatabase.class) {
                if (instance == null) {
                    instance = new SyncFileToDatabase();
                }
            }
        }
        return instance;
    }

    private static List<File> createExistentFilesList() {
        // Lists only files in the gamestats folder under the user's home whose names end in
        // ".csv". If the folder is missing, listFiles returns null and an empty list is returned.
        File[] csvFiles = new File(System.getProperty("user.home")+"/gamestats").listFiles((dir, name) -> name.endsWith(".csv"));
        List<File> existentFilesList = csvFiles == null ? new ArrayList<>() : Arrays.asList(csvFiles);
        return existentFilesList;
    }


    private static List<String> getFileNamesListfromDatabase() {
        // The names come from the DbGameStats singleton and are compared with bare file names,
        // without any folder part.
        List<String> list = DbGameStats.getInstance().getFileNamesFromDatabase();
        return list;
    }

    /**
     * Each file on disk is checked with a linear contains against the database names, and only the
     * missing files increase the counter. For example, with a.csv, b.csv and c.csv on disk and
     * only b.csv in the database, it prints "1." for a.csv and "2." for c.csv, and it returns
     * those two files.
     */
    public static List<File> createFileListToLoad() {
        List<File> existentFiles = SyncFileToDatabase.createExistentFilesList();
        List<String> filesInDatabaseList = SyncFileToDatabase.getFileNamesListfromDatabase();

        List<File> filesNotInDatabase = new ArrayList<>();
        int counter = 0;
            for (File file : existentFiles) {
                // This path string is used only in the printed message; the File object itself is
                // what goes into the result.
                String rawFileName = System.getProperty("user.home") + "\\gamestats\\" + file.getName();
                if (!filesInDatabaseList.contains(file.getName().toString())) {
                    counter++;
                    System.out.println(counter+ ". " + rawFileName + " not found in database");
                    filesNotInDatabase.add(file);
                }
            }
        return filesNotInDatabase;
    }
}
