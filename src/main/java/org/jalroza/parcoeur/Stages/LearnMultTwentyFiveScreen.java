/*
 * Plays the worked solution for multiplying a number by 25, and sets up each new question on a
 * fixed row of digit widgets. prepareQuestion writes the operand, 'x' and the second operand into
 * _answers[0..2] and leaves _answers[4] empty for the answer. When the solution is shown,
 * showCustomSolution takes one of two paths. For an operand of 4 or less, it writes the product
 * straight into the answer slot. For a larger operand, it splits the operand into groups of four,
 * animates each group times 25 with its partial product, and then flies the total into the answer
 * slot. All timing comes from scene2d delays counted from when the actors are added, and
 * _solutionFinished is set only by the last action on _question.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Widgets.NatDigit;
import org.jalroza.parcoeur.Widgets.NatRectangle;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Ecran de pratique de la multiplication par 25
 */
class LearnMultTwentyFiveScreen extends LearnMultScreen {
    /**
     * @param game     Game
     * @param viewport Viewport
     * @param skin     Skin
     * @param exercise Exercice
     */
    LearnMultTwentyFiveScreen(final ParCoeurGame game, final Viewport viewport, final Skin skin, final NatExercise<Integer> exercise) {
        super(game, viewport, skin, exercise);
        _maxCharacters = 4;
        // The answer slot _answers[4] sits to the right of the '=' in _answers[3] on the lower
        // row, and it is also the target that showCustomSolution fills.
        _answers[0].setX(WIDTH * 0.05f);
        _answers[3].setPosition(WIDTH * 0.1f, 300f);
        _answers[4].setPosition(WIDTH * 0.4f, 300f);
        _question = _answers[4];
    }

    @Override
    void setNbQuestions() {
        _nbQuestions = 6;
    }

