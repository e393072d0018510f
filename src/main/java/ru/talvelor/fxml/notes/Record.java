package ru.talvelor.fxml.notes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Record implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String user;
	private final Date date;
	private final String text;

	public Record(String user, Date date, String text) {
		this.user = user;
		this.date = date;
		this.text = text;
	}

	/**
	 * @return the user, the date and time, and the text, ending in a line break.
	 */
	@Override
	public String toString() {
		return user + " (" + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date) + "): " + text + "\n";
	}
}
