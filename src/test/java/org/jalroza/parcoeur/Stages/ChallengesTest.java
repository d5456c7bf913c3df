/*
 * Plays the challenges end to end in the headless game. Each challenge is started from the menu
 * and answered wrong once, and the solution animation must show the right value. It is then
 * answered right until "wellDone", and the saved result, the history and the menu's score bar are
 * checked. Other tests build the exercise models directly on stored tables, to check which cells
 * they ask and how the steps are written back. Before each test, table 3 is stored with every row
 * tried once, and the menu is rebuilt so it reads that table.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Models.NatExercise.ExoType;
import org.jalroza.parcoeur.Models.NatExerciseDivSimple;
import org.jalroza.parcoeur.Models.NatExerciseMultChlg;
import org.jalroza.parcoeur.Models.NatExerciseMultHole;
import org.jalroza.parcoeur.Models.NatScore;
import org.jalroza.parcoeur.Widgets.NatCheckBox;
import org.jalroza.parcoeur.Widgets.NatCircle;
import org.jalroza.parcoeur.Widgets.NatDigit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChallengesTest extends HeadlessGame {

    /**
     * A stored table, each row tried times times.
     */
    private void storeTable(int table, int times) {
        NatScore score = new NatScore("mult-" + table);
        for (int row = 0; row <= 10; row++)
            for (int i = 0; i < times; i++) score.push(row, 1 + row * 0.1f);
        score.save(game);
    }

    @BeforeEach
    void storeATable() {
        storeTable(3, 1);
        // showMenu builds a new menu, which reads the score just saved.
        game.showMenu();
    }

    /**
     * Starts challenge K from the menu, answers one question wrong and waits for the solution
     * (shown as onScreen reads it), plays to "wellDone" with good answers, then checks what the
     * last OK saved and what the menu shows.
     */
    private void play(ExoType challenge, Class<? extends BaseMathScreen> screenClass, IntSupplier solution,
                      IntSupplier onScreen, IntConsumer typeAnswer) {
        // The ordinal gives both the bundle key "chlg-K" of the menu box and the preference keys
        // "result-chlg-K" and "hist-chlg-K" checked at the end.
        int k = challenge.ordinal();
        start("Challenges", text("chlg-" + k));
        BaseMathScreen screen = assertInstanceOf(screenClass, game.getScreen());

        int expected = solution.getAsInt();
        // The solution plus one is never the right answer, so after OK the screen turns inactive
        // while it shows the solution.
        typeAnswer.accept(expected + 1);
        ok();
        assertFalse(screen.isActive());
        boolean shown = false;
        // Renders 0.1 s frames until the screen is active again, for at most 40 s, and records
        // whether onScreen ever read the expected value during that time.
        for (float t = 0; !screen.isActive(); t += 0.1f) {
            assertTrue(t < 40, "the solution ends");
            render(0.1f);
            shown |= onScreen.getAsInt() == expected;
        }
        assertTrue(shown, "the solution " + expected + " is shown");

        // Capped at 100 questions, so a challenge that never ends fails the assertion below
        // instead of looping forever.
        for (int i = 0; i < 100 && !shows(text("wellDone")); i++) {
            typeAnswer.accept(solution.getAsInt());
            ok();
            render(0.1f);
        }
        assertTrue(shows(text("wellDone")));
        // This last OK leaves the exercise, and the test expects the menu back with the result and
        // the history saved.
        ok();

        assertInstanceOf(MenuMathScreen.class, game.getScreen());
        assertTrue(game.getPreferences().getFloat("result-chlg-" + k) > 0.5f);
        assertTrue(game.getPreferences().contains("hist-chlg-" + k));
        // Opens the Challenges branch, so that the challenge's box can be found and its score bar
        // drawn.
        click(label(text("Challenges")));
        assertTrue(scoreBarWidth((NatCheckBox) checkBox(text("chlg-" + k))) > 0);
    }

    private static int read(NatDigit digit) {
        // A cell whose text is not an integer reads as -1, which never equals a product or a
        // quotient.
        try {
            return value(digit);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void playProduct(ExoType challenge, Class<? extends LearnMultScreen> screenClass) {
        // A one-element array lets the two lambdas share the screen. play always asks for the
        // solution before calling onScreen, so s[0] is set by the time it is read.
        LearnMultScreen[] s = new LearnMultScreen[1];
        play(challenge, screenClass,
                () -> value((s[0] = (LearnMultScreen) exercise())._answers[0]) * value(s[0]._answers[2]),
                () -> read(s[0]._question), this::type);
    }

    @Test
    void theMultiplicationChallenge() {
        playProduct(ExoType.LEARN_MULT_CHLG, LearnMultScreen.class);
    }

    @Test
    void tensAndHundreds() {
        playProduct(ExoType.LEARN_MULT_UTH, LearnMultUTHScreen.class);
    }

    @Test
    void theTableOf25() {
        playProduct(ExoType.LEARN_MULT_TWENTY_FIVE, LearnMultTwentyFiveScreen.class);
    }

    @Test
    void theMissingFactor() {
        LearnMultScreen[] s = new LearnMultScreen[1];
        play(ExoType.LEARN_MULT_HOLE, HoleMultScreen.class, () -> {
            LearnMultScreen screen = s[0] = (LearnMultScreen) exercise();
            // The factor cell that is not the question holds the known factor, and cell 4 holds
            // the product; for example 24 / 3 gives 8.
            NatDigit shown = screen._question == screen._answers[0] ? screen._answers[2] : screen._answers[0];
            return value(screen._answers[4]) / value(shown);
        }, () -> read(s[0]._question), this::type);
    }

    @Test
    void simpleDivision() {
        LearnMultScreen[] s = new LearnMultScreen[1];
        play(ExoType.LEARN_DIV_SIMPLE, DivSimpleScreen.class,
                () -> value((s[0] = (LearnMultScreen) exercise())._answers[0]) / value(s[0]._answers[2]),
                () -> read(s[0]._question), this::type);
    }

    @Test
    void theDivisionSignHasAGlyphInTheCellsFont() {
        start("Challenges", text("chlg-" + ExoType.LEARN_DIV_SIMPLE.ordinal()));
        NatDigit sign = ((DivSimpleScreen) exercise())._answers[1];
        // Every character of the division sign's text must have a glyph in the skin's "game-font".
        BitmapFont.BitmapFontData font = sign.getSkin().getFont("game-font").getData();
        for (char c : sign.getText().toString().toCharArray())
            assertNotNull(font.getGlyph(c), "no glyph for '" + c + "'");
    }

    @Test
    void easy25() {
        LearnEasyMultTwentyFiveScreen[] s = new LearnEasyMultTwentyFiveScreen[1];
        play(ExoType.LEARN_EASY_MULT_TWENTY_FIVE, LearnEasyMultTwentyFiveScreen.class,
                () -> value((s[0] = (LearnEasyMultTwentyFiveScreen) exercise())._answers[0]) * value(s[0]._answers[2]),
                () -> read(s[0]._question), this::type);
    }

    /**
     * The grid: 0 and 1 the carries, 2 and 3 the two-digit number, 5 the digit, 6 to 8 the result.
     */
    private List<NatDigit> grid() {
        // Relies on the grid's nine cells coming first in the depth-first actor order.
        return actors(NatDigit.class).subList(0, 9);
    }

    private int readGrid() {
        String s = "";
        // An empty cell shows ".", which is dropped; cells ".", "7", "2" read as 72, and three
        // empty cells give -1.
        for (NatDigit d : grid().subList(6, 9)) s += d.getText().toString().replace(".", "");
        return s.isEmpty() ? -1 : Integer.parseInt(s);
    }

    private void typeGrid(int value) {
        // %3d pads on the left: 72 becomes " 72", so cell 6 is skipped, 7 goes into cell 7 and 2
        // into cell 8.
        String digits = String.format("%3d", value);
        for (int i = 0; i < 3; i++) {
            if (digits.charAt(i) == ' ') continue;
            click(grid().get(6 + i));
            click(button(String.valueOf(digits.charAt(i))));
        }
    }

    @Test
    void twoDigitsByOneDigitOnTheGrid() {
        play(ExoType.LEARN_MULT_BY_DGTS, ByDigitMultScreen.class, () -> {
            List<NatDigit> g = grid();
            // Cells 2 and 3 form the two-digit number and cell 5 is the digit; for example 4, 7
            // and 3 give 47 · 3 = 141.
            return (value(g.get(2)) * 10 + value(g.get(3))) * value(g.get(5));
        }, this::readGrid, this::typeGrid);
    }

    @Test
    void theGridIsReadFromItsFilledCells() {
        start("Challenges", text("chlg-" + ExoType.LEARN_MULT_BY_DGTS.ordinal()));
        ByDigitMultScreen screen = (ByDigitMultScreen) exercise();
        List<NatDigit> g = grid();
        int product = (value(g.get(2)) * 10 + value(g.get(3))) * value(g.get(5));
        typeGrid(product);
        assertTrue(screen.answerIsGood());
        // Cell 6 gets a 1 and cell 7 is then cleared, so a digit sits before an empty cell.
        click(g.get(6));
        click(button("1"));
        click(g.get(7));
        click(button(text("Clear")));
        assertEquals(".", g.get(7).getText().toString(), "Clear empties the chosen cell");
        assertFalse(screen.answerIsGood(), "a gap after a digit is not a number");

        click(button(text("Help")));
        boolean shown = false;
        // Help starts the solution, much as a wrong answer does. The loop renders until the screen
        // is active again or 40 s have passed.
        for (float t = 0; !screen.isActive() && t < 40; t += 0.1f) {
            render(0.1f);
            shown |= readGrid() == product;
        }
        assertTrue(shown, "Help fills the columns");
    }

    @Test
    void theChallengeAsksTheMostTriedCellsOfTheStoredTables() {
        // Table 8, tried twice per row, is stored next to table 3, tried once. Every question must
        // come from table 8, and its 11 rows, 0 to 10, must all be asked.
        storeTable(8, 2);
        NatExerciseMultChlg exercise = new NatExerciseMultChlg(game);
        Set<Integer> rows = new HashSet<>();
        while (!exercise.isFinished()) {
            int[] question = exercise.getNewSelection();
            assertEquals(8, question[0]);
            rows.add(question[1]);
            // Each selection is removed before the next one is drawn, and the loop runs until the
            // exercise reports it is finished.
            exercise.removeSelection();
        }
        assertEquals(11, rows.size());
    }

    @Test
    void cellsThatTieOnTheirScoreAreAllAsked() {
        NatScore tied = new NatScore("mult-3");
        // All 11 rows share the score 2, so every one of the three exercise types must ask each
        // row once, 11 questions in all.
        for (int row = 0; row <= 10; row++) tied.push(row, 2f);
        tied.save(game);
        for (NatExercise<?> exercise : List.of(new NatExerciseMultChlg(game), new NatExerciseMultHole(game),
                new NatExerciseDivSimple(game))) {
            int asked = 0;
            for (; !exercise.isFinished(); asked++) {
                exercise.getNewSelection();
                exercise.removeSelection();
            }
            assertEquals(11, asked, exercise.getClass().getSimpleName());
        }
    }

    /**
     * The tens and hundreds solution: the right ball goes at 1.5 s, the left one hops from 2.5 s.
     */
    @Test
    void theTensAndHundredsSolutionKeepsItsPace() {
        start("Challenges", text("chlg-" + ExoType.LEARN_MULT_UTH.ordinal()));
        BaseMathScreen screen = exercise();
        type(1);
        ok();
        List<NatCircle> balls = actors(NatCircle.class);
        float x = balls.get(0).getX();
        // render works in 0.1 s frames, so these calls bring the clock to about 1 s and then about
        // 2.3 s, before the 1.5 s and 2.5 s marks of the solution.
        render(1);
        assertEquals(2, actors(NatCircle.class).size(), "the right ball is still there at 1 s");
        render(1.3f);
        assertEquals(x, balls.get(0).getX(), "the left ball has not moved at 2.3 s");
        // Waits for the solution to finish, for at most 40 s.
        renderUntil(screen::isActive, 40);
    }

    @Test
    void theChallengeWritesItsCellsBackIntoTheTables() {
        NatExerciseMultChlg exercise = new NatExerciseMultChlg(game);
        int[] first = exercise.getNewSelection();
        exercise.pushStep(4f);
        exercise.pushStep(2f);
        exercise.removeSelection();
        int[] second = exercise.getNewSelection();
        exercise.pushStep(3f);
        // Saves with a start of 0 and a duration of 10.
        exercise.save(game, 0, 10);

        NatScore score = game.getScore("mult-3");
        // The first cell's two steps, 4 and 2, add up to 6 in the stored table, and the second
        // cell keeps its single step of 3.
        assertEquals(6f, score.data[first[1]]);
        assertEquals(3f, score.data[second[1]]);
        assertEquals(10f / 11, game.getPreferences().getFloat("result-3"), 0.001f, "the twice-tried cell no longer counts");
        assertEquals(11f / 3, game.getPreferences().getFloat("result-chlg-1"), 0.001f);
        // Only table 3 was stored, so the challenge writes nothing under "mult-4".
        assertNull(game.getScore("mult-4"));
    }
}
