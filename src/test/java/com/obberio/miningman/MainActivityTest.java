/*
 * Plays rounds of MainActivity under Robolectric by moving the main looper's clock in small steps
 * and tapping the image views that appear. startRound goes through the menu's Start button, so the
 * round gets the same extras it would in play, and keeps the round with its score and timer
 * TextViews in fields that the other helpers read. image and kind tell views apart by the drawable
 * resource they were created from, and play loops until the result layout shows or the round
 * finishes. Tests then check points, lives, the result text, the intent back to the menu and what
 * ends up in preferences.
 */
package com.obberio.miningman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final SharedPreferences memory =
            RuntimeEnvironment.getApplication().getSharedPreferences("mem", Context.MODE_PRIVATE);

    /**
     * Set by startRound; every test calls it before using the other helpers.
     */
    private MainActivity round;
    private TextView score, timer;

    /** Starts a round as the menu's Start button does at the given level. */
    private void startRound(int level) {
        memory.edit().putInt("mLevel", level).apply();
        // With mLevel above 1 the Start click opens MainActivity directly; at level 1 the next
        // intent would be for HelpActivity instead.
        IndexActivity menu = Robolectric.buildActivity(IndexActivity.class).setup().get();
        menu.findViewById(R.id.buttonStart).performClick();
        round = Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Puncher adds its score and timer texts after the layout's own two views.
        ViewGroup lay = (ViewGroup) round.findViewById(R.id.activity_main);
        score = (TextView) lay.getChildAt(2);
        timer = (TextView) lay.getChildAt(3);
    }

    private static void advance(long millis) {
        // idleFor moves the paused main looper's clock forward and runs each task that falls due,
        // so the round's timed posts fire in order without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first visible image of the round whose drawable is one of kinds, or null. */
    private ImageView image(int... kinds) {
        ViewGroup lay = (ViewGroup) round.findViewById(R.id.activity_main);
        // Children are scanned in index order, so "first" means the lowest index; hidden images
        // are skipped even if their drawable matches.
        for (int i = 0; i < lay.getChildCount(); i++) {
            if (lay.getChildAt(i) instanceof ImageView && lay.getChildAt(i).getVisibility() == View.VISIBLE) {
                ImageView image = (ImageView) lay.getChildAt(i);
                for (int kind : kinds) {
                    if (kind(image) == kind) {
                        return image;
                    }
                }
            }
        }
        return null;
    }

    private static int kind(ImageView image) {
        // 0 stands for "no image", so comparing a missing target with a resource id gives false
        // instead of throwing.
        return image == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private ImageView target() {
        return image(R.drawable.hunter, R.drawable.dog, R.drawable.duck);
    }

    private static void tap(ImageView target) {
        // A lone ACTION_DOWN at (1, 1) is what counts as a tap here; no ACTION_UP follows.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private int points() {
        return Integer.parseInt(score.getText().toString());
    }

    /** Plays in 50 ms steps, tapping each new target whose kind tap accepts, until the result shows. */
    private void play(IntPredicate tap) {
        View result = round.findViewById(R.id.LayResult);
        // Also stops once the round is finishing, so a round that ends without showing its result
        // cannot loop forever.
        while (result.getVisibility() != View.VISIBLE && !round.isFinishing()) {
            advance(50);
            ImageView target = target();
            // The predicate gets the drawable id, e.g. kind != duck taps hunters and dogs but lets
            // ducks pass.
            if (target != null && tap.test(kind(target))) {
                tap(target);
            }
        }
    }

    private String text(int view) {
        return ((TextView) round.findViewById(view)).getText().toString();
    }

    @Test
    public void roundPlayedToTheEndLevelsUp() {
        // Starting from a total of 10 makes the result text show the sum 10 + points().
        memory.edit().putInt("MainScore", 10).apply();
        startRound(2);
        advance(1000);
        assertEquals("Level 2", text(R.id.textViewLevel));
        // Leaving every duck alone keeps the round going to its end, which counts as a level up.
        play(kind -> kind != R.drawable.duck);
        assertTrue(points() > 0);
        assertEquals("Level up!\nScore: " + (10 + points()), text(R.id.textViewResultScore));

        round.findViewById(R.id.buttonOk).performClick();
        Intent menu = shadowOf(round).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(points(), menu.getIntExtra("tempScore", 0));
        assertTrue(menu.getBooleanExtra("nextlevel", false));
        // Building the menu with that intent adds tempScore to MainScore and, since nextlevel is
        // true, raises mLevel from 2 to 3.
        Robolectric.buildActivity(IndexActivity.class, menu).setup();
        assertEquals(10 + points(), memory.getInt("MainScore", 0));
        assertEquals(3, memory.getInt("mLevel", 0));
    }

    @Test
    public void roundEndsWhenLivesRunOut() {
        startRound(10);
        boolean[] tapped = {false};
        // The predicate is true only for the first non-duck target, after which tapped[0] stays
        // true, so every later target goes unanswered until the round ends.
        play(kind -> kind != R.drawable.duck && !tapped[0] && (tapped[0] = true));
        assertEquals(View.VISIBLE, round.findViewById(R.id.LayResult).getVisibility());
        assertTrue(text(R.id.textViewResultScore).startsWith("Try again!"));

        round.findViewById(R.id.buttonOk).performClick();
        Intent menu = shadowOf(round).getNextStartedActivity();
        assertEquals(points(), menu.getIntExtra("tempScore", 0));
        assertFalse(menu.getBooleanExtra("nextlevel", true));
    }

    @Test
    public void tapsScoreByKindAndDuckCostsALife() {
        startRound(60);
        // Runs 3 s first so that targets are already appearing when the loop starts.
        advance(3000);
        while (kind(target()) != R.drawable.duck) {
            ImageView target = target();
            if (target != null) {
                int before = points();
                tap(target);
                // A hunter adds 60 points and a dog 300; e.g. from 120, tapping a dog gives 420.
                assertEquals(before + (kind(target) == R.drawable.hunter ? 60 : 300), points());
            }
            advance(50);
        }
        // Before any duck is tapped, the lives image still shows live3.
        assertEquals(R.drawable.live3, kind(image(R.drawable.live3, R.drawable.live2)));
        int before = points();
        tap(target());
        // A duck takes away 300 points, e.g. 420 becomes 120.
        assertEquals(before - 300, points());
        // Waits for the next target to appear, by which time the lives image shows one life fewer.
        while (target() == null) {
            advance(50);
        }
        assertEquals(R.drawable.live2, kind(image(R.drawable.live3, R.drawable.live2)));
    }

    @Test
    public void backLeavesRoundWithoutScore() {
        startRound(2);
        advance(5000);
        // After Back, the timer text must stay frozen while time passes, and no score reaches the
        // menu or MainScore.
        round.onBackPressed();
        assertTrue(round.isFinishing());
        String left = timer.getText().toString();
        advance(5000);
        assertEquals(left, timer.getText().toString());
        Intent next = shadowOf(round).getNextStartedActivity();
        // Either nothing was started, or the started intent carries no tempScore.
        assertTrue(next == null || next.getIntExtra("tempScore", 0) == 0);
        assertEquals(0, memory.getInt("MainScore", 0));
    }
}
