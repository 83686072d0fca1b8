/*
 * Checks that Storage round-trips the common settings object through libGDX headless preferences
 * kept in a temporary folder. A first load with nothing stored writes the defaults. A stored
 * object that lacks a field loads with that field filled in and is written back. A fresh wrapper
 * then reads the result again.
 */
package com.jalvono.common.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.brirelin.movetheline.persistence.CommonSTO;
import com.brirelin.movetheline.persistence.ICommonStorageDefaultValuesProvider;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.common.Preferences;
import app.screen.PrefsAdapter;

public class StorageTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Preferences prefs() {
        // Each call builds a new adapter over the same file, so a value seen through a fresh one
        // must have reached disk, not just an earlier instance's memory.
        return new PrefsAdapter(new HeadlessPreferences(new FileHandle(dir.getRoot().getPath() + "/prefs")));
    }

    private static STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> common() {
        return new STOWrapper<>("common_sto", CommonSTO.class, new CommonSTO("common_sto", null));
    }

    @Test
    public void defaultsAreWrittenAndAnOlderObjectIsUpgradedAndWrittenBack() {
        Preferences prefs = prefs();
        STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> w = common();
        assertFalse(new Storage(prefs).load(w, true, false, true));
        assertEquals(0, JsonParser.parseString(prefs().getString("common_sto", null)).getAsJsonObject().get("score").getAsInt());

        prefs.putString("common_sto", "{\"soundOn\":false,\"gamesCompleted\":7,\"score\":900}");
        assertTrue(new Storage(prefs).load(w));
        assertFalse(w.getSto().isSoundOn());
        assertEquals(7, w.getSto().getGamesCompleted());
        assertEquals(900, w.getSto().getScore());
        // The stored JSON has no hintsOn, yet it reads true, so the missing field comes from the
        // defaults.
        assertTrue(w.getSto().getHintsOn());

        STOWrapper<CommonSTO, ICommonStorageDefaultValuesProvider> reread = common();
        Preferences disk = prefs();
        // hintsOn now appears in the stored JSON, so the upgraded object was written back.
        assertTrue(JsonParser.parseString(disk.getString("common_sto", null)).getAsJsonObject().get("hintsOn").getAsBoolean());
        assertTrue(new Storage(disk).load(reread));
        assertEquals(900, reread.getSto().getScore());
    }
}
