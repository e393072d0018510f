package ru.talvelor.fxml.notes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Notes extends Application implements IDemo {
	private static Notes instance;
	private List<Record> recordList;
	private Stage stage;
	private Scene login;
	private Scene note;
	private String user;
	private File notes;
	
	@Override
	public void start(Stage stage) throws Exception {
		// Set before any FXML is loaded, because controller initialize methods call getInstance.
		instance = this;
		recordList = new ArrayList<Record>();
		// Loads the records before the note scene is built, since its controller shows the list on
		// initialization.
		initList();
		this.stage = stage;
		this.stage.setTitle(TITLE);
	    Parent loginRoot = FXMLLoader.load(getClass().getResource("FXMLLogin.fxml"));
	    login = new Scene(loginRoot);
	    Parent noteRoot = FXMLLoader.load(getClass().getResource("FXMLNote.fxml"));
	    note = new Scene(noteRoot);
	    this.stage.setScene(login);
	    this.stage.sizeToScene();
	    this.stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * Sets the scene shown in the stage.
	 * @param form - LOGIN_FORM or NOTE_FORM.
	 */
	protected void setScene(int form) {
		switch (form) {
        case NOTE_FORM:
        	stage.setScene(note);
        	break;
        default:
        	stage.setScene(login);
        }
		stage.sizeToScene();
		stage.show();
	}

	/**
	 * The demo is a singleton.
	 */
	protected static Notes getInstance() {
		return instance;
	}

	/**
	 * @return a record list.
	 */
	protected List<Record> getList() {
		return recordList;
	}

	@Override
	public boolean checkRules(String login) {
		return login.length() >= MIN_LOGIN_LENGTH && login.length() <= MAX_LOGIN_LENGTH;
	}

	protected String getUser() {
		return user;
	}

	protected void setUser(String user) {
		this.user = user;
	}

	protected File getNotes() {
		return notes;
	}

	/**
	 * Redirects the error stream to a file and loads the saved records.
	 */
	private void initList() {
		File err = new File(ERROR_FILE_NAME);

		try {
			if (!err.exists()) {
				err.createNewFile();
			}
			// From here on error output goes to notes.err; a PrintStream on a file truncates it,
			// so each launch starts an empty log.
			System.setErr(new PrintStream(err));
		} catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
		}

		notes = new File(DEFAULT_FILE_NAME);

		if (notes.exists()) {
			// If reading or the cast fails, the file is moved aside under a timestamped name, so
			// saving on exit does not overwrite it, and the empty list from start is kept.
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(notes))) {
				@SuppressWarnings("unchecked")
				List<Record> savedRecordList = (ArrayList<Record>) ois.readObject();
				recordList = savedRecordList;
				// Returning skips creating the file, which already exists.
				return;
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				System.err.println("Error: " + e.getMessage());
				notes.renameTo(new File(DEFAULT_FILE_NAME + "." + System.currentTimeMillis()));
			}
		}

		try {
			notes.createNewFile();
		} catch (IOException e) {
			System.err.println("Error: " + e.getMessage());
		}
	}
}
