package ru.talvelor.fxml.notes;

import static org.junit.jupiter.api.Assertions.*;
import static ru.talvelor.fxml.notes.IDemo.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the real Notes with its FXML on a JavaFX stage; the working directory is target/.
 */
class NotesTest {
	private static final File NOTES = new File(DEFAULT_FILE_NAME);
	private Stage stage;

	@BeforeAll
	static void startToolkit() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		Platform.startup(started::countDown);
		started.await();
	}

	private static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/** Starts the program with the given records saved before, none when null. */
	private void start(List<Record> saved) throws Exception {
		NOTES.delete();
		if (saved != null) {
			try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(NOTES))) {
				oos.writeObject(saved);
			}
		}
		stage = fx(() -> {
			Stage s = new Stage();
			new Notes().start(s);
			return s;
		});
	}

	private String text(String id) throws Exception {
		return fx(() -> {
			Object node = stage.getScene().lookup("#" + id);
			return node instanceof Labeled ? ((Labeled) node).getText() : ((TextInputControl) node).getText();
		});
	}

	private void type(String id, String text) throws Exception {
		fx(() -> {
			((TextInputControl) stage.getScene().lookup("#" + id)).setText(text);
			return null;
		});
	}

	private void press(String id) throws Exception {
		fx(() -> {
			((Button) stage.getScene().lookup("#" + id)).fire();
			return null;
		});
	}

	private void login(String user) throws Exception {
		type("login", user);
		press("enter");
	}

	@Test
	void startShowsLoginSceneAndSavedNotes() throws Exception {
		List<Record> saved = new ArrayList<>();
		saved.add(new Record("anna", new Date(), "сохранённая запись"));
		start(saved);
		assertEquals(TITLE, stage.getTitle());
		assertTrue(fx(() -> stage.isShowing() && stage.getScene().lookup("#login") != null));
		login("anna");
		assertTrue(text("list").startsWith("anna"));
		assertTrue(text("list").contains("сохранённая запись"));
	}

	@Test
	void loginRules() throws Exception {
		start(null);
		for (String wrong : new String[] {"abc", "a".repeat(MAX_LOGIN_LENGTH + 1)}) {
			login(wrong);
			assertEquals(INVALID_LOGIN, text("loginError"));
		}
		String user = "u".repeat(MAX_LOGIN_LENGTH);
		login(user);
		assertNotNull(fx(() -> stage.getScene().lookup("#list")));
		type("record", "заметка");
		press("save");
		assertTrue(text("list").startsWith(user + " ("));
	}
}
