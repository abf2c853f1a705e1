/*
 * Drives BoardActivity through Robolectric with the "mem" preferences, checking the leaderboard
 * URL its WebView loads, the prefilled name field and where the save button leads. open always
 * stores the mask "abc" first, so every expected URL carries user_mask=abc. loaded reads the last
 * URL the shadow WebView was asked to load.
 */
package com.obberio.miningman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {
    /**
     * Expected URL for mask abc up to the nickname value, which each assertion appends.
     */
    private static final String BOARD = "http://leaderboard.example/api/puncher_leaderboard.php?user_mask=abc&nickname=";
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences memory = app.getSharedPreferences("mem", Context.MODE_PRIVATE);

    private BoardActivity open(Intent intent) {
        // Stored before the activity is built, so it is already in preferences when setup runs.
        memory.edit().putString("mask", "abc").apply();
        return Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
    }

    private static String loaded(BoardActivity board) {
        return shadowOf((WebView) board.findViewById(R.id.webviewboard)).getLastLoadedUrl();
    }

    @Test
    public void boardLoadsWithSavedNameOrPlaceholder() {
        // With no saved Name, the nickname is the placeholder list55511.
        assertEquals(BOARD + "list55511", loaded(open(new Intent(app, BoardActivity.class))));
        memory.edit().putString("Name", "Bob & Co").apply();
        BoardActivity board = open(new Intent(app, BoardActivity.class));
        // The name is percent-encoded so it stays one query value: "Bob & Co" becomes
        // Bob%20%26%20Co, with the space as %20 and the ampersand as %26.
        assertEquals(BOARD + "Bob%20%26%20Co", loaded(board));
        assertEquals("Bob & Co", ((EditText) board.findViewById(R.id.editTextName)).getText().toString());
    }

    @Test
    public void savingChangedNameStoresItAndRestarts() {
        Intent intent = new Intent(app, BoardActivity.class);
        BoardActivity board = open(intent);
        ((EditText) board.findViewById(R.id.editTextName)).setText("Amy");
        board.findViewById(R.id.buttonSaveName).performClick();
        assertEquals("Amy", memory.getString("Name", ""));
        assertTrue(board.isFinishing());
        // A restart shows up as the next started intent naming BoardActivity itself, while this
        // instance finishes.
        assertEquals(BoardActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingSameNameFromPostRoundPromptContinues() {
        memory.edit().putString("Name", "Amy").apply();
        // With firstStart set, saving the unchanged name hands off to IndexActivity with tempScore
        // 1 instead of restarting the board.
        BoardActivity board = open(new Intent(app, BoardActivity.class).putExtra("firstStart", true));
        board.findViewById(R.id.buttonSaveName).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tempScore", 0));
        assertTrue(board.isFinishing());
    }
}
