/*
 * Handles the login form: the button action checks the typed text against the Notes rules, then
 * stores it as the user and switches to the note form, or shows an invalid-login message.
 */
package ru.talvelor.fxml.notes;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class FXMLLoginController implements Initializable {
	private Notes demo;

	@FXML
	private TextField login;

	@FXML
	private Label loginError;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Keeps any Notes reference already set; otherwise takes the one from Notes.getInstance().
		if (demo == null) {
			demo = Notes.getInstance();
		}
	}

	@FXML
	private void handleButtonLogin(ActionEvent event) {
		String text = login.getText();

		if (demo.checkRules(text)) {
			loginError.setText(IDemo.OK);
			demo.setUser(text);
			demo.setScene(IDemo.NOTE_FORM);
		} else {
			loginError.setText(IDemo.INVALID_LOGIN);
		}
	}
}
