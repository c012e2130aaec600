package controller;

/**
 * Controller des Hauptfensters. Das Fenster erzeugt ihn, ruft aber (noch) nichts an ihm auf.
 */
public class MainFensterController {
}
