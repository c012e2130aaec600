/*
 * Declares DbAction, a public class in the model package with no fields or methods.
 */
package model;

public class DbAction {

	
}
