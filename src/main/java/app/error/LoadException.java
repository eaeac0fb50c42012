/*
 * Checked exception with no fields or message of its own.
 */
package app.error;

public class LoadException extends Exception {
}
