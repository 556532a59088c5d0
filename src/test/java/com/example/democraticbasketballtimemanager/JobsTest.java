/*
 * Robolectric tests that drive the roster and game screens through clicks, menu items, the back
 * key and dialog buttons, then read back view text, background colors and dialog titles. Every
 * test first calls launch or startGame, which fill the shared roster, main and game fields. The
 * game field is set only after the roster activity has been paused and the intent it started has
 * been built. On the roster, check box i is the i-th player and view i + 100 is that player's
 * starter button. Game rows count from 0 across lineup and bench. Helpers that touch the game idle
 * the main looper so that posted work has run before asserts read the views.
 */
package com.example.democraticbasketballtimemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of both screens, driven as a user would, from the launcher intent on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Controller of the launcher activity, kept so tests can pause and resume it around the game
	 * screen.
	 */
	private ActivityController<? extends Activity> roster;
	private Activity main;
	/**
	 * Set only by startGame, so it stays null in tests that call launch alone.
	 */
	private Activity game;

	/** Builds the activity that an intent names, as the system would. */
	private ActivityController<? extends Activity> open(Intent intent) throws Exception {
		// Loads the class named by the intent's component and runs setup, which takes the activity
		// through create, start and resume.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	private void launch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The package's launcher intent, not a fixed class, decides which activity is the roster.
		roster = open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
		main = roster.get();
	}

	/** Ticks the first {@code ticked} sorted players, making the first {@code starters} of them starters. */
	private void pick(int starters, int ticked) {
		// Clicking check box i ticks player i and shows button i + 100 in its red bench state;
		// clicking that button turns it green, so pick(1, 2) leaves player 0 a starter and player
		// 1 on the bench.
		for (int i = 0; i < ticked; i++) {
			main.findViewById(i).performClick();
			if (i < starters) main.findViewById(i + 100).performClick();
		}
	}

	private void play() {
		shadowOf(main).clickMenuItem(R.id.action_play);
	}

	/** Starts a game with 5 starters and the given number of bench players. */
	private void startGame(int benchPlayers) throws Exception {
		launch();
		pick(5, 5 + benchPlayers);
		play();
		// Pausing the roster first mirrors the system handing over to the next activity; leaveGame
		// later resumes it.
		roster.pause();
		// getNextStartedActivity removes the intent from Robolectric's queue, so it can be read
		// only once per start.
		game = open(shadowOf(main).getNextStartedActivity()).get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** A game row's name, minutes played and minutes left, with the bar's progress and max. */
	private String row(int id) {
		ViewGroup row = (ViewGroup) game.findViewById(id);
		ProgressBar bar = (ProgressBar) row.getChildAt(1);
		// Child 0's first line is the number, such as -00-, and children 2 and 3 are minutes
		// played and left, so a fresh row with one bench player reads -00- 0/33 0/33.
		return ((TextView) row.getChildAt(0)).getText().toString().split("\n")[0] + " "
				+ ((TextView) row.getChildAt(2)).getText() + "/" + ((TextView) row.getChildAt(3)).getText()
				+ " " + bar.getProgress() + "/" + bar.getMax();
	}

	private void idle() {
		// Runs everything queued on the main looper, such as dialog button handlers, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int times) {
		// Each click credits one minute of game clock, and ten make a period, as periodAndGameEnd
		// traces.
		for (int i = 0; i < times; i++) game.findViewById(R.id.button1).performClick();
		idle();
	}

	private void undo() {
		shadowOf(game).clickMenuItem(R.id.action_undo);
		idle();
	}

	private boolean undoShown() {
		return shadowOf(game).getOptionsMenu().findItem(R.id.action_undo).isVisible();
	}

	private AlertDialog dialog() {
		// Latest dialog shown in this test, or null when none has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	@Test
	public void openRoster() throws Exception {
		launch();
		ViewGroup list = (ViewGroup) main.findViewById(R.id.playerList);
		// The last of the 39 children is a ViewGroup rather than a player check box.
		assertEquals(39, list.getChildCount());
		// Ids follow string order of the numbers, so -1- (id 1) comes before -10- (id 2).
		assertEquals("-00-\nΠαίκτης 1.", ((CheckBox) main.findViewById(0)).getText().toString());
		assertEquals("-1-\nΠαίκτης 19.", ((CheckBox) main.findViewById(1)).getText().toString());
		assertEquals("-10-\nΠαίκτης 6.", ((CheckBox) main.findViewById(2)).getText().toString());
		// A starter button stays invisible until its player is ticked.
		assertEquals(View.INVISIBLE, main.findViewById(100).getVisibility());
		assertTrue(list.getChildAt(list.getChildCount() - 1) instanceof ViewGroup);
		assertEquals("0", text(main, R.id.startersNum));
		assertEquals("0", text(main, R.id.selectedNum));
		assertEquals(Color.LTGRAY, color(main.findViewById(R.id.indicator)));

		pick(1, 2);
		// A pause and resume clears every tick and count and rebuilds the list to the same 39
		// children, not twice as many.
		roster.pause().resume();
		assertEquals("0", text(main, R.id.startersNum));
		assertEquals("0", text(main, R.id.selectedNum));
		assertFalse(((CheckBox) main.findViewById(0)).isChecked());
		assertEquals(39, list.getChildCount());
	}

	@Test
	public void pickPlayers() throws Exception {
		launch();
		pick(1, 2);
		TextView button = (TextView) main.findViewById(101);
		assertEquals(View.VISIBLE, button.getVisibility());
		// Player 1 is ticked but its button was never clicked, so it shows the red bench state,
		// while selectedNum counts both ticks.
		assertEquals(Color.RED, color(button));
		assertEquals(main.getString(R.string.bench), button.getText().toString());
		assertEquals("2", text(main, R.id.selectedNum));

		// Unticking player 0 hides its button and also drops it from the starters count, though it
		// was a starter.
		main.findViewById(0).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(100).getVisibility());
		assertEquals("1", text(main, R.id.selectedNum));
		assertEquals("0", text(main, R.id.startersNum));
	}

	@Test
	public void chooseStartingFive() throws Exception {
		launch();
		pick(1, 1);
		TextView button = (TextView) main.findViewById(100);
		assertEquals(Color.GREEN, color(button));
		assertEquals("Πεντάδα", button.getText().toString());
		assertEquals("1", text(main, R.id.startersNum));

		// The button toggles, so a second click puts the player back on the bench and lowers
		// startersNum.
		button.performClick();
		assertEquals(Color.RED, color(button));
		assertEquals(main.getString(R.string.bench), button.getText().toString());
		assertEquals("0", text(main, R.id.startersNum));
	}

	@Test
	public void startGame() throws Exception {
		launch();
		pick(5, 12);
		play();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		// Players travel as label arrays in list order; with 12 ticked the first bench label is id
		// 5, -13-.
		String[] starters = next.getStringArrayExtra("starterPlayers");
		assertEquals(5, starters.length);
		assertEquals("-00-\nΠαίκτης 1.", starters[0]);
		assertEquals(7, next.getStringArrayExtra("benchPlayers").length);
		assertEquals("-13-\nΠαίκτης 14.", next.getStringArrayExtra("benchPlayers")[0]);
	}

	@Test
	public void playRefusesAWrongSelection() throws Exception {
		launch();
		// 4 starters among 13 ticked breaks both rules, giving the combined message.
		pick(4, 13);
		play();
		assertEquals("5 Βασικούς και λιγότερους από 12 Αρχιγιούτσο!!", ShadowToast.getTextOfLatestToast());

		// Unticking player 12 leaves 12 ticked, which passes the count rule, so only the starters
		// message remains.
		main.findViewById(12).performClick();
		play();
		assertEquals("5 Βασικούς Γιούτσο!!", ShadowToast.getTextOfLatestToast());

		// Player 4 is still ticked, so clicking 104 makes the fifth starter; reticking 12 brings
		// 13 back and only the count message shows.
		main.findViewById(104).performClick();
		main.findViewById(12).performClick();
		play();
		assertEquals("Λιγότερους από 12 Γιούτσο!!", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void openGame() throws Exception {
		startGame(3);
		assertEquals(9, ((ViewGroup) game.findViewById(R.id.lineup)).getChildCount());
		assertEquals(5, ((ViewGroup) game.findViewById(R.id.bench)).getChildCount());
		// With 8 players the share is 25, which fits 5 places × 40 minutes / 8; played starts at
		// 0, left at the share, and the bar's max is the share.
		assertEquals("-00- 0/25 0/25", row(0));
		assertEquals("-13- 0/25 0/25", row(5));
		assertEquals("1η", text(game, R.id.period_number));
		assertEquals("10:00", text(game, R.id.minutes));
		assertEquals(Color.GREEN, color(game.findViewById(R.id.lineup_indicator)));
		assertEquals(Color.RED, color(game.findViewById(R.id.bench_indicator)));
		assertEquals(Color.LTGRAY, color(game.findViewById(R.id.indicator)));
		assertTrue(game.findViewById(R.id.indicator).getKeepScreenOn());
		assertFalse(undoShown());
	}

	@Test
	public void creditMinute() throws Exception {
		startGame(1);
		tap(1);
		assertEquals("09:00", text(game, R.id.minutes));
		// One tap takes a minute off the clock and adds it to each of the five on court (left 33 -
		// 1 = 32), leaving the bench row at 0/33; 33 fits 200 / 6 truncated.
		assertEquals("-00- 1/32 1/33", row(0));
		assertEquals("-12- 1/32 1/33", row(4));
		assertEquals("-13- 0/33 0/33", row(5));
	}

	@Test
	public void periodAndGameEnd() throws Exception {
		startGame(1);
		// Nine taps from 10:00 reach 01:00, where the button offers to end the period instead of
		// passing a minute.
		tap(9);
		assertEquals("01:00", text(game, R.id.minutes));
		assertEquals("Λήξη Περιόδου", text(game, R.id.button1));
		undo();
		assertEquals("02:00", text(game, R.id.minutes));
		assertEquals(game.getString(R.string.passed_minute), text(game, R.id.button1));

		// The first tap goes to 01:00 and the second ends period 1 and resets the clock; -00- has
		// then played 10, so left is 33 - 10 = 23.
		tap(2);
		assertEquals("2η", text(game, R.id.period_number));
		assertEquals("10:00", text(game, R.id.minutes));
		assertEquals(game.getString(R.string.passed_minute), text(game, R.id.button1));
		assertEquals("-00- 10/23 10/33", row(0));
		undo();
		assertEquals("1η", text(game, R.id.period_number));
		assertEquals("01:00", text(game, R.id.minutes));
		assertEquals("Λήξη Περιόδου", text(game, R.id.button1));
		// Undoing a period end returns to period 1 at 01:00 and takes that minute back, 10 to 9.
		assertEquals("-00- 9/24 9/33", row(0));

		// 30 taps from period 1 at 01:00: 1 ends period 1, 10 end period 2, 10 end period 3 and 9
		// reach 01:00 in period 4, where the label becomes game end.
		tap(30);
		assertEquals("4η", text(game, R.id.period_number));
		assertEquals("Λήξη Αγώνα", text(game, R.id.button1));
		undo();
		assertEquals("02:00", text(game, R.id.minutes));
		assertEquals(game.getString(R.string.passed_minute), text(game, R.id.button1));

		tap(2);
		assertEquals("00:00", text(game, R.id.minutes));
		assertEquals("Τέλος", text(game, R.id.button1));
		assertFalse(game.findViewById(R.id.button1).isClickable());
		assertEquals(Color.DKGRAY, color(game.findViewById(R.id.button1)));
		// -00- played all 40 minutes, so left goes negative, 33 - 40 = -7, while the bar stops at
		// its max of 33.
		assertEquals("-00- 40/-7 33/33", row(0));
		// Undo is hidden once the game is over.
		assertFalse(undoShown());
	}

	@Test
	public void substitute() throws Exception {
		startGame(1);
		// Selecting a lineup row and then a bench row opens the substitution dialog.
		game.findViewById(0).performClick();
		game.findViewById(5).performClick();
		assertEquals("Αλλαγή Παίχτη", shadowOf(dialog()).getTitle().toString());
		// The positive answer swaps the rows at once and clears row 0's selection highlight to
		// white.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("-13- 0/33 0/33", row(0));
		assertEquals("-00- 0/33 0/33", row(5));
		assertEquals(Color.WHITE, color(game.findViewById(0)));
		tap(1);
		assertEquals("-13- 0/33 0/33", row(0));
		// After a positive answer the next tapped minute still goes to the outgoing -00-, now in
		// row 5, not to the incoming -13-.
		assertEquals("-00- 1/32 1/33", row(5));
	}

	@Test
	public void substitutionDialogAnswers() throws Exception {
		startGame(1);
		game.findViewById(0).performClick();
		// A second click on the same row deselects it, so the bench click alone opens no dialog.
		game.findViewById(0).performClick();
		game.findViewById(5).performClick();
		assertNull(dialog());
		game.findViewById(0).performClick();
		// Clicking the lineup row after the bench row also opens the dialog; the neutral answer
		// cancels, leaving both rows in place.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("-00- 0/33 0/33", row(0));
		assertEquals("-13- 0/33 0/33", row(5));
		assertEquals(Color.WHITE, color(game.findViewById(5)));

		game.findViewById(5).performClick();
		game.findViewById(0).performClick();
		// The negative answer also swaps, but gives the next tapped minute to the incoming -13-.
		answer(DialogInterface.BUTTON_NEGATIVE);
		tap(1);
		assertEquals("-13- 1/32 1/33", row(0));
		assertEquals("-00- 0/33 0/33", row(5));
	}

	@Test
	public void undoLastMinute() throws Exception {
		startGame(1);
		tap(1);
		assertTrue(undoShown());
		undo();
		assertEquals("10:00", text(game, R.id.minutes));
		assertEquals("-00- 0/33 0/33", row(0));
		assertFalse(undoShown());

		// A substitution after the tap: undo takes the minute from the outgoing player only.
		tap(1);
		game.findViewById(0).performClick();
		game.findViewById(5).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		undo();
		// The swap itself stays after the undo.
		assertEquals("-13- 0/33 0/33", row(0));
		assertEquals("-00- 0/33 0/33", row(5));

		// An undone tap keeps the running minute's substitution choice for the next tap.
		game.findViewById(0).performClick();
		game.findViewById(5).performClick();
		// Swapping back with the positive answer makes the outgoing -13- due the next minute.
		answer(DialogInterface.BUTTON_POSITIVE);
		tap(1);
		undo();
		// The retapped minute still goes to -13-, so it ends at 1/32 and -00- at 0/33.
		tap(1);
		assertEquals("-00- 0/33 0/33", row(0));
		assertEquals("-13- 1/32 1/33", row(5));
	}

	@Test
	public void undoReversesOnlyTheLastOfSeveralMinutes() throws Exception {
		startGame(1);
		game.findViewById(0).performClick();
		game.findViewById(5).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The first tap credits the outgoing -00-, as the positive answer chose; the second
		// credits -13-, now on court, and -12- plays both.
		tap(2);
		undo();
		assertEquals("-13- 0/33 0/33", row(0));
		assertEquals("-12- 1/32 1/33", row(4));
		// Undo removes only the second minute: -13- back to 0, -12- from 2 to 1, and -00- keeps
		// its 1.
		assertEquals("-00- 1/32 1/33", row(5));
	}

	@Test
	public void leaveGame() throws Exception {
		startGame(1);
		// The back key asks before leaving; the negative answer keeps the game running.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Έξοδος από Αγώνα", shadowOf(dialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());

		shadowOf(game).clickMenuItem(android.R.id.home);
		// The up button opens the same confirmation, and the positive answer finishes the game
		// activity.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		// Back on the roster, no player is ticked any more.
		roster.resume();
		assertEquals("0", text(main, R.id.selectedNum));
		assertFalse(((CheckBox) main.findViewById(0)).isChecked());
	}
}
