package controller;

import model.GameModel;

/**
 * Controller für das Spielmodell; verbindet die Platzierung-View mit dem Sheet des Modells.
 */
public class Controller implements ControllerInterface {
    private final GameModel model;

    /**
     * Writes straight into the model's sheet; the name is passed on unchecked, null included.
     */
    public Controller(GameModel model) {
        this.model = model;
    }

    @Override
    public void setEssenSpender(String name) {
        model.getSheet().setEssenSpender(name);
    }
}
