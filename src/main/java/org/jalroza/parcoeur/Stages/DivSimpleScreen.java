/*
 * Division drill built on HoleMultScreen. Each question shows "dividend ÷ divisor =" with the
 * answer slot blank, and the help animation explains the quotient through the matching
 * multiplication. prepareQuestion fills the shared _answers slots and points _question at slot 4,
 * which showCustomSolution later fills with the exercise's solution.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Widgets.NatDigit;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

class DivSimpleScreen extends HoleMultScreen {
    DivSimpleScreen(ParCoeurGame game, Viewport viewport, Skin skin, NatExercise<int[]> exercise) {
        super(game, viewport, skin, exercise);
    }
    /**
     * Slots: 0 holds the dividend (newQuestion[1]), 1 the ÷ sign, 2 the divisor (newQuestion[0]),
     * 3 "=", and 4 the empty answer. On a finished exercise every slot is emptied and slot 2 shows
     * the congratulation text before stopping.
     */
    @Override
    void prepareQuestion() {
        // Prepare the new question
        int[] newQuestion;

        // No more questions, finished?
        if (_exercise.isFinished()) {
            for (NatDigit answer : _answers)
                answer.setText("");
            _answers[2].setText(BUNDLE.get("wellDone"));
            setStopped();
            return;
        }

        // Get a new exercise
        newQuestion = _exercise.getNewSelection();

        // Update the score
        _total++;
        _scoreLabel.setText(_win + " / " + _total);

        // Set the text
        _answers[0].setText(Integer.toString(newQuestion[1]));
        _answers[4].setText("");
        // The solution animation below writes the quotient into _question.
        _question = _answers[4];
        _answers[1].setText("÷");
        _answers[3].setText("=");
        _answers[2].setText(Integer.toString(newQuestion[0]));

        _good = 2;
    }
    /**
     * Builds the row "divisor x quotient = dividend" at y 500. Clones of the divisor and dividend
     * slide in, tinted yellow and orange like their originals, while "x", "=" and the quotient
     * fade in. Example: for 42 ÷ 6 the row reads 6 x 7 = 42. The quotient flies to the answer slot
     * from about 5 s and is written there at about 6 s. _solutionFinished is set at about 7 s,
     * once the red highlight on the answer slot has faded.
     */
    @Override
    void showCustomSolution() {
        Color transparentWhite = Color.valueOf("ffffff00");
        NatDigit divisorClone = _answers[2].duplicate();
        divisorClone.addAction(sequence(moveTo(50, 500, 1f), color(Color.YELLOW, 1f), delay(4), alpha(0, 1f),
                removeActor()));

        _answers[2].addAction(sequence(delay(1), color(Color.YELLOW, 1f), delay(4), color(Color.WHITE, 1f)));

        NatDigit x = new NatDigit(150, 500, "x", _skin);
        x.setColor(transparentWhite);
        x.addAction(sequence(alpha(0), delay(1), alpha(1, 1f),
                delay(4), alpha(0, 1f), removeActor()));

        // Puts the quotient to the right of "x" and leaves 80 units for it before the "=" sign.
        float valueX = 150 + 20 + x.getWidth();
        float expX = valueX + 80;
        final NatDigit exp  = new NatDigit(expX, 500, "=", _skin);
        exp.setColor(transparentWhite);
        exp.addAction(sequence(alpha(0), delay(1), alpha(1, 1f),
                delay(4), alpha(0, 1f), removeActor()));

        NatDigit dividendClone = _answers[0].duplicate();
        dividendClone.addAction(sequence(moveTo(expX + exp.getWidth() + 10, 500, 1f), color(Color.ORANGE, 1f), delay(4), alpha(0, 1f),
                removeActor()));

        _answers[0].addAction(sequence(delay(1), color(Color.ORANGE, 1f), delay(4), color(Color.WHITE, 1f)));

        final NatDigit solution = new NatDigit(valueX, 500, Integer.toString(_exercise.getSolution()), _skin);
        solution.setColor(transparentWhite);
        solution.addAction(sequence(alpha(0), delay(2), run(new Runnable() {
            @Override
            public void run() {
                solution.setText(Integer.toString(_exercise.getSolution()));
            }
        }), color(Color.GREEN, 1f), delay(2), moveTo(_answers[4].getX(), _answers[4].getY(), 1),
                run(new Runnable() {
                    @Override
                    public void run() {
                        _question.setColor(Color.WHITE);
                        _question.setText(Integer.toString(_exercise.getSolution()));
                    }
                }), removeActor()));

        addActor(divisorClone);
        addActor(x);
        addActor(dividendClone);
        addActor(exp);
        addActor(solution);

        _question.addAction(sequence(color(Color.RED, 1), delay(4), color(Color.WHITE, 1f),
                delay(1), run(new Runnable() {
            @Override
            public void run() {
                _solutionFinished = true;
            }
        })));
    }

}
