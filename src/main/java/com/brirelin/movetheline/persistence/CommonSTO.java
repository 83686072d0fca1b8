/*
 * Holds the player's persisted settings and counters: sound, hints, prompt shown counts, games
 * completed and score. initDefault sets the starting values for a new record. checkForUpgrade
 * repairs a record that has no hints value.
 */
package com.brirelin.movetheline.persistence;

import com.jalvono.common.storage.DefaultSTO;
import com.jalvono.common.storage.IStorageObject;

public class CommonSTO extends DefaultSTO<IStorageObject, ICommonStorageDefaultValuesProvider> {

	private boolean soundOn;
	/**
	 * Boxed so that an absent value can be told apart as null; checkForUpgrade and getHintsOn both
	 * treat null as on.
	 */
	private Boolean hintsOn;
	private int tellShownCount;
	private int likeItRateItShownCount;
	private int gamesCompleted;
	private int score;

	public CommonSTO(String key, ICommonStorageDefaultValuesProvider defaults) {
		super(key, defaults);
	}

	@Override
	public boolean checkForUpgrade() {
		boolean needsUpdate = false;

		// Only the hints flag is checked; it returns true when it filled in a value, so the caller
		// can tell the record changed.
		if (hintsOn == null) {
			needsUpdate = true;
			hintsOn = true;
		}

		return needsUpdate;
	}

	@Override
	public void initDefault(ICommonStorageDefaultValuesProvider defaults) {
		soundOn = true;
		likeItRateItShownCount = 0;
		tellShownCount = 0;
		score = 0;
		gamesCompleted = 0;
        hintsOn = true;

	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setLikeItRateItShownCount(int likeItRateItShownCount) {
		this.likeItRateItShownCount = likeItRateItShownCount;
	}

	public int getLikeItRateItShownCount() {
		return likeItRateItShownCount;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;

	}

	public void setHintsOn(boolean hintsOn) {
		this.hintsOn = hintsOn;
	}

	public boolean getHintsOn() {
		// A record not yet upgraded reads as hints on.
		return hintsOn != null ? hintsOn.booleanValue() : true;
	}

	public void setTellShownCount(int tellShownCount) {
		this.tellShownCount = tellShownCount;
	}

	public int getTellShownCount() {
		return tellShownCount;
	}

	public int getGamesCompleted() {
		return gamesCompleted;
	}

	public void incGamesCompleted() {
		gamesCompleted++;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void reset() {
		// Clears only the score; the games-completed and prompt counters are kept.
		score = 0;
	}

}
