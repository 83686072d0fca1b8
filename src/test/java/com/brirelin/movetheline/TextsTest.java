/*
 * Checks the localized texts across screens and dialogs. For each language, every visible label
 * that carries a text id must show exactly the string under that id in the "data" object of
 * strings/<lang>.json. Labels are found by walking the actor tree of each open layer's stage.
 * Tests reach the labels through a first start, the menu language list, the settings picker, a
 * device locale fallback and restarts, and check which language row shows its pointer. Tests that
 * change the JVM default locale get it restored after each test.
 */
package com.brirelin.movetheline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvono.common.locale.StringResources;
import com.jalvono.common.locale.StringResourcesDeserializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import dialog.UiLayer;
import ui.UiGroup;
import ui.UiText;

@RunWith(RobolectricTestRunner.class)
public class TextsTest extends GameTestBase {
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale device = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(device);
    }

    private static JsonObject table(String lang) {
        // Read with the libGDX internal file handle and parsed with Gson. The "data" object maps
        // text ids to strings.
        return JsonParser.parseString(Gdx.files.internal("strings/" + lang + ".json").readString("UTF-8")).getAsJsonObject().getAsJsonObject("data");
    }

    /** Every visible label with a text id on the open screens and dialogs shows that text of the table; returns how many. */
    private int assertLabels(String lang) {
        int n = 0;
        // Layers without a stage are skipped, and counts are summed over all the others.
        for (UiLayer l : app.layers()) if (l.getStage() != null) n += labels(l.getStage().getRoot(), table(lang));
        // Requiring at least one label stops the check from passing on an empty walk.
        assertTrue(n > 0);
        return n;
    }

    private static int labels(Group group, JsonObject table) {
        int n = 0;
        for (Actor a : group.getChildren()) {
            // The continue also skips the recursion below, so children of a hidden actor are never
            // checked.
            if (!a.isVisible()) continue;
            // Only actors whose user object is a UiText with a text id count. Labels given text
            // without an id are not compared.
            if (a.getUserObject() instanceof UiText && ((UiText) a.getUserObject()).getTextId() != null) {
                UiText t = (UiText) a.getUserObject();
                // The id is the failure message, so a key missing from the table names itself.
                assertTrue(t.getTextId(), table.has(t.getTextId()));
                assertEquals(table.get(t.getTextId()).getAsString(), t.getText());
                n++;
            }
            // An actor can be both a label and a group, and then it is counted and its children
            // are searched as well.
            if (a instanceof Group) n += labels((Group) a, table);
        }
        return n;
    }

    /**
     * Checks the dialog's title and body against the table, then every label, and closes with No
     * so no dialog action runs.
     */
    private void assertDialog(String lang, String title, String body) {
        assertEquals(table(lang).get(title).getAsString(), text("title_txt"));
        assertEquals(table(lang).get(body).getAsString(), text("body_txt"));
        assertLabels(lang);
        tapWait("confirm_no_bttn");
    }

    private boolean pointer(String lang) {
        // The language row's lang_pointer child is visible only on the selected language.
        return ((UiGroup) app.find(lang)).find("lang_pointer").getActor().isVisible();
    }

    @Test
    public void firstStartShowsEnglish() throws Exception {
        start(false);
        assertEquals("Welcome!", text("wd_title_txt"));
        assertLabels("en");
        tapWait("wd_yes_bttn");
        assertEquals("Play", text("bttn_play"));
        tapWait("bttn_settings");
        assertLabels("en");
        tapWait("bttn_menu");
        // Back on the menu opens the exit dialog, and 40 frames let it appear before it is read.
        app.back();
        app.frames(40);
        assertDialog("en", "exit_game_dlg_title", "exit_game_dlg_body");
        tapWait("bttn_share");
        // The started activity is a chooser, which carries the share intent in EXTRA_INTENT.
        Intent share = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play Move The Line with me: market://details?id=com.brirelin.movetheline", share.getStringExtra(Intent.EXTRA_TEXT));
        screens.GameScreen s = play("bttn_play");
        assertLabels("en");
        tapWait("bttn_pause");
        assertLabels("en");
        tapWait("bttn_resume");
        tapWait("bttn_help");
        assertLabels("en");
        tapWait("bttn_back");
        // Scoring once and letting the time run out brings up the end-of-round screen, whose
        // labels must be English too.
        scoreTo(s, 1);
        timeOut();
        assertEquals("Replay", text("bttn_replay"));
        assertLabels("en");
    }

    @Test
    public void russianFromMenuListSurvivesRestart() throws Exception {
        start(true);
        int labels = assertLabels("en");
        tapWait("mm_language");
        // While the language list is open the mm_language button is gone, and picking a row brings
        // it back.
        assertNull(app.find("mm_language"));
        tapWait("lang_1");
        assertNotNull(app.find("mm_language"));
        // Picking English while already in English keeps the same labels. The count is reused
        // later to show that Russian covers exactly as many labels.
        assertEquals(labels, assertLabels("en"));
        assertTrue(pointer("lang_1"));
        tapWait("mm_language");
        tapWait("lang_2");
        assertNotNull(app.find("mm_language"));
        // Expects the Russian label for Play.
        assertEquals("Играть", text("bttn_play"));
        assertEquals(labels, assertLabels("ru"));
        assertTrue(pointer("lang_2"));
        assertFalse(pointer("lang_1"));
        app.back();
        app.frames(40);
        assertDialog("ru", "exit_game_dlg_title", "exit_game_dlg_body");
        // The default locale was not changed, so Russian after the restart shows that the picked
        // language outlives the restart.
        restart();
        assertEquals(labels, assertLabels("ru"));
        assertTrue(pointer("lang_2"));
    }

    @Test
    public void russianFromSettings() throws Exception {
        start(true);
        tapWait("bttn_settings");
        tapWait("lang_2");
        assertEquals("Играть", text("bttn_play"));
        assertLabels("ru");
        assertTrue(pointer("lang_2"));
        assertFalse(pointer("lang_1"));
        tapWait("bttn_reset");
        assertDialog("ru", "gs_settings_reset_label", "gs_settings_reset_dlg_desc");
        tapWait("bttn_menu");
        assertLabels("ru");
        assertTrue(pointer("lang_2"));
    }

    @Test
    public void deviceLanguageWithFallbackShowsEnglish() throws Exception {
        // There is no German table, so a German device gets English and the English row shows the
        // pointer.
        Locale.setDefault(Locale.GERMANY);
        start(true);
        assertEquals("Play", text("bttn_play"));
        assertLabels("en");
        assertTrue(pointer("lang_1"));
        // No language was picked, so the restart follows the new Russian device locale.
        Locale.setDefault(new Locale("ru", "RU"));
        restart();
        assertEquals("Играть", text("bttn_play"));
    }

    @Test
    public void tableWithoutDataReadsAsEmpty() {
        // A document with no data member must read as an empty table whose lookups give null
        // rather than failing.
        StringResources r = new GsonBuilder().registerTypeAdapter(StringResources.class, new StringResourcesDeserializer()).create().fromJson("{}", StringResources.class);
        assertNull(r.getString("welcome_dialog_title"));
    }
}
