/*
 * Builds a tick list from the fixed roster so the user can pick the players for a game and mark
 * which of them start, then hands both groups to GameActivity. createUI inflates one row per
 * roster entry, pairs each checkbox with a button through an ID offset, and resets both selection
 * lists and their counters. The two click handlers keep checkedPlayers and starterPlayers in step
 * with the widgets, so starters stay a subset of ticked players. The play menu action checks the
 * counts and launches the game with bench and starter arrays.
 */
package com.example.democraticbasketballtimemanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends ActionBarActivity {

	/**
	 * Checkbox labels; the same text is what goes into the selection lists and the bundle.
	 * createUI sorts it in place as strings, so "-46-..." comes before "-5-..." because '4' sorts
	 * before '5'.
	 */
	static private String[] roster = new String[]{ 
			"-00-\nΠαίκτης 1.","-21-\nΠαίκτης 2.","-8-\nΠαίκτης 3.","-11-\nΠαίκτης 4.","-9-\nΠαίκτης 5.","-10-\nΠαίκτης 6.",
			"-46-\nΠαίκτης 7.","-69-\nΠαίκτης 8.","-7-\nΠαίκτης 9.","-15-\nΠαίκτης 10.","-81-\nΠαίκτης 11.","-12-\nΠαίκτης 12.",
			"-19-\nΠαίκτης 13.","-13-\nΠαίκτης 14.","-5-\nΠαίκτης 15.","-6-\nΠαίκτης 16.","-96-\nΠαίκτης 17.","-34-\nΠαίκτης 18.",
			"-1-\nΠαίκτης 19.","-88-\nΠαίκτης 20."};
	
	private List<String> starterPlayers = new ArrayList<String>();
	/**
	 * Labels of all ticked players, starters included.
	 */
	private List<String> checkedPlayers = new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	
		createUI();
		
	}
	
	private void createUI(){
		
		//Set background light gray on the indicator layout
		findViewById(R.id.indicator).setBackgroundColor(Color.LTGRAY);
		
		Arrays.sort(roster);
				
		// Collect the parent view
		LinearLayout playerList = ((LinearLayout) findViewById(R.id.playerList));
		
		// Views and lists are cleared together so no list entry outlives its widget.
		playerList.removeAllViews();
		starterPlayers.clear();
		checkedPlayers.clear();
		((TextView) findViewById(R.id.startersNum)).setText(String.valueOf(starterPlayers.size()));
		((TextView) findViewById(R.id.selectedNum)).setText(String.valueOf(checkedPlayers.size() ) );
		
		for (int i = 0; i < roster.length; i++){
			
			// Add new Layout from xml
			RelativeLayout row = (RelativeLayout)
					this.getLayoutInflater().inflate(R.layout.player_choice,playerList,false);
						
			// Set CheckBox ID
			row.getChildAt(0).setId(i);
			// Set CheckBox Label
			((CheckBox) row.getChildAt(0)).setText(roster[i]);
			// Set Button ID
			row.getChildAt(1).setId(i+100);
						
			playerList.addView(row);
						
			// Dividers go only between rows: 20 rows get 19 dividers.
			if (i < roster.length-1) {
				
				// Add Dividers between the rows
				TextView divider = (TextView) this.getLayoutInflater()
						.inflate(R.layout.list_divider,playerList, false);
				playerList.addView(divider);
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here clears every selection whenever the screen comes back, for example on
		// return from GameActivity; on first start the list is built twice.
		createUI();
	}
		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    boolean retVal;

	    switch (item.getItemId()) {
	        case R.id.action_play:
	        	playAction();
	            retVal = true;
	            break;
	            
	        default:
	            retVal = super.onOptionsItemSelected(item);
	    }

	    return retVal;
	}
	
	
	private void playAction(){
		// Play needs exactly 5 starters and at most 12 ticked players; for example 5 starters with
		// 13 ticked reaches the third toast.
		if (starterPlayers.size() != 5 && checkedPlayers.size() > 12){
			Toast.makeText(MainActivity.this, "5 Βασικούς και λιγότερους από 12 Αρχιγιούτσο!!", Toast.LENGTH_SHORT).show();
		}
		else if (starterPlayers.size() != 5)	{
			Toast.makeText(MainActivity.this, "5 Βασικούς Γιούτσο!!", Toast.LENGTH_SHORT).show();
		}
		
		else if (checkedPlayers.size() > 12){
			Toast.makeText(MainActivity.this, "Λιγότερους από 12 Γιούτσο!!", Toast.LENGTH_SHORT).show();
		}
		
		else {
			// create an Intent
			Intent intent = new Intent(this, GameActivity.class);
			
			// Create a bundle to pass to game activity
			Bundle bundle = new Bundle();
			
			// Bench is the ticked list minus starters: 12 ticked with 5 starters gives 7 bench
			// names. This changes checkedPlayers itself; the next onResume rebuilds it.
			checkedPlayers.removeAll(starterPlayers);
						
			String[] chkpl = new String[checkedPlayers.size()];
			checkedPlayers.toArray(chkpl);
			
			String[] strpl = new String[starterPlayers.size()];
			starterPlayers.toArray(strpl);
			
			bundle.putStringArray("benchPlayers", chkpl);
			bundle.putStringArray("starterPlayers", strpl);
			
			// Put the bundle to ready the intent
			intent.putExtras(bundle);
			
			// Open Game Activity
			startActivity(intent);		
		}
	}
		
	public void onCheckboxClicked(View v){
		CheckBox checkbox = (CheckBox) v;
		Button button = (Button) findViewById(v.getId()+100);
		if (checkbox.isChecked()){
			
			// The button is shown only for ticked players and always starts as bench, so a starter
			// must first be ticked.
			button.setVisibility(View.VISIBLE);
			button.setBackgroundColor(Color.RED);
			button.setText(R.string.bench);
			checkedPlayers.add(checkbox.getText().toString());
		}
		else {
			button.setVisibility(View.INVISIBLE);
			checkedPlayers.remove(checkbox.getText().toString());
			// Unticking also drops starter status, keeping starters a subset of ticked players.
			starterPlayers.remove(checkbox.getText().toString());
			((TextView) findViewById(R.id.startersNum)).setText(String.valueOf(starterPlayers.size()));
		}
		((TextView) findViewById(R.id.selectedNum)).setText(String.valueOf(checkedPlayers.size()));
	}

	public void onButtonClicked(View v){
		
		Button button = (Button) v;
		CheckBox checkbox = (CheckBox) findViewById(v.getId()-100);
		// This literal must match the text the else branch sets from R.string.lineup, or every tap
		// would add the player to starters again.
		if (button.getText().equals("Πεντάδα")) {
			button.setBackgroundColor(Color.RED);
			button.setText(R.string.bench);
			starterPlayers.remove(checkbox.getText().toString());
			
		}
		else {
			button.setBackgroundColor(Color.GREEN);
			button.setText(R.string.lineup);
			starterPlayers.add(checkbox.getText().toString());
		}
		((TextView) findViewById(R.id.startersNum)).setText(String.valueOf(starterPlayers.size()));
	}
}
