package controller;

/**
 * Controller-Schnittstelle für die Platzierung-View.
 */
public interface ControllerInterface {

    /**
     * Trägt den Spieler ein, der das Essen spendiert.
     *
     * @param name Name des Spielers
     */
    void setEssenSpender(String name);
}
