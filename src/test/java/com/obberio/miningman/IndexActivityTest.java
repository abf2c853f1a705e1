/*
 * Exercises the launcher menu through Robolectric: how it shows and repairs the stored total,
 * keeps the sound and vibration choices, creates the mask once, and which intents its Start and
 * Help buttons send. Helpers build the launcher activity through the package manager, click a
 * button and return the next intent the shadow recorded, and read a TextView's text. Preferences
 * live in "mem", and Robolectric gives each test a fresh application, so values seeded in one test
 * do not carry into the next.
 */
package com.obberio.miningman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences memory = app.getSharedPreferences("mem", Context.MODE_PRIVATE);

    private Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /**
     * getNextStartedActivity returns null when the click started nothing;
     * helpFromMenuClosesWithoutStartingAnything relies on that.
     */
    private static Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    @Test
    public void launcherShowsStoredTotalChoicesAndKeepsMask() throws Exception {
        // vibro is left unset to show that its box defaults to checked, while sound follows the
        // stored false.
        memory.edit().putInt("MainScore", 42).putBoolean("sound", false).apply();
        Activity menu = launch();
        assertEquals("42", text(menu, R.id.textViewScore));
        assertFalse(((CheckBox) menu.findViewById(R.id.checkBoxSound)).isChecked());
        assertTrue(((CheckBox) menu.findViewById(R.id.checkBoxVibro)).isChecked());
        String mask = memory.getString("mask", "null");
        // The first launch creates a mask of 25 lowercase letters or digits; the second launch
        // must keep it unchanged.
        assertTrue(mask.matches("[a-z0-9]{25}"));
        launch();
        assertEquals(mask, memory.getString("mask", "null"));
    }

    @Test
    public void negativeTotalIsShownAndStoredAsZero() throws Exception {
        // A negative total is clamped: both the shown text and the stored value become 0.
        memory.edit().putInt("MainScore", -30).apply();
        assertEquals("0", text(launch(), R.id.textViewScore));
        assertEquals(0, memory.getInt("MainScore", 1));
    }

    @Test
    public void firstLevelStartsThroughHelp() throws Exception {
        memory.edit().putString("Name", "Bob").apply(); // no random name prompt before the round
        Intent help = click(launch(), R.id.buttonStart);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Level 1 goes through HelpActivity with firstStart true instead of straight into a round.
        assertTrue(help.getBooleanExtra("firstStart", false));

        Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        Intent back = click(helpScreen, R.id.buttonCloseHelp);
        assertTrue(helpScreen.isFinishing());
        assertEquals(IndexActivity.class.getName(), back.getComponent().getClassName());
        // Closing help after a first start returns to the menu with tempScore 1, which the menu
        // adds to MainScore (0 + 1 = 1, checked below).
        assertEquals(1, back.getIntExtra("tempScore", 0));

        Activity menu = Robolectric.buildActivity(IndexActivity.class, back).setup().get();
        // Built with that intent, the menu starts the level-1 round by itself, with no click.
        Intent round = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), round.getComponent().getClassName());
        assertEquals(1455, round.getIntExtra("speed", 0));
        assertEquals(12000, round.getIntExtra("time", 0));
        assertEquals(84, round.getIntExtra("random", 0));
        assertEquals(1, round.getIntExtra("level", 0));
        assertEquals(1, memory.getInt("MainScore", 0));
    }

    @Test
    public void laterLevelStartsRoundWithCheckboxChoices() throws Exception {
        // mLevel 3 skips help; unchecking sound before Start must appear both in the round's
        // extras and in preferences, and the menu finishes.
        memory.edit().putInt("mLevel", 3).apply();
        Activity menu = launch();
        ((CheckBox) menu.findViewById(R.id.checkBoxSound)).setChecked(false);
        Intent round = click(menu, R.id.buttonStart);
        assertEquals(MainActivity.class.getName(), round.getComponent().getClassName());
        assertEquals(3, round.getIntExtra("level", 0));
        assertFalse(round.getBooleanExtra("sound", true));
        assertTrue(round.getBooleanExtra("vibro", false));
        assertFalse(memory.getBoolean("sound", true));
        assertTrue(memory.getBoolean("vibro", false));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void helpFromMenuClosesWithoutStartingAnything() throws Exception {
        Intent help = click(launch(), R.id.buttonHelp);
        // Help opened from the menu carries no extras, so closing it starts nothing and click
        // returns null.
        assertNull(help.getExtras());
        Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertNull(click(helpScreen, R.id.buttonCloseHelp));
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void levelTuningChangesAtItsBounds() throws Exception {
        // Each pair of consecutive levels straddles a change in time: 26000 to 19000 from 15 to
        // 16, 23000 to 6000 from 20 to 21, 12000 to 13000 from 27 to 28. Speed drops by 45 and
        // random by 1 per level throughout, e.g. level 15 gives 1455 - 14 * 45 = 825 and 84 - 14 =
        // 70.
        int[][] expected = { // level, speed, time, random
                {15, 825, 26000, 70}, {16, 780, 19000, 69},
                {20, 600, 23000, 65}, {21, 555, 6000, 64},
                {27, 285, 12000, 58}, {28, 240, 13000, 57}};
        for (int[] row : expected) {
            // Each pass relaunches the menu with the new mLevel; the level goes into the messages
            // so a failure names its row.
            memory.edit().putInt("mLevel", row[0]).apply();
            Bundle extras = click(launch(), R.id.buttonStart).getExtras();
            assertEquals("speed at " + row[0], row[1], extras.getInt("speed"));
            assertEquals("time at " + row[0], row[2], extras.getInt("time"));
            assertEquals("random at " + row[0], row[3], extras.getInt("random"));
        }
    }
}
