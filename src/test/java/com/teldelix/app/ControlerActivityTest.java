package com.teldelix.app;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;

/**
 * Start-up check: the home form sits in the content frame, and its intro needs a count sent by the
 * server, so any number of digits matches.
 */
public class ControlerActivityTest extends AppTestCase {

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void startShowsTheHomeSearchForm() {
		startHome();
		assertTrue(screen() instanceof SearchFormFragment);
		// the session values come from the server: its count of habiter programmes
		assertTrue(text(R.id.form_txt_intro).matches("Une sélection de \\d+ programmes immobiliers neufs."));
	}
}
