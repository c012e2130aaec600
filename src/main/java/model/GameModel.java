package model;

/**
 * Model entry point that exposes the shared Sheet singleton.
 */
public class GameModel implements ModelInterface {
    private Sheet sheet; // Sheet-Objekt, das hier gespeichert wird

    public GameModel() {
        this.sheet = loadSheet();
    }

    @Override
    public Sheet getSheet() {
        return sheet;
    }

    private Sheet loadSheet() {
        // Liefert die gemeinsame Sheet-Instanz
        return Sheet.getInstance();
    }
}
