/*
 * Tracks the minutes each player spends on court during a basketball game so that court time can
 * be shared evenly. onCreate reads starter and bench names from the launching intent and builds
 * Player objects with a target of 200 divided by the roster size. It then inflates one row per
 * player. Tapping one lineup row and one bench row opens a substitution dialog that swaps the two
 * players between the arrays and records who gets credit for the current minute. Each press of the
 * minute button credits a minute to the players on court, adjusted by those records, and moves the
 * period clock, using the button's label as the period state. The last minute pass can be undone
 * once from the action bar.
 */
package com.example.democraticbasketballtimemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends ActionBarActivity {
	
	/**
	 * Row views kept in the same order as lineup and bench, so index i always displays lineup[i]
	 * or bench[i]; a substitution moves Player objects between the arrays, never the rows.
	 */
	private List<RelativeLayout> lineupRowElements;
	private List<RelativeLayout> benchRowElements;
	/**
	 * Always five slots; each lineup row's view id equals its index here.
	 */
	private Player[] lineup;  	
	private Player[] bench;
	/**
	 * The highlighted row in each list, or null; when both are set, a substitution dialog opens.
	 */
	private RelativeLayout selectedFromLineup;
	private RelativeLayout selectedFromBench;
	/**
	 * The per-player target in minutes, the same for every player.
	 */
	private int divided_minutes;
	/**
	 * Substitutions recorded during the current minute: excepted players are skipped although on
	 * court, and included players are credited although on the bench. contains compares by
	 * reference, since Player does not override equals.
	 */
	private List<Player> minuteExceptionPlayers;
	private List<Player> minuteInclusionPlayers;
	/**
	 * While true, the undo action is hidden; it starts true and becomes false only after a minute
	 * pass that did not end the game.
	 */
	private boolean disable_undo;
	/**
	 * Kept so that undoMinutePass, which receives no View, can read and reset the label that
	 * encodes the period state.
	 */
	private Button minuteButton;
	/**
	 * Hold the two lists from the last minute pass, and the players it credited, so that
	 * undoMinutePass can reverse exactly that credit even after later substitutions.
	 */
	private List<Player> minuteExceptionPlayersUndo;
	private List<Player> minuteInclusionPlayersUndo;
	private List<Player> minuteCreditedPlayersUndo;
	
	private int period_number; // = 1 is 1st period, = 4 is 4th period
	/**
	 * Minutes left on the period clock, counted down from 10 by each pass.
	 */
	private int period_minutes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lineupRowElements = new ArrayList<RelativeLayout>();
		benchRowElements = new ArrayList<RelativeLayout>();
		selectedFromLineup = null;
		selectedFromBench = null;
		minuteExceptionPlayers = new ArrayList<Player>();
		minuteInclusionPlayers = new ArrayList<Player>();
		disable_undo = true;
		minuteExceptionPlayersUndo = new ArrayList<Player>();
		minuteInclusionPlayersUndo = new ArrayList<Player>();
		minuteCreditedPlayersUndo = new ArrayList<Player>();
		period_number = 1;
		period_minutes = 10;
		setContentView(R.layout.activity_game);
		
		// Keeps the screen on for as long as this view is shown.
		RelativeLayout windowRelativeLayout = (RelativeLayout) findViewById(R.id.indicator);
		windowRelativeLayout.setKeepScreenOn(true);
		windowRelativeLayout.setBackgroundColor(Color.LTGRAY);	
		
		RelativeLayout lineupIndicatorRelativeLayout = (RelativeLayout) findViewById(R.id.lineup_indicator);
		lineupIndicatorRelativeLayout.setBackgroundColor(Color.GREEN);
		
		RelativeLayout benchIndicatorRelativeLayout = (RelativeLayout) findViewById(R.id.bench_indicator);
		benchIndicatorRelativeLayout.setBackgroundColor(Color.RED);

		TextView periodDescriptor = (TextView) findViewById(R.id.period_number);
		periodDescriptor.setText(period_number+"η");
		minuteButton = (Button) findViewById(R.id.button1);
		Bundle extras = getIntent().getExtras();
		String[] lineup_names = extras.getStringArray("starterPlayers");
		String[] bench_names = extras.getStringArray("benchPlayers");
		// Four periods of 10 minutes with five players on court give 200 player-minutes, split
		// with integer division: 5 starters and 7 bench players give 200 / 12 = 16 each, and the
		// remainder of 8 is dropped.
		divided_minutes = 200 / (lineup_names.length + bench_names.length);
		
		// Fixed at five, so starterPlayers must hold at least five names; any extra names are
		// ignored here but still counted in divided_minutes.
		lineup = new Player[5];		
		for (int i=0; i < lineup.length; i++){
			lineup[i] = new Player(lineup_names[i], divided_minutes);
		}
		
		bench = new Player[bench_names.length];
		for (int i=0; i<bench.length; i++){
			bench[i] = new Player(bench_names[i], divided_minutes);
		}
		
		createPlayerLists();
	}
	
	/**
	 * Inflates one row per player, whose children 0 to 3 are the name, a progress bar, minutes
	 * played and minutes left. Lineup rows get ids 0 to 4 and bench rows get ids from 5 up, so id
	 * - 5 indexes bench; the click handlers, the dialog and performChange all rely on this.
	 */
	private void createPlayerLists() {
		LinearLayout playerList = (LinearLayout) findViewById(R.id.lineup);
		for (int i=0; i<lineup.length; i++){
			
			lineupRowElements.add((RelativeLayout) getLayoutInflater().inflate(R.layout.game_player_list, playerList, false));
			lineupRowElements.get(i).setId(i);
			// Tapping the highlighted row again deselects it; tapping another row moves the
			// highlight, and if a bench row is already selected the dialog opens.
			lineupRowElements.get(i).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (selectedFromLineup == v){
						v.setBackgroundColor(Color.WHITE);
						selectedFromLineup = null;
					} else {
						if (selectedFromLineup != null) selectedFromLineup.setBackgroundColor(Color.WHITE);
						v.setBackgroundColor(Color.CYAN);
						selectedFromLineup = (RelativeLayout) v;
						
						if (selectedFromBench != null){
							changePlayerDialog();
						}
						
					}					
				}
			});
			// set name
			((TextView) lineupRowElements.get(i).getChildAt(0)).setText(lineup[i].getName());
			
			// set game minutes to progressBar
			((ProgressBar) lineupRowElements.get(i).getChildAt(1)).setMax(lineup[i].getGame_minutes());
			
			// set minutes played
			((TextView) lineupRowElements.get(i).getChildAt(2)).setText(String.valueOf(lineup[i].getMinutes_played()));			
			
			// set minutes left
			((TextView) lineupRowElements.get(i).getChildAt(3)).setText(String.valueOf(lineup[i].getGame_minutes()));
			playerList.addView(lineupRowElements.get(i));
			// Dividers go only between rows, so n rows get n - 1 dividers.
			if (i < lineup.length-1){
				TextView divider = (TextView) getLayoutInflater().inflate(R.layout.list_divider, playerList, false);
				playerList.addView(divider);
			}
		}
		
		playerList = (LinearLayout) findViewById(R.id.bench);
		for (int i=0; i < bench.length; i++){
			benchRowElements.add((RelativeLayout) getLayoutInflater().inflate(R.layout.game_player_list, playerList, false));
			benchRowElements.get(i).setId(i+5);
			// Mirrors the lineup handler with the two roles reversed.
			benchRowElements.get(i).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (selectedFromBench == v){
						v.setBackgroundColor(Color.WHITE);
						selectedFromBench = null;
					} else {						
						if (selectedFromBench != null) selectedFromBench.setBackgroundColor(Color.WHITE);
						v.setBackgroundColor(Color.CYAN);
						selectedFromBench = (RelativeLayout) v;
						
						if (selectedFromLineup != null){
							changePlayerDialog();
						}
					}					
				}
			});
			// set name
			((TextView) benchRowElements.get(i).getChildAt(0)).setText(bench[i].getName());
			
			// set game minutes to progressBar
			((ProgressBar) benchRowElements.get(i).getChildAt(1)).setMax(bench[i].getGame_minutes());
			
			// set minutes played
			((TextView) benchRowElements.get(i).getChildAt(2)).setText(String.valueOf(bench[i].getMinutes_played()));			
			
			// set minutes left
			((TextView) benchRowElements.get(i).getChildAt(3)).setText(String.valueOf(bench[i].getGame_minutes()));
			playerList.addView(benchRowElements.get(i));
			if (i < bench.length-1){
				TextView divider = (TextView) getLayoutInflater().inflate(R.layout.list_divider, playerList, false);
				playerList.addView(divider);
			}
		}
	}
	
	/**
	 * Asks what the scoreboard's seconds read, which decides who is credited with the current
	 * minute. With under 30 seconds, the outgoing lineup player goes on the inclusion list and the
	 * incoming bench player on the exception list, so after the swap the leaver still gets this
	 * minute and the newcomer does not. With 30 or more, nothing is recorded, so the new lineup
	 * player gets the minute. Cancel only clears the highlights.
	 */
	private void changePlayerDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
     	alertDialog.setTitle("Αλλαγή Παίχτη");
     	alertDialog.setMessage("Πόσα δευτερόλεπτα γράφει ο πίνακας;");
     
     	alertDialog.setPositiveButton("Κάτω από\n30", new DialogInterface.OnClickListener() {
         	public void onClick(DialogInterface dialog, int which) {
         		// Recorded before performChange, while the arrays still hold the players from
         		// before the swap.
         		minuteInclusionPlayers.add(lineup[selectedFromLineup.getId()]);
         		minuteExceptionPlayers.add(bench[selectedFromBench.getId() - 5]);
         		performChange();
         		clearSelections();
         	}
     	});
     
     	alertDialog.setNegativeButton("Πάνω από\nή 30", new DialogInterface.OnClickListener() {
         	public void onClick(DialogInterface dialog, int which) {
         		performChange();
         		clearSelections();
         	}
     	});
     	
     	alertDialog.setNeutralButton("Άκυρο", new DialogInterface.OnClickListener(){
     		public void onClick(DialogInterface dialog, int which){
     			clearSelections();
     		}
     	});
     
     	// Showing Alert Message
     	alertDialog.show();
	}
	
	/**
	 * Both selections must be non-null; this is only called from the dialog buttons, and the
	 * dialog opens only when both are set.
	 */
	protected void clearSelections() {
		selectedFromBench.setBackgroundColor(Color.WHITE);
		selectedFromLineup.setBackgroundColor(Color.WHITE);
		selectedFromBench = null;
		selectedFromLineup = null;
	}

	/**
	 * Swaps the two Player objects at the selected rows' indexes, then refreshes both rows from
	 * their new occupants. Minutes left is the target minus minutes played, and it goes negative
	 * once a player passes the target.
	 */
	private void performChange(){
		Player tempPlayer = lineup[selectedFromLineup.getId()];
		lineup[selectedFromLineup.getId()] = bench[selectedFromBench.getId() - 5];
		bench[selectedFromBench.getId() - 5] = tempPlayer;
		
		// updating from lineup
		((TextView) selectedFromLineup.getChildAt(0)).setText(lineup[selectedFromLineup.getId()].getName());
		((ProgressBar) selectedFromLineup.getChildAt(1)).setProgress(lineup[selectedFromLineup.getId()].getMinutes_played());
		((TextView) selectedFromLineup.getChildAt(2)).setText(String.valueOf(lineup[selectedFromLineup.getId()].getMinutes_played()));
		((TextView) selectedFromLineup.getChildAt(3)).setText(String.valueOf(lineup[selectedFromLineup.getId()].getGame_minutes() - lineup[selectedFromLineup.getId()].getMinutes_played()));
		
		// updating from bench
		((TextView) selectedFromBench.getChildAt(0)).setText(bench[selectedFromBench.getId() - 5].getName());
		((ProgressBar) selectedFromBench.getChildAt(1)).setProgress(bench[selectedFromBench.getId() - 5].getMinutes_played());
		((TextView) selectedFromBench.getChildAt(2)).setText(String.valueOf(bench[selectedFromBench.getId() - 5].getMinutes_played()));
		((TextView) selectedFromBench.getChildAt(3)).setText(String.valueOf(bench[selectedFromBench.getId() - 5].getGame_minutes() - bench[selectedFromBench.getId() - 5].getMinutes_played()));		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.game, menu);
		// Runs again after each supportInvalidateOptionsMenu call, so the undo item follows
		// disable_undo.
		if (disable_undo){
			menu.findItem(R.id.action_undo).setVisible(false);
		} else {
			menu.findItem(R.id.action_undo).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:     //Home icon from action bar
				exitByBackKey();
				return true;
			case R.id.action_undo:
				undoMinutePass();
				return true;	
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
	    // Back asks for confirmation before finishing, because the game's counts live only in this
	    // activity's fields.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {	    	
	    	exitByBackKey();
	        return true;
	    }
	 
	    return super.onKeyDown(keyCode, event);
	}
	
	protected void exitByBackKey() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Έξοδος από Αγώνα");
        alertDialog.setMessage("Είστε σίγουροι; Τα τρέχοντα δεδομένα θα χαθούν!");
        
        alertDialog.setPositiveButton("ΝΑΙ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
        
        // Declining just closes the dialog.
        alertDialog.setNegativeButton("ΟΧΙ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });         
        alertDialog.show();		
	}
	
	/**
	 * Handles one minute passing. The button label carries the period state: the normal label
	 * counts down, the end-of-period label starts the next period, and the end-of-game label
	 * finishes the game. In periods 1 to 3, nine presses take period_minutes from 10 to 1 and
	 * change the label, and the tenth press starts the next period at 10. Every press, that one
	 * included, credits a minute, so each period credits ten.
	 */
	public void OnMinutePassedButtonClicked(View view){
		if (!((Button) view).getText().equals("Λήξη Περιόδου")){
			// The leading zero fits because the value here is at most 9.
			period_minutes--;
			((TextView) findViewById(R.id.minutes)).setText("0"+String.valueOf(period_minutes)+":00");
			// In period 4 the label becomes end-of-game instead, so that period's tenth press goes
			// through the first branch rather than the period change.
			if (period_minutes == 1){
				if (period_number == 4){
					((Button) view).setText("Λήξη Αγώνα");
				} else {
					((Button) view).setText("Λήξη Περιόδου");
				}
			} else if (((Button) view).getText().equals("Λήξη Αγώνα")){
				// Reached by the fourth period's tenth press, which brings period_minutes to 0 and
				// shows 00:00; the button then stays disabled.
				view.setClickable(false);
				view.setBackgroundColor(Color.DKGRAY);
				((Button) view).setText("Τέλος");
			}
		} else {
			// The end-of-period press advances the period and restarts the clock at 10 with the
			// normal label.
			period_number++;
			TextView periodDescriptor = (TextView) findViewById(R.id.period_number);
			periodDescriptor.setText(period_number+"η");
			period_minutes = 10;
			((TextView) findViewById(R.id.minutes)).setText(String.valueOf(period_minutes)+":00");
			((Button) view).setText(R.string.passed_minute);
		}
		// Only the credits from this pass are kept for undo.
		minuteCreditedPlayersUndo.clear();
		for (int i=0; i < lineup.length;i++){
			// Players on court are credited unless a substitution during this minute excepted
			// them.
			if (!minuteExceptionPlayers.contains(lineup[i])){
				lineup[i].setMinutes_played(lineup[i].getMinutes_played() + 1);
				minuteCreditedPlayersUndo.add(lineup[i]);
				((ProgressBar) lineupRowElements.get(i).getChildAt(1)).setProgress(lineup[i].getMinutes_played());
				((TextView) lineupRowElements.get(i).getChildAt(2)).setText(String.valueOf(lineup[i].getMinutes_played()));
				((TextView) lineupRowElements.get(i).getChildAt(3)).setText(String.valueOf(lineup[i].getGame_minutes() - lineup[i].getMinutes_played()));
			}
		}
		
		for (int i=0; i < bench.length; i++){
			// Bench players are credited only if a substitution during this minute included them.
			if (minuteInclusionPlayers.contains(bench[i])){
				bench[i].setMinutes_played(bench[i].getMinutes_played() + 1);
				minuteCreditedPlayersUndo.add(bench[i]);
				((ProgressBar) benchRowElements.get(i).getChildAt(1)).setProgress(bench[i].getMinutes_played());
				((TextView) benchRowElements.get(i).getChildAt(2)).setText(String.valueOf(bench[i].getMinutes_played()));
				((TextView) benchRowElements.get(i).getChildAt(3)).setText(String.valueOf(bench[i].getGame_minutes() - bench[i].getMinutes_played()));
			}
		}
		
		// Saved for undo before the lists are cleared for the next minute. Only this pass is kept.
		minuteInclusionPlayersUndo.clear();
		minuteExceptionPlayersUndo.clear();
		minuteInclusionPlayersUndo.addAll(minuteInclusionPlayers);
		minuteExceptionPlayersUndo.addAll(minuteExceptionPlayers);
		minuteInclusionPlayers.clear();
		minuteExceptionPlayers.clear();
		
		// Undo is hidden after the press that ended the game and shown after any other press.
		if (((Button) view).getText().equals("Τέλος")){
			disable_undo = true;
			supportInvalidateOptionsMenu();
		} else {
			disable_undo = false;
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Reverses the last minute pass once. If the label shows end-of-period or end-of-game, the
	 * pass being undone moved the clock from 2 to 1, so the clock goes back to 2 with the normal
	 * label. Otherwise the clock goes up by one. A value of 11 means the undone pass was an
	 * end-of-period press that had reset the clock to 10, so the period number goes back and the
	 * end-of-period label returns.
	 */
	private void undoMinutePass(){
		if (minuteButton.getText().equals("Λήξη Περιόδου") || minuteButton.getText().equals("Λήξη Αγώνα")){
			minuteButton.setText(R.string.passed_minute);
			period_minutes = 2;
			((TextView) findViewById(R.id.minutes)).setText("0"+String.valueOf(period_minutes)+":00");
		} else {
			period_minutes++;
			// Ten has two digits, so there is no leading zero.
			if (period_minutes == 10){
				((TextView) findViewById(R.id.minutes)).setText(String.valueOf(period_minutes)+":00");
			} else if (period_minutes == 11) {
				// period_minutes stays at 11, but the next press takes the end-of-period branch,
				// which sets it to 10 without reading it.
				period_number-=1;
				TextView periodDescriptor = (TextView) findViewById(R.id.period_number);
				periodDescriptor.setText(period_number+"η");

				((TextView) findViewById(R.id.minutes)).setText("01:00");
				minuteButton.setText("Λήξη Περιόδου");
			}else {
				((TextView) findViewById(R.id.minutes)).setText("0"+String.valueOf(period_minutes)+":00");
			}
		}
		
		// Takes the minute back from the players the pass credited, wherever they sit now.
		for (int i=0; i < lineup.length;i++){
			if (minuteCreditedPlayersUndo.contains(lineup[i])){
				lineup[i].setMinutes_played(lineup[i].getMinutes_played() - 1);
				((ProgressBar) lineupRowElements.get(i).getChildAt(1)).setProgress(lineup[i].getMinutes_played());
				((TextView) lineupRowElements.get(i).getChildAt(2)).setText(String.valueOf(lineup[i].getMinutes_played()));
				((TextView) lineupRowElements.get(i).getChildAt(3)).setText(String.valueOf(lineup[i].getGame_minutes() - lineup[i].getMinutes_played()));
			}
		}
		
		for (int i=0; i < bench.length; i++){
			if (minuteCreditedPlayersUndo.contains(bench[i])){
				bench[i].setMinutes_played(bench[i].getMinutes_played() - 1);
				((ProgressBar) benchRowElements.get(i).getChildAt(1)).setProgress(bench[i].getMinutes_played());
				((TextView) benchRowElements.get(i).getChildAt(2)).setText(String.valueOf(bench[i].getMinutes_played()));
				((TextView) benchRowElements.get(i).getChildAt(3)).setText(String.valueOf(bench[i].getGame_minutes() - bench[i].getMinutes_played()));
			}
		}
		
		// The undone minute runs again, so the substitution choices it used apply to the next pass.
		minuteInclusionPlayers.addAll(minuteInclusionPlayersUndo);
		minuteExceptionPlayers.addAll(minuteExceptionPlayersUndo);
		// Undo has a single level: the saved state is dropped and the action is hidden until the
		// next pass.
		minuteInclusionPlayersUndo.clear();
		minuteExceptionPlayersUndo.clear();
		minuteCreditedPlayersUndo.clear();
		disable_undo = true;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Holds a player's name, target minutes and minutes credited so far; minutes_played is changed
	 * only by the minute pass and its undo.
	 */
	private class Player{
		
		public Player(String name, int game_minutes) {
			this.name = name;
			this.game_minutes = game_minutes;
			this.minutes_played = 0;
		}

		String name;
		int game_minutes;
		int minutes_played;

		public int getGame_minutes() {
			return game_minutes;
		}

		public void setGame_minutes(int game_minutes) {
			this.game_minutes = game_minutes;
		}

		public int getMinutes_played() {
			return minutes_played;
		}

		public void setMinutes_played(int minutes_played) {
			this.minutes_played = minutes_played;
		}

		public String getName() {
			return name;
		}
		
	}
}
