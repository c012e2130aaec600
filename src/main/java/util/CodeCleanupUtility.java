/*
 * Rewrites Java sources from a saved compiler warning log. main reads the log, notes the current
 * file from each header line that starts with a drive prefix and ends in ".java:", and gathers
 * unused imports, local variables and private fields by file. processFile then runs once per file:
 * it drops import lines whose name appears in the import set and puts @SuppressWarnings("unused")
 * above lines that look like declarations of a listed variable. Before overwriting a file it
 * writes a ".bak" copy. The totals that main prints come from processFile's return value.
 */
package util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility-Klasse zum Bereinigen des Codes von ungenutzten Imports und Variablen
 */
public class CodeCleanupUtility {

    // Muster um Imports zu erkennen
    private static final Pattern IMPORT_PATTERN = Pattern.compile("import\\s+([^;]+);");

    // Muster um Warnungen zu erkennen
    private static final Pattern UNUSED_IMPORT_PATTERN = Pattern.compile("warning: \\[unused\\] The import (.*) is never used");
    /**
     * Group 1 takes the name up to the first whitespace. The local-variable and private-field
     * forms differ only in their wording.
     */
    private static final Pattern UNUSED_VARIABLE_PATTERN = Pattern.compile("warning: \\[unused\\] The value of the local variable ([^\\s]+) is not used");
    private static final Pattern UNUSED_PRIVATE_VARIABLE_PATTERN = Pattern.compile("warning: \\[unused\\] The value of the private field ([^\\s]+) is not used");

    // Verzeichnis mit den Java-Quelldateien
    private static final String SRC_DIR = "c:\\Users\\devuser\\source\\repos\\GameStatsCode\\src";
    /**
     * Absolute path of the warning log. It is read whole in main before any parsing starts.
     */
    private static final String WARNING_FILE = "c:\\Users\\devuser\\source\\repos\\GameStatsCode\\temp\\cleanup\\compilation_warnings.txt";

