/*
 * Tests the history screen and the play-time bookkeeping behind it. Two runs of a table show up as
 * two session lines, and time spent paused is left out of a stored session. A rating request
 * appears once total play time passes an hour, and it can be postponed or ended for good. Each
 * test drives the game through the shared headless helpers and checks the game's preferences
 * afterwards.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HistScreenTest extends HeadlessGame {

    /**
     * Plays one full run of the given table from the Multiplication branch, so the run is
     * recorded. Each question is answered with the first answer field times the third.
     */
    private void playTable(int table) {
        start("Multiplication", text("mult-" + table));
        LearnMultScreen screen = (LearnMultScreen) exercise();
        playToTheEnd(() -> value(screen._answers[0]) * value(screen._answers[2]));
    }

    /**
     * Counts labels shaped like a session line: a four-digit year, month, day, hour and minute,
     * then three spaces and a duration of "0:0" plus one digit. The pattern keeps other labels on
     * the history screen out of the count.
     */
    private long sessions() {
        return actors(Label.class).stream()
                .filter(l -> l.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d   0:0\\d")).count();
    }

    @Test
    void playedSessionsShowInTheHistory() {
        playTable(2);
        playTable(2);
        click(button(text("History")));
        assertInstanceOf(HistScreen.class, game.getScreen());
        assertTrue(shows(text("mult-2")));
        // Two runs of the same table must give two separate session lines, not one merged line.
        assertEquals(2, sessions());
        back();
        assertInstanceOf(MenuMathScreen.class, game.getScreen());
    }

    @Test
    void pausedTimeIsLeftOutOfASessionsDuration() throws InterruptedException {
        start("Multiplication", text("mult-3"));
        LearnMultScreen screen = (LearnMultScreen) exercise();
        // The two-second sleep happens between pause and resume, so it must not be counted in the
        // session.
        game.pause();
        Thread.sleep(2000);
        game.resume();
        playToTheEnd(() -> value(screen._answers[0]) * value(screen._answers[2]));
        String session = game.getPreferences().getString("hist-mult-3");
        // Reads the duration as the milliseconds between the first ':' and the first ';' of the
        // stored history value. It stays under 2000 only if the paused sleep was left out.
        long duration = Long.parseLong(session.substring(session.indexOf(':') + 1, session.indexOf(';')));
        assertTrue(duration < 2000, "played " + duration + " ms");
    }

    @Test
    void theRatingRequestShowsOncePlayTimePassesAnHour() {
        // 3,599,000 ms is one second short of an hour. Opening and leaving the preferences returns
        // to the menu, which must not show the request yet.
        game.appendHistory("mult-2", 0, 3_599_000);
        click(button(text("prefs")));
        back();
        assertFalse(shows(text("GoodGame")));

        // 2000 ms more brings the total to 3,601,000 ms, past the hour.
        game.appendHistory("mult-2", 0, 2000);
        click(button(text("prefs")));
        back();
        assertTrue(shows(text("GoodGame")));
        click(button(text("Later")));
        // Rendering for 3 lets the closed dialog leave the stage before it is checked.
        render(3);
        assertFalse(shows(text("GoodGame")));
        // "Later" stores the next threshold as the hour plus 1,440,000 ms, so the request waits
        // until 5,040,000 ms.
        assertEquals(3_600_000 + 1_440_000, game.getPreferences().getLong("later"));

        // The total is now 5,041,000 ms, just past the postponed threshold.
        game.appendHistory("mult-2", 0, 1_440_000);
        click(button(text("prefs")));
        back();
        assertTrue(shows(text("GoodGame")), "postponed by 1440000 ms");
        click(button(text("FiveStars")));
        assertTrue(game.getPreferences().getBoolean("evaluated"));
        // Once "evaluated" is set, even 9,000,000 ms more must not bring the request back.
        game.appendHistory("mult-2", 0, 9_000_000);
        click(button(text("prefs")));
        back();
        assertFalse(shows(text("GoodGame")), "never again once rated");
    }
}
