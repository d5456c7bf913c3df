/*
 * Runs a drill that hides one factor instead of the product. It keeps the layout, keypad, answer
 * check and solution animation inherited from LearnMultScreen and changes only how a question is
 * laid out. _question points at whichever factor cell is left empty, while the last cell shows the
 * product.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Widgets.NatDigit;

class HoleMultScreen extends LearnMultScreen {

    HoleMultScreen(ParCoeurGame game, Viewport viewport, Skin skin, NatExercise<int[]> exercice) {
        super(game, viewport,skin,exercice);
    }

    void prepareQuestion() {
        if (_exercise.isFinished()) {
            for (NatDigit natDigit : _answers) {
                natDigit.setText("");
            }
            _answers[2].setText(BUNDLE.get("wellDone"));
            setStopped();
        } else {
            int[] selection = _exercise.getNewSelection();
            _total++;
            _scoreLabel.setText(_win + " / " + _total);
            // selection[0] picks the hidden factor: non-zero hides the right operand, zero hides
            // the left; selection[1] is the shown factor and selection[2] the product.
            if (selection[0] != 0) {
                _answers[0].setText(Integer.toString(selection[1]));
                _answers[2].setText("");
                // The empty factor cell becomes the input target, so the inherited keypad
                // listeners and solution animation act on it.
                _question = _answers[2];
            } else {
                _answers[0].setText("");
                _answers[2].setText(Integer.toString(selection[1]));
                _question = _answers[0];
            }

            _answers[1].setText("x");

            _answers[3].setText("=");
            _answers[4].setText(Integer.toString(selection[2]));
            _good = 2;
        }
    }

}
