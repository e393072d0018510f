/*
 * Declares a checked exception type with no members of its own.
 */
package ru.talvelor.fxml.notes;

public class NoteException extends Exception {
}
