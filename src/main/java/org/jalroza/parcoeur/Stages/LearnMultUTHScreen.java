/*
 * Plays the worked solution for multiplying by 10, 100 or 1000, and sets up each new question.
 * prepareQuestion writes selection[0] x selection[1] into _answers[0..2], spaced by 60 px per
 * character, and leaves the answer slot _answers[4] empty. showCustomSolution reduces each operand
 * to its leading digit and power of ten and shows the small product of the leading digits. A ball
 * then hops once per trailing zero, and each hop appends a '0' to _question. Every step is chained
 * on the left ball's action sequence, whose end fades _question to white and sets
 * _solutionFinished.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Widgets.NatCircle;
import org.jalroza.parcoeur.Widgets.NatDigit;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Ecran de pratique de la multiplication par 10, 100 et 1000
 */
class LearnMultUTHScreen extends LearnMultScreen {
    /**
     * @param game     Game
     * @param viewport Viewport
     * @param skin     Skin
     * @param exercise NatExercise
     */
    LearnMultUTHScreen(final ParCoeurGame game, final Viewport viewport, final Skin skin, final NatExercise<Integer> exercise) {
        super(game, viewport, skin, exercise);
        _maxCharacters = 8;
        // Left alignment makes each text grow rightward from its x, which the per-character
        // spacing in prepareQuestion depends on.
        for (NatDigit n : _answers) {
            n.setAlignment(Align.left);
        }
        _answers[3].setPosition(WIDTH * 0.08f, 300f);
        _answers[4].setPosition(WIDTH * 0.2f, 300f);
        _answers[0].setX(WIDTH * 0.1f);

        _question = _answers[4];
    }

    @Override
    void showCustomSolution() {
        setStopped();

        NatCircle leftBall = new NatCircle(_answers[0].getX(), _answers[0].getY() + 70f, 15, Color.GREEN, Color.BLACK);
        NatCircle rightBall = new NatCircle(_answers[2].getX(), _answers[2].getY() + 70f, 15, Color.GREEN, Color.BLACK);
        addActor(leftBall);
        addActor(rightBall);

        int[] selection = _exercise.getSelection();
        // Trailing digits are stripped to find the leading digit and its place value: 300 gives a
        // = 3 and u = 100. Lower digits are dropped, so 345 also gives 3 and 100.
        int a = selection[0];
        int u = 1;
        while (a >= 10) {
            a /= 10;
            u *= 10;
        }
        int b = selection[1];
        int t = 1;
        while (b >= 10) {
            b /= 10;
            t *= 10;
        }

        Label equa = new Label("", _answers[0].getSkin());
        // When both leading digits are 1, the small equation adds nothing, so the label stays
        // empty.
        if (a != 1 || b != 1)
            equa.setText(a + "x" + b + "=" + (a * b));
        equa.setPosition(20f, 500f);
        equa.setColor(Color.CLEAR);
        addActor(equa);

        rightBall.addAction(sequence(delay(1.5f), removeActor()));
        _question.setColor(Color.CLEAR);
        // _question starts with the bare product of the leading digits, and the hops below append
        // its zeros.
        _question.setText("" + a * b);
        equa.addAction(sequence(color(Color.GREEN, 1), color(Color.ORANGE, 1), delay(1)));

        SequenceAction seq = sequence(delay(1.5f), delay(1));
        _question.setColor(Color.GREEN);
        // There is one hop and one '0' per factor of ten in u. Each Runnable reads the current
        // text when it runs, so the zeros accumulate in order.
        int unit = 1;
        while (unit < u) {
            unit *= 10;
            seq.addAction(delay(1));
            seq.addAction(parallel(moveBy(50, 0, 0.5f, Interpolation.bounceOut), run(new Runnable() {
                @Override
                public void run() {
                    _question.setText(_question.getText() + "0");
                }
            })));
        }
        seq.addAction(delay(1));
        // The jump to the right operand appends one '0' itself, and the loop after it adds one per
        // further factor of ten in t. For 30 x 200: '6', the hop gives '60', the jump '600', and
        // one more hop '6000'.
        seq.addAction(parallel(moveTo(_answers[2].getX() + 45, _answers[2].getY() + 70f, 1, Interpolation.bounceOut), run(new Runnable() {
            @Override
            public void run() {
                _question.setText(_question.getText() + "0");
            }
        })));
        unit = 10;
        while (unit < t) {
            unit *= 10;
            seq.addAction(delay(1));
            seq.addAction(parallel(moveBy(50, 0, 0.5f, Interpolation.bounceOut), run(new Runnable() {
                @Override
                public void run() {
                    _question.setText(_question.getText() + "0");
                }
            })));
        }

        seq.addAction(delay(2));
        seq.addAction(removeActor(equa));
        // The question turns white only once the ball's hops end, so all zeros are in place
        // before the solution is marked finished.
        seq.addAction(Actions.addAction(sequence(color(Color.WHITE, 1), run(new Runnable() {
            @Override
            public void run() {
                _solutionFinished = true;
            }
        })), _question));
        seq.addAction(removeActor(leftBall));
        leftBall.addAction(seq);
    }

    /**
     * Nombre de chiffres d'un nombre
     *
     * @param n nombre
     * @return int
     */
    private int digitsCount(int n) {
        int length = 1;
        // Counts digits by repeated division by 10, so 1000 gives 4. Zero and negative numbers
        // give 1.
        while (n > 9) {
            length++;
            n /= 10;
        }
        return length;
    }

    @Override
    void prepareQuestion() {
        if (_exercise.isFinished()) {
            for (NatDigit n : _answers) {
                n.setText("");
            }
            _answers[0].setText(BUNDLE.get("wellDone"));
            setStopped();
        } else {
            int[] selection = _exercise.getNewSelection();
            _total++;
            _scoreLabel.setText(_win + " / " + _total);
            _answers[0].setText("" + selection[0]);
            // Each part is placed 60 px per character after the previous x, rather than by the
            // widget's measured width.
            float x = _answers[0].getX() + _answers[0].getText().length() * 60;
            _answers[1].setX(x);
            _answers[1].setText("x");
            x = _answers[1].getX() + _answers[1].getText().length() * 60;
            _answers[2].setX(x);
            _answers[2].setText("" + selection[1]);
            _answers[3].setText("=");
            _answers[4].setText("");
            _good = 2;
        }
    }

    @Override
    void setNbQuestions() {
        _nbQuestions = 6;
    }
}