    @Override
    void showCustomSolution() {
        // Hides the answer slot so the animated total can fly in. It becomes visible again only
        // through the closing color action on _question, or through the immediate CORAL in the
        // short branch.
        _question.getColor().a = 0;
        setStopped();

        int[] selection = _exercise.getSelection();
        List<Integer> components = new ArrayList<Integer>();

        // Operands up to 4 need no decomposition and go straight to the short reveal in the else
        // branch.
        int left = selection[1];
        if (left > 4) {
            // Decomposition du nombre en groupes de 4
            while (left > 4) {
                components.add(4);
                left -= 4;
            }
            components.add(left);

            // The full operand is first shown over _answers[0], then slides up to the top row in
            // one second while the '=' fades in after it.
            NatDigit stack = new NatDigit(_answers[0].getX(), _answers[1].getY(), "" + selection[1], _skin);
            NatDigit equal = new NatDigit(WIDTH * 0.25f, 650f, "=", _skin);
            equal.setColor(Color.valueOf("ffffff00"));

            stack.addAction(sequence(moveTo(WIDTH * 0.1f, 650f, 1f)));
            equal.addAction(sequence(delay(1), alpha(1, 1)));

            addActor(stack);
            addActor(equal);

            List<NatDigit> groups = new ArrayList<NatDigit>();
            List<NatDigit> mults = new ArrayList<NatDigit>();
            List<NatDigit> result = new ArrayList<NatDigit>();
            NatDigit mul = new NatDigit(WIDTH * 0.105f, 590f, "x25", _skin);
            mul.setColor(Color.valueOf("ffffff00"));
            mul.addAction(sequence(scaleTo(0.5f, 0.5f), delay(4.5f), alpha(1, 0.5f)));
            addActor(mul);
            // All helper actors are removed by this one sequence, which runs on _question after 3
            // seconds per group plus 8 (17 s for 3 groups). Every actor created below must add its
            // removeActor here, or it stays on stage.
            SequenceAction endSeq = sequence(delay(components.size() * 3 + 8), removeActor(equal), removeActor(stack), removeActor(mul));
            for (int i = 0; i < components.size(); i++) {
                // Groups after the first get a '+' before them and are spaced a quarter of the
                // width apart. The first term fades in at 2 s, and later ones at i + 2.5 s.
                if (i > 0) {
                    NatDigit plus = new NatDigit(WIDTH * 0.25f + WIDTH * 0.25f * i, 650f, "+", _skin);
                    plus.setColor(Color.valueOf("ffffff00"));
                    plus.addAction(sequence(delay(i + 2), alpha(1, 0.5f)));
                    endSeq.addAction(removeActor(plus));
                    addActor(plus);

                    NatDigit term = new NatDigit(WIDTH * 0.375f + WIDTH * 0.25f * i, 650f, "" + components.get(i), _skin);
                    term.setColor(Color.valueOf("ffffff00"));
                    groups.add(term);
                    term.addAction(sequence(delay(2.5f + i), alpha(1, 0.5f)));
                    addActor(term);
                    endSeq.addAction(removeActor(term));

                    mul = new NatDigit(WIDTH * 0.38f + WIDTH * 0.25f * i, 590f, "x 25", _skin);
                    mul.setColor(Color.valueOf("ffffff00"));
                    mults.add(mul);
                    mul.addAction(sequence(scaleTo(0.5f, 0.5f), delay(4.5f), alpha(1, 0.5f)));
                    addActor(mul);
                    endSeq.addAction(removeActor(mul));

                    // Partial products stay fully transparent here and only appear when the
                    // highlight loop tints them CORAL. Every product after the first carries a '+
                    // ' prefix so the row reads as a sum.
                    NatDigit res = new NatDigit(WIDTH * 0.38f + WIDTH * 0.25f * i, 540f, "+ " + components.get(i) * 25, _skin);
                    result.add(res);
                    res.addAction(scaleTo(0.5f, 0.5f));
                    res.setColor(Color.valueOf("ffffff00"));
                    addActor(res);
                    endSeq.addAction(removeActor(res));
                } else {
                    NatDigit term = new NatDigit(WIDTH * 0.375f, 650f, "" + components.get(i), _skin);
                    term.setColor(Color.valueOf("ffffff00"));
                    groups.add(term);
                    term.addAction(sequence(delay(2), alpha(1, 0.5f)));
                    addActor(term);
                    endSeq.addAction(removeActor(term));

                    mul = new NatDigit(WIDTH * 0.38f, 590f, "x 25", _skin);
                    mul.setColor(Color.valueOf("ffffff00"));
                    mults.add(mul);
                    mul.addAction(sequence(scaleTo(0.5f, 0.5f), delay(4.5f), alpha(1, 0.5f)));
                    addActor(mul);
                    endSeq.addAction(removeActor(mul));

                    NatDigit res = new NatDigit(WIDTH * 0.38f, 540f, "" + components.get(i) * 25, _skin);
                    res.setColor(Color.valueOf("ffffff00"));
                    result.add(res);
                    res.addAction(scaleTo(0.5f, 0.5f));
                    addActor(res);
                    endSeq.addAction(removeActor(res));
                }
            }

            // One group is highlighted every 3 seconds: its term at 5 + 3i s, its 'x 25' half a
            // second later, and its partial product at 6 + 3i s. The term and multiplier turn
            // white again afterwards, while the product stays CORAL. groups, mults and result were
            // filled in the same loop, so index i is the same group in all three lists.
            for (int i = 0; i < groups.size(); i++) {
                NatDigit g = groups.get(i);
                g.addAction(delay(5 + i * 3, parallel(sequence(scaleBy(0.3f, 0.3f, 0.3f), scaleBy(-0.3f, -0.3f, 0.3f)), color(Color.CORAL, 1))));
                NatDigit u = mults.get(i);
                u.addAction(delay(5.5f + i * 3, parallel(sequence(scaleBy(0.3f, 0.3f, 0.3f), scaleBy(-0.3f, -0.3f, 0.3f)), color(Color.CORAL, 1))));
                NatDigit r = result.get(i);
                r.addAction(delay(6 + i * 3, parallel(sequence(scaleBy(0.3f, 0.3f, 0.3f), scaleBy(-0.3f, -0.3f, 0.3f)), color(Color.CORAL, 1))));
                groups.get(i).addAction(delay(6.5f + i * 3, color(Color.WHITE, 0.5f)));
                mults.get(i).addAction(delay(7 + i * 3, color(Color.WHITE, 0.5f)));
            }

            // After the last group, the frame fades in at 3·size + 4 s, the '=' at +5 s and the
            // total at +6 s. With 2 groups, they appear at 10, 11 and 12 s.
            NatRectangle rec = new NatRectangle(WIDTH * 0.3f, 570f, WIDTH * 0.3f * result.size() - 20, 50f, Color.valueOf("00000000"), Color.CORAL);
            rec.getColor().a = 0;
            rec.addAction(sequence(delay(groups.size() * 3 + 4), alpha(1, 1)));
            addActor(rec);

            NatDigit equalsSign = new NatDigit(WIDTH * 0.32f, 490f, "=", _skin);
            equalsSign.setColor(Color.valueOf("ffffff00"));
            equalsSign.addAction(sequence(scaleTo(0.5f, 0.5f), delay(groups.size() * 3 + 5), parallel(color(Color.CORAL, 1),
                    sequence(scaleTo(0.7f, 0.7f, 0.3f), scaleTo(0.5f, 0.5f, 0.3f)))));
            addActor(equalsSign);

            // The total is selection[0] times selection[1]. After its pulse, it moves onto
            // _question and grows to full scale, matching the text set on _question just below.
            NatDigit finalres = new NatDigit(WIDTH * 0.5f, 490f, "" + selection[0] * selection[1], _skin);
            finalres.setColor(Color.valueOf("ffffff00"));
            finalres.addAction(sequence(alpha(0), scaleTo(0.5f, 0.5f), delay(groups.size() * 3 + 6), parallel(color(Color.CORAL, 1),
                    sequence(scaleTo(0.7f, 0.7f, 0.3f), scaleTo(0.5f, 0.5f, 0.3f))), parallel(moveTo(_question.getX(), _question.getY(), 1), scaleTo(1, 1, 1))));
            addActor(finalres);

            endSeq.addAction(removeActor(equalsSign));
            endSeq.addAction(removeActor(finalres));
            endSeq.addAction(removeActor(rec));

            // _question already holds the same text but stays transparent until it fades in at
            // 3·size + 8 s. That is the same moment endSeq removes the flying copy, so the swap is
            // hidden.
            _question.setText(finalres.getText());
            _question.addAction(endSeq);
            _question.addAction(sequence(delay(groups.size() * 3 + 8), color(Color.WHITE, 1), run(new Runnable() {
                @Override
                public void run() {
                    _solutionFinished = true;
                }
            })));
        } else {
            // Short case: the product is written directly into the answer slot, and color(CORAL)
            // makes the slot opaque again before the pulse.
            _question.setText("" + selection[0] * selection[1]);
            _question.addAction(sequence(parallel(color(Color.CORAL), scaleTo(1.5f, 1.5f, 0.3f)), scaleTo(1, 1, 0.3f), delay(1), color(Color.WHITE, 1), run(new Runnable() {
                @Override
                public void run() {
                    _solutionFinished = true;
                }
            })));
        }
    }

    @Override
    void prepareQuestion() {
        // Once the exercise reports it is finished, every slot is cleared and _answers[0] moves to
        // the middle to show the localized well-done text.
        if (_exercise.isFinished()) {
            for (NatDigit n : _answers) {
                n.setText("");
            }
            _answers[0].setX(WIDTH / 2f);
            _answers[0].setText(BUNDLE.get("wellDone"));
            setStopped();
        } else {
            // Each new selection adds one to the total in the 'win / total' score before it is
            // answered.
            int[] selection = _exercise.getNewSelection();
            _total++;
            _scoreLabel.setText(_win + " / " + _total);
            _answers[0].setText("" + selection[1]);
            // Each part is placed 20 px after the right edge of the previous one, so a longer
            // operand pushes the sign and the second operand to the right.
            float x = _answers[0].getX() + _answers[0].getWidth() + 20;
            _answers[1].setX(x);
            _answers[1].setText("x");
            x = _answers[1].getX() + _answers[1].getWidth() + 20;
            _answers[2].setX(x);
            _answers[2].setText("" + selection[0]);
            _answers[3].setText("=");
            _answers[4].setText("");
            _good = 2;
        }
    }
}
