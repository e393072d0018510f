/*
 * Drives the real Notes application through its FXML nodes: login rules, saving and clearing
 * notes, loading the notes file and writing it on exit. All UI access goes through fx, which runs
 * code on the JavaFX application thread and waits for the result. Each test first deletes the
 * notes file, and the exit test runs last because it expects the JavaFX thread to end.
 */
package ru.talvelor.fxml.notes;

import static org.junit.jupiter.api.Assertions.*;
import static ru.talvelor.fxml.notes.IDemo.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs the real Notes with its FXML on a JavaFX stage; the working directory is target/.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NotesTest {
	private static final File NOTES = new File(DEFAULT_FILE_NAME);
	private Stage stage;

	@BeforeAll
	static void startToolkit() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		// Platform.startup may run only once per JVM, hence BeforeAll; the latch blocks until the
		// toolkit has started, so later runLater calls find it running.
		Platform.startup(started::countDown);
		started.await();
	}

	private static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// Waits at most ten seconds; a timeout or an exception thrown inside call surfaces from
		// get and fails the test.
		return task.get(10, TimeUnit.SECONDS);
	}

	@BeforeEach
	void removeNotes() {
		NOTES.delete();
	}

	private void start() throws Exception {
		stage = fx(() -> {
			Stage s = new Stage();
			new Notes().start(s);
			return s;
		});
	}

	private String text(String id) throws Exception {
		return fx(() -> {
			Object node = stage.getScene().lookup("#" + id);
			// Labels and buttons are read as Labeled, text fields and areas as TextInputControl;
			// any other node fails the cast.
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

	private static void save(Object saved) throws Exception {
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(NOTES))) {
			oos.writeObject(saved);
		}
	}

	private static File[] kept() {
		// Matches files named like the notes file plus a dot and a suffix, which is where an
		// unreadable notes file is expected to be kept.
		return new File(".").listFiles((dir, name) -> name.startsWith(DEFAULT_FILE_NAME + "."));
	}

	@Test
	void startShowsLoginSceneAndSavedNotes() throws Exception {
		List<Record> saved = new ArrayList<>();
		saved.add(new Record("anna", new Date(), "сохранённая запись"));
		save(saved);
		start();
		assertEquals(TITLE, stage.getTitle());
		assertTrue(fx(() -> stage.isShowing() && stage.getScene().lookup("#login") != null));
		login("anna");
		assertTrue(text("list").startsWith("anna"));
		assertTrue(text("list").contains("сохранённая запись"));

		// Not a serialized stream: the list must load empty, the error file must begin with
		// "Error: ", and the original content must survive in a kept copy.
		Files.writeString(NOTES.toPath(), "not a stream");
		start();
		login("anna");
		assertEquals("", text("list"));
		assertTrue(Files.readString(Path.of(ERROR_FILE_NAME)).startsWith("Error: "));
		File[] kept = kept();
		assertEquals("not a stream", Files.readString(kept[0].toPath()));
		kept[0].delete();

		// A valid stream that holds a String instead of a list; start alone is expected to leave
		// an empty notes file.
		save("not a list");
		start();
		assertEquals(0, NOTES.length());
		for (File other : kept()) {
			other.delete();
		}
	}

	@Test
	void loginRules() throws Exception {
		start();
		// A three-letter name and one character over the limit are both refused; exactly
		// MAX_LOGIN_LENGTH is accepted next.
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

	@Test
	void saveRules() throws Exception {
		start();
		login("anna");
		assertFalse(fx(() -> ((TextInputControl) stage.getScene().lookup("#list")).isEditable()));
		for (String note : new String[] {"первая", "вторая"}) {
			type("record", note);
			press("save");
			assertEquals("", text("record"));
		}
		String saved = text("list");
		// Each record reads user, then date and time as dd.MM.yyyy HH:mm:ss in parentheses, a
		// colon, the text and a newline, in save order.
		assertTrue(saved.matches("anna \\(\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\): первая\nanna .*: вторая\n"), saved);

		// An empty note and one over MAX_RECORD_LENGTH each give their own message and leave the
		// list unchanged; exactly the limit is accepted afterwards.
		String[][] refused = {{"", EMPTY_RECORD}, {"x".repeat(MAX_RECORD_LENGTH + 1), LONGER_RECORD}};
		for (String[] note : refused) {
			type("record", note[0]);
			press("save");
			assertEquals(note[1], text("noteError"));
			assertEquals(saved, text("list"));
		}
		type("record", "x".repeat(MAX_RECORD_LENGTH));
		press("save");
		assertEquals("", text("noteError"));
		assertTrue(text("list").endsWith("x".repeat(MAX_RECORD_LENGTH) + "\n"));
	}

	@Test
	void clearEmptiesInputAndSavesNothing() throws Exception {
		start();
		login("anna");
		type("record", "черновик");
		press("clear");
		assertEquals("", text("record"));
		assertEquals("", text("list"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void exitWritesEveryNote() throws Exception {
		start();
		login("anna");
		for (String note : new String[] {"первая", "вторая"}) {
			type("record", note);
			press("save");
		}
		// The FX thread is captured before exit, while fx can still run tasks on it.
		Thread fxThread = fx(Thread::currentThread);
		press("exit");
		// Read right after press returns, so the notes must already be written by the exit action
		// itself.
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(NOTES))) {
			List<?> records = (List<?>) ois.readObject();
			assertEquals(2, records.size());
			assertTrue(records.get(1).toString().endsWith(": вторая\n"));
		}
		fxThread.join(10000);
		assertFalse(fxThread.isAlive());
	}
}
