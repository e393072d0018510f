/*
 * Holds the shared constants (title, messages, file names, length limits and scene indices) and
 * the checkRules contract, which Notes implements for login names and the note controller
 * implements for note text.
 */
package ru.talvelor.fxml.notes;

public interface IDemo {
	final static String TITLE = "Записки";
	final static String INVALID_LOGIN = "Ошибка! Недопустимый логин пользователя.";
	final static String OK = "Логин принят";
	final static String EMPTY_RECORD = "Ошибка! Пустая запись не сохраняется.";
	final static String LONGER_RECORD = "Ошибка! Запись превышает ограничение на её длину.";
	final static String DEFAULT_FILE_NAME = "notes.dat";
	final static String ERROR_FILE_NAME = "notes.err";
	/**
	 * Inclusive limit, so a note may hold at most 1024 characters.
	 */
	final static int MAX_RECORD_LENGTH = 1024;
	final static int MAX_LOGIN_LENGTH = 16;
	/**
	 * Notes.checkRules accepts logins of 4 to 16 characters, both ends inclusive.
	 */
	final static int MIN_LOGIN_LENGTH = 4;
	/**
	 * These are passed to Notes.setScene, where any value other than NOTE_FORM shows the login
	 * scene.
	 */
	final static int LOGIN_FORM = 0;
	final static int NOTE_FORM = 1;
	
	public boolean checkRules(String text) throws NoteException;
}
