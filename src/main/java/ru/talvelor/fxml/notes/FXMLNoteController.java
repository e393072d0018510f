/*
 * Handles the note screen: the user types a note, and it is checked, stamped with the current user
 * and time, and appended to the shared record list held by the Notes singleton. The full list is
 * then redrawn in a read-only area. checkRules records why a note failed in status, and
 * handleButtonSave reads it right after a false result. On exit the whole list is serialized to
 * the notes file before the application quits.
 */
package ru.talvelor.fxml.notes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class FXMLNoteController implements Initializable, IDemo {
	private Notes demo;

	@FXML
	private TextArea record;

	@FXML
	private Label noteError;

	@FXML
	private TextArea list;

	public enum ErrorStatus { OK, EMPTY, LONGER };

	/**
	 * Set only when a check fails and never reset to OK, so it is meaningful only right after
	 * checkRules returns false.
	 */
	private ErrorStatus status = ErrorStatus.OK;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		if (demo == null) {
			// Notes.start assigns the instance before loading the FXML, so it is already set when
			// this runs.
			demo = Notes.getInstance();
		}

		record.setWrapText(true);
		list.setWrapText(true);
		list.setEditable(false);
		showList();
	}

	@FXML
	private void handleButtonSave(ActionEvent event) {
		String text = record.getText();
		noteError.setText("");

		if (checkRules(text)) {
			Record newRecord = new Record(demo.getUser(), new Date(), text);
			// The list is shared with Notes, and nothing reaches disk until exit.
			demo.getList().add(newRecord);
			showList();
		} else {
			noteError.setText(status == ErrorStatus.EMPTY ? EMPTY_RECORD : LONGER_RECORD);
		}
	}

	@FXML
	private void handleButtonClear(ActionEvent event) {
		record.setText("");
	}

	@FXML
	private void handleButtonExit(ActionEvent event) {
		File notes = demo.getNotes();

		// Writing replaces the previous file contents, and the stream is closed automatically.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(notes))) {
			oos.writeObject(demo.getList());
		} catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
		}

		// The application quits even if saving failed; the error text goes to the redirected error
		// stream.
		Platform.exit();
	}

	/**
	 * Checks the rules for a given note.
	 * @param text - checked note.
	 * @return true if the text can be saved, otherwise false.
	 */
	@Override
	public boolean checkRules(String text) {
		// Whitespace-only text is not empty, so it passes this check.
		if (text.isEmpty()) {
			status = ErrorStatus.EMPTY;
			return false;
		}
		// The limit is inclusive: 1024 characters are accepted, 1025 rejected.
		if (text.length() > MAX_RECORD_LENGTH) {
			status = ErrorStatus.LONGER;
			return false;
		}

		return true;
	}

	/**
	 * Shows a note list.
	 */
	private void showList() {
		StringBuilder sb = new StringBuilder();

		// No separator is added here, so any line breaks between records must come from
		// Record.toString.
		demo.getList().forEach(item -> {sb.append(item.toString());});

		list.setText(sb.toString());
		// Clearing here also empties the editor after every successful save.
		record.setText("");
	}
}
