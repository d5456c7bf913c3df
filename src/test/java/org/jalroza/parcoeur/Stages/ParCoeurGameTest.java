/*
 * Tests the game end to end in the headless setup, starting with the menu and the help shown when
 * START has nothing to play. It plays normal and easy tables to the end and checks what each one
 * saves, and it covers correcting an answer, wrong answers and timeouts. It also checks that back
 * leaves an exercise or closes the game, and that scores and rounded results read back from
 * preferences. Exercises run through start, type, ok and playToTheEnd, and the expected answer is
 * always the first answer field times the third.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.jalroza.parcoeur.Models.NatScore;
import org.jalroza.parcoeur.Widgets.NatCheckBox;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

class ParCoeurGameTest extends HeadlessGame {

    @Test
    void startShowsTheMenuAndStartWithNothingChosenShowsTheHelp() {
        render(1);
        assertTrue(shows(text("Easy")) && shows(text("Multiplication")) && shows(text("Challenges")));
        // START with no branch chosen shows the general help. With Easy chosen but no table, it
        // shows the table help instead.
        click(button(text("START")));
        assertTrue(shows(text("NoGame")));

        click(label(text("Easy")));
        click(button(text("START")));
        assertTrue(shows(text("NoGameMult")));
    }

    @Test
    void challengesStayClosedUntilATableIsStored() {
        // With no table stored, the Challenges branch stays greyed and does not expand.
        click(label(text("Challenges")));
        assertFalse(shows(text("chlg-1")), "the greyed branch does not open");
    }

    @Test
    void aTablePlayedToTheEndIsSavedAndEnablesChallenges() {
        start("Multiplication", text("mult-7"));
        LearnMultScreen screen = assertInstanceOf(LearnMultScreen.class, game.getScreen());
        // The first answer field holds the table number.
        assertEquals(7, value(screen._answers[0]));
        playToTheEnd(() -> value(screen._answers[0]) * value(screen._answers[2]));
        // Eleven questions, for multipliers 0 to 10, all answered correctly.
        assertEquals("11 / 11", screen._scoreLabel.getText().toString());
        assertTrue(screen.isPerfect(), "the deer walks after a perfect run");

        assertInstanceOf(MenuMathScreen.class, game.getScreen());
        NatScore score = game.getScore("mult-7");
        // Each of the eleven rows of the saved score must have been written with a non-negative
        // value.
        for (int row = 0; row <= 10; row++) assertTrue(score.data[row] >= 0);
        assertEquals(1, game.getResult("result-7"));
        click(label(text("Multiplication")));
        // Only the played table's checkbox shows a score bar wider than zero.
        assertTrue(scoreBarWidth((NatCheckBox) checkBox(text("mult-7"))) > 0);
        assertEquals(0, scoreBarWidth((NatCheckBox) checkBox(text("mult-8"))));
        // Closes the Multiplication branch before Challenges is opened.
        treeBack();
        click(label(text("Challenges")));
        assertTrue(shows(text("chlg-1")), "the challenges open once a table is stored");
    }

    @Test
    void anEasyTablePlaysWithItsHelpListAndIsSaved() {
        start("Easy", text("mult-3"));
        EasyLearnMultScreen screen = assertInstanceOf(EasyLearnMultScreen.class, game.getScreen());
        // The third field holds the multiplier, which also indexes the help lines.
        int first = value(screen._answers[2]);
        type(3 * first);
        ok();
        // Rendering for 3 lets the fade-out of the help line finish.
        render(3);
        assertEquals(0, screen._help[first].getColor().a, 0.01f, "a good answer fades its help line");
        int shown = value(screen._answers[2]);
        // An answer one too high is wrong, so its help line returns at alpha 0.7.
        type(3 * shown + 1);
        ok();
        render(1);
        assertEquals(0.7f, screen._help[shown].getColor().a, 0.01f, "a wrong answer brings its help line back");
        // Waits up to 10 for the next question after the solution is shown.
        renderUntil(screen::isActive, 10);
        playToTheEnd(() -> value(screen._answers[0]) * value(screen._answers[2]));
        // One wrong answer is enough to make the run imperfect.
        assertFalse(screen.isPerfect());
        // Easy runs save under keys with an "easy-" prefix.
        assertNotNull(game.getScore("easy-mult-3"));
        assertTrue(game.getPreferences().contains("easy-result-3"));
    }

    @Test
    void aWrongAnswerShowsTheSolutionThenTheNextQuestion() {
        start("Multiplication", text("mult-4"));
        LearnMultScreen screen = (LearnMultScreen) exercise();
        int solution = value(screen._answers[0]) * value(screen._answers[2]);
        // For example, a solution of 12 is typed as "13".
        String typed = Integer.toString(solution + 1);
        type(solution + 1);
        click(button(text("Correct")));
        // "Correct" removes the last digit, so "13" becomes "1".
        assertEquals(typed.substring(0, typed.length() - 1), screen._answers[4].getText().toString(), "Correct erases the last digit");
        // Adding a 9 keeps the answer wrong; for example "1" becomes "19".
        type(9);
        ok();
        // After a wrong answer the screen stops taking input while the solution is shown.
        assertFalse(screen.isActive());
        render(1);
        assertEquals(Integer.toString(solution), screen._answers[4].getText().toString());
        renderUntil(screen::isActive, 5);
        assertEquals("0 / 2", screen._scoreLabel.getText().toString());
        assertEquals("", screen._answers[4].getText().toString());
    }

    @Test
    void aQuestionLeftPastTheResponseTimeShowsTheSolution() {
        start("Multiplication", text("mult-5"));
        LearnMultScreen screen = (LearnMultScreen) exercise();
        // 9.5 s in, the question is still open; at 10.1 s it has timed out under the default 10 s.
        render(9.5f);
        assertTrue(screen.isActive(), "10 s by default");
        render(0.6f);
        assertFalse(screen.isActive());
        render(1);
        assertEquals(Integer.toString(value(screen._answers[0]) * value(screen._answers[2])), screen._answers[4].getText().toString());
    }

    @Test
    void backLeavesAnExerciseWithoutSavingAndClosesTheGameAtTheMenu() {
        start("Multiplication", text("mult-2"));
        LearnMultScreen screen = (LearnMultScreen) exercise();
        type(value(screen._answers[0]) * value(screen._answers[2]));
        ok();
        // Back in the middle of a run returns to the menu. No score or history is stored, even
        // after a correct answer.
        back();
        assertInstanceOf(MenuMathScreen.class, game.getScreen());
        assertNull(game.getScore("mult-2"));
        assertFalse(game.getPreferences().contains("hist-mult-2"));

        Application app = Gdx.app;
        // Gdx.app is swapped for a Mockito spy whose exit() does nothing, so exit calls can be
        // verified without ending the test application. The finally block puts the real one back
        // for later tests.
        Gdx.app = spy(app);
        try {
            doNothing().when(Gdx.app).exit();
            // START with nothing chosen only shows help and must not exit.
            click(button(text("START")));
            verify(Gdx.app, never()).exit();
            back();
            verify(Gdx.app).exit();
        } finally {
            Gdx.app = app;
        }
    }

    @Test
    void scoresAreReadBackUnderTheirKey() {
        assertNull(game.getScore("mult-3"));
        NatScore score = new NatScore("mult-3");
        // Pushing twice to the same row adds up, 2.5 + 1 = 3.5. A row never pushed reads 0.
        score.push(4, 2.5f);
        score.push(4, 1f);
        score.save(game);

        NatScore read = game.getScore("mult-3");
        assertEquals("mult-3", read.title);
        assertEquals(3.5f, read.data[4]);
        assertEquals(0f, read.data[5]);
        // Saving the score that was read back writes it again under its own title.
        read.save(game);
        assertEquals(3.5f, game.getScore("mult-3").data[4], "a score read back saves under its own key");
    }

    @Test
    void onlyAStoredTableEnablesChallenges() {
        // An easy score alone does not count as a stored table.
        new NatScore("easy-mult-4").save(game);
        assertFalse(game.containsTables());
        new NatScore("mult-9").save(game);
        assertTrue(game.containsTables());
    }

    @Test
    void resultsAreRoundedAndZeroWhenNoneIsStored() {
        assertEquals(0, game.getResult("result-2"));
        // Stored results are rounded: 0.4 gives 0 and 0.6 gives 1. A missing key gives 0.
        game.getPreferences().putFloat("result-2", 0.4f);
        game.getPreferences().putFloat("result-3", 0.6f);
        assertEquals(0, game.getResult("result-2"));
        assertEquals(1, game.getResult("result-3"));
    }
}