    /**
     * Runs in two passes. The first turns warning lines into per-file name sets. The second
     * rewrites each affected file. An IOException while reading the log ends the whole run.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Starting code cleanup process...");

            // Lese die Warnungen
            List<String> warnings = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new FileReader(WARNING_FILE));
            String line;
            while ((line = reader.readLine()) != null) {
                warnings.add(line);
            }
            reader.close();

            System.out.println("Read " + warnings.size() + " lines from warnings file.");

            Map<String, Set<String>> filesToFix = new HashMap<>();
            Map<String, Set<String>> variablesToIgnore = new HashMap<>();

            String currentFile = null;
            Matcher importMatcher;
            Matcher variableMatcher;
            Matcher privateVariableMatcher;

            int totalWarnings = 0;

            // Analysiere die Warnungen
            for (String warning : warnings) {
                if (warning.trim().isEmpty()) {
                    continue;
                }

                // A header such as "c:\...\Foo.java:" sets the file that later warnings belong to.
                // Only the trailing colon is cut, so the key is the full path.
                if (warning.startsWith("c:\\") && warning.endsWith(".java:")) {
                    currentFile = warning.substring(0, warning.length() - 1); // Entferne den Doppelpunkt
                    System.out.println("Processing warnings for file: " + currentFile);
                    continue;
                }

                // Warnings that appear before any file header have no file to belong to and are
                // skipped.
                if (currentFile == null) {
                    continue;
                }

                // The captured text must equal the text between "import" and ";" in the source
                // exactly, or processFile will not remove that import.
                importMatcher = UNUSED_IMPORT_PATTERN.matcher(warning);
                if (importMatcher.find()) {
                    String importName = importMatcher.group(1);
                    if (!filesToFix.containsKey(currentFile)) {
                        filesToFix.put(currentFile, new HashSet<>());
                    }
                    filesToFix.get(currentFile).add(importName);
                    totalWarnings++;
                    continue;
                }

                // Auch lokale Variablen markieren wir für @SuppressWarnings
                variableMatcher = UNUSED_VARIABLE_PATTERN.matcher(warning);
                // Local variables and private fields share one set, because processFile handles
                // both in the same way.
                if (variableMatcher.find()) {
                    String variableName = variableMatcher.group(1);
                    if (!variablesToIgnore.containsKey(currentFile)) {
                        variablesToIgnore.put(currentFile, new HashSet<>());
                    }
                    variablesToIgnore.get(currentFile).add(variableName);
                    totalWarnings++;
                    continue;
                }

                // Auch private Felder markieren wir für @SuppressWarnings
                privateVariableMatcher = UNUSED_PRIVATE_VARIABLE_PATTERN.matcher(warning);
                if (privateVariableMatcher.find()) {
                    String variableName = privateVariableMatcher.group(1);
                    if (!variablesToIgnore.containsKey(currentFile)) {
                        variablesToIgnore.put(currentFile, new HashSet<>());
                    }
                    variablesToIgnore.get(currentFile).add(variableName);
                    totalWarnings++;
                }
            }

            System.out.println("Found " + totalWarnings + " warnings to fix.");

            // A log with no matching warnings ends the run before any file is touched.
            if (totalWarnings == 0) {
                System.out.println("No warnings found in file. Make sure to run cleanup_unused.cmd first.");
                return;
            }

            // Jetzt verarbeiten wir die Dateien
            Set<String> allFiles = new HashSet<>();
            allFiles.addAll(filesToFix.keySet());
            allFiles.addAll(variablesToIgnore.keySet());

            int totalFilesProcessed = 0;
            int totalImportsFixed = 0;
            int totalVariablesFixed = 0;

            for (String filePath : allFiles) {
                // A missing entry becomes an empty set, so processFile always gets two non-null
                // sets.
                Set<String> unusedImports = filesToFix.getOrDefault(filePath, new HashSet<>());
                Set<String> unusedVariables = variablesToIgnore.getOrDefault(filePath, new HashSet<>());

                if (processFile(filePath, unusedImports, unusedVariables)) {
                    totalFilesProcessed++;
                    // Adds the size of each warning set, not the number of lines actually changed,
                    // and only for files that processFile reports as rewritten.
                    totalImportsFixed += unusedImports.size();
                    totalVariablesFixed += unusedVariables.size();
                }
            }

            System.out.println("Cleanup completed!");
            System.out.println("Files processed: " + totalFilesProcessed);
            System.out.println("Unused imports removed: " + totalImportsFixed);
            System.out.println("Unused variables annotated: " + totalVariablesFixed);

        } catch (IOException e) {
            System.err.println("Error during cleanup process: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Verarbeitet eine Java-Datei und entfernt ungenutzte Imports
     */
    private static boolean processFile(String filePath, Set<String> unusedImports, Set<String> unusedVariables) {
        // Returns false and leaves the file untouched when there is nothing to do for it.
        if (unusedImports.isEmpty() && unusedVariables.isEmpty()) {
            return false;
        }

        try {
            System.out.println("Processing file: " + filePath);

            List<String> lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line;

            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();

            List<String> newLines = new ArrayList<>();
            boolean modified = false;
            boolean inImportSection = false;

            for (int i = 0; i < lines.size(); i++) {
                line = lines.get(i);

                // Überprüfen, ob wir in der Import-Sektion sind
                Matcher importMatcher = IMPORT_PATTERN.matcher(line);
                // The pattern can match anywhere on the line. For "import java.util.List;" group 1
                // is "java.util.List"; a static import yields "static ..." as the name.
                if (importMatcher.find()) {
                    inImportSection = true;
                    String importName = importMatcher.group(1);

                    // Überspringe den Import, wenn er ungenutzt ist
                    if (unusedImports.contains(importName)) {
                        System.out.println("  Removed unused import: " + importName);
                        modified = true;
                        // Skipping the line removes the import. It also skips the variable check
                        // for that line.
                        continue; // Überspringt diese Zeile
                    }
                } else if (inImportSection && line.trim().isEmpty()) {
                    inImportSection = false;
                }

                // Behandle ungenutzte Variablen
                boolean addedSuppressWarning = false;
                for (String varName : unusedVariables) {
                    // Überprüfe, ob diese Zeile eine Variablendeklaration für den ungenutzten varName enthält
                    String pattern = "(\\b(private|protected|public)\\s+)?\\b\\w+\\s+" + varName + "\\b";
                    // Ist diese Zeile bereits mit @SuppressWarnings markiert?
                    if (line.matches(".*" + pattern + ".*") && !line.contains("@SuppressWarnings")) {
                        // Füge @SuppressWarnings hinzu, bevor die Variable deklariert wird
                        String indentation = line.substring(0, line.indexOf(line.trim()));
                        newLines.add(indentation + "@SuppressWarnings(\"unused\")");
                        System.out.println("  Added @SuppressWarnings for variable: " + varName);
                        addedSuppressWarning = true;
                        modified = true;
                    }
                }

                // An inserted annotation makes newLines non-empty, so the original line is always
                // appended after any annotations added above it.
                if (!addedSuppressWarning || newLines.size() > 0) {
                    newLines.add(line);
                }
            }

            // The backup is copied from disk before the overwrite. Both files are written with the
            // platform line separator.
            if (modified) {
                // Erstelle ein Backup der Originaldatei
                BufferedReader backupReader = new BufferedReader(new FileReader(filePath));
                BufferedWriter backupWriter = new BufferedWriter(new FileWriter(filePath + ".bak"));
                String origLine;
                while ((origLine = backupReader.readLine()) != null) {
                    backupWriter.write(origLine);
                    backupWriter.newLine();
                }
                backupReader.close();
                backupWriter.close();

                // Schreibe die geänderte Datei
                BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
                for (String newLine : newLines) {
                    writer.write(newLine);
                    writer.newLine();
                }
                writer.close();

                System.out.println("  File updated successfully. Backup saved as: " + filePath + ".bak");
                // True only when a line was removed or annotated; main adds to its totals only
                // then.
                return true;
            } else {
                System.out.println("  No changes needed for this file.");
                return false;
            }

        } catch (IOException e) {
            // The error is reported and false is returned, so main goes on with the remaining
            // files.
            System.err.println("Error processing file " + filePath + ": " + e.getMessage());
            return false;
        }
    }
}
