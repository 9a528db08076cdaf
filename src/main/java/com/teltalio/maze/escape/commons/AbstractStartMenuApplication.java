package com.teltalio.maze.escape.commons;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This class write and reads the SharedPreferences for 
 * the Maze Escape application. The game always has a 
 * current dimension for the maze and keeps track of
 * the highest successfully completed maze dimension.
 */
public abstract class AbstractStartMenuApplication extends Application {

	public int selectedLevel = 0;
	public int highestLevel = 0;
	public int selectedGame = 0;
	private static final String DICTEE_SELECTED_LEVEL = "dictee_selected_level_";
	
	private static final String DICTEE_HIGHEST_LEVEL = "dictee_highest_level_";
	
	public static final int MAXIMUM_LEVEL = 30;
	
	public static final int START_MAZE_WIDTH = 6;
	
	/**
	 * Get the highest level that is successfully completed 
	 * by the user for a specific game.
	 * 
	 * @return The highest level completed
	 */
	public int getHighestLevelByGame(int selectedGame){
		// The settings file name comes from the subclass, so each application keeps its own
		// levels.
		SharedPreferences settings = getSharedPreferences(getSettingsId(), MODE_PRIVATE);
		// Keys take the game number as a suffix, so each game stores its own levels; a missing
		// value reads as 0.
		return settings.getInt(DICTEE_HIGHEST_LEVEL+selectedGame, 0);
	}
	
	/**
	 * The selected level for a specific game.
	 */
	public int getSelectedLevelByGame(int selectedGame){
		SharedPreferences settings = getSharedPreferences(getSettingsId(), MODE_PRIVATE);
		return settings.getInt(DICTEE_SELECTED_LEVEL+selectedGame, 0);
	}
	
	/**
	 * Get the application settings
	 */
	public void loadSettings(){
		
		SharedPreferences settings = getSharedPreferences(getSettingsId(), MODE_PRIVATE);
		if (settings != null){
			// Reads the values for the current selectedGame, so set selectedGame before calling
			// this.
			selectedLevel = settings.getInt(DICTEE_SELECTED_LEVEL+selectedGame, 0);
			highestLevel = settings.getInt(DICTEE_HIGHEST_LEVEL+selectedGame, 0);
		}
	}
	
	public abstract String getSettingsId();
	/**
	 * Store the application settings
	 */
	public void saveSettings(){
		SharedPreferences settings = getSharedPreferences(getSettingsId(), MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(DICTEE_SELECTED_LEVEL+selectedGame, selectedLevel);
	    editor.putInt(DICTEE_HIGHEST_LEVEL+selectedGame, highestLevel);
	    // commit writes synchronously and blocks the caller until the values are stored.
	    editor.commit();
	}
	
	public void resetGame(){
		// Only the selected level is reset; the highest completed level is kept.
		this.selectedLevel = 0;
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		// onTerminate is not called on real devices, so save elsewhere as well if progress must
		// not be lost.
		this.saveSettings();
		 Log.d(AbstractGameActivity.class.getName(), "On Destroy called");
	}
}
