/*
 * Gives access to the Sheet a model works on.
 */
package model;

public interface ModelInterface {

	Sheet getSheet();

}
