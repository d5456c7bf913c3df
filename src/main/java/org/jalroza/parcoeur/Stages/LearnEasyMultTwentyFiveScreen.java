/*
 * Runs a multiplication drill with its question count set to 10: each round shows "a x b =" across
 * five cells, and the player keys the product into the last cell. prepareQuestion fills the cells
 * from the exercise and points _question at the input cell. The keypad listeners built in
 * createGUI append to that cell or erase from it. answerIsGood parses the cell for the exercise,
 * and showCustomSolution animates the correct value into it. _win and _total feed both the score
 * label and isPerfect.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Widgets.NatDigit;

class LearnEasyMultTwentyFiveScreen extends BaseMathScreen {

    int _maxCharacters = 3;
    int _good;
    NatDigit _question;
    NatDigit[] _answers;
    /**
     * Centre of each of the five cells as a fraction of the screen width.
     */
    private final float[] _cols = new float[5];

    LearnEasyMultTwentyFiveScreen(ParCoeurGame game, Viewport viewport, Skin skin, NatExercise exercise) {

        super(game,viewport, skin, exercise);
        // Column widths in percent, summing to 100. Each centre is the sum of the earlier widths
        // plus half of its own width: 0.14, 0.32, 0.50, 0.68, 0.86.
        int[] q = {28, 8, 28, 8, 28};
        float size = 0;
        for (int i = 0; i < q.length; i++) {
            _cols[i] = (size + q[i] * 0.5f) / 100.0f;
            size += q[i];
        }

        _speed = 1;

        // Removes any digit actors already held in _answers from their parent before new ones are
        // built.
        if (_answers != null) {
            for (NatDigit natDigit : _answers) {
                natDigit.remove();
            }
        }

        _answers = new NatDigit[5];
        for (int i = 0; i < _answers.length; i++) {
            float xPos = getPos(i);
            _answers[i] = new NatDigit(xPos, HEIGHT * 0.5f, "", skin);
            // Cells 0 to 3 (factors and signs) are read-only; only the product cell is writable.
            _answers[i].setReadOnly(i < (_answers.length - 1));
            addActor(_answers[i]);
        }

        _question = null;
        setNbQuestions();
        _total = 0;
        _win = 0;
    }

    void setNbQuestions() {
        _nbQuestions = 10;
    }

    boolean answerIsGood() {
        // An empty or non-numeric entry stays -1, and that value goes to isCorrect in place of a
        // parsed answer.
        int ans = -1;
        try {
            ans = Integer.parseInt(_question.getText().toString());
        } catch (NumberFormatException e) {
        }
        return _exercise.isCorrect(ans);
    }

    void createGUI(Skin skin, float width) {
        createBaseGUI(skin, width, BUNDLE.get("Correct"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (isActive()) {
                    String st = _question.getText().toString();
                    // An empty cell is left as it is; otherwise the last character is dropped.
                    if (st.length() > 0) {
                        st = st.substring(0, st.length() - 1);
                    }
                    _question.setText(st);
                }
            }
        }, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                TextButton b = (TextButton) event.getListenerActor();
                // Input stops at _maxCharacters characters, so at most three digits are typed.
                if (isActive() && _question.getText().toString().length() < _maxCharacters) {
                    String st = _question.getText().toString();
                    st += b.getText();
                    _question.setText(st);
                }
            }
        });
    }

    @Override
    void showCustomSolution() {
        // The solution text is set while the cell is invisible. The cell then grows to 1.5 times
        // its size and fades in over 0.4 s, then shrinks back over 0.4 s. _solutionFinished is set
        // after a 1 s hold, about 1.8 s in total.
        _question.addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        _question.setText(Integer.toString(_exercise.getSolution()));
                    }
                }),
                Actions.parallel(
                        Actions.scaleTo(1.5f, 1.5f, 0.40f),
                        Actions.alpha(1, 0.4f)
                ),
                Actions.scaleTo(1, 1, 0.4f),
                Actions.delay(1.0f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        _solutionFinished = true;
                    }
                })
        ));

    }

    void prepareQuestion() {
        // On completion, every cell is cleared, the middle cell shows the well-done message and
        // the screen is stopped.
        if (_exercise.isFinished()) {
            for (NatDigit natDigit : _answers) {
                natDigit.setText("");
            }
            _answers[2].setText(BUNDLE.get("wellDone"));
            setStopped();
        } else {
            int[] selection = _exercise.getNewSelection();
            // _total rises before the answer, so the second question shows e.g. 1 / 2.
            _total++;
            _scoreLabel.setText(_win + " / " + _total);
            _answers[0].setText(Integer.toString(selection[0]));
            _answers[1].setText("x");
            _answers[2].setText(Integer.toString(selection[1]));
            _answers[3].setText("=");
            _answers[4].setText("");
            _question = _answers[4];
            _good = 2;
        }
    }

    boolean isPerfect() {
        // Requires a finished exercise with every counted question won.
        return _exercise.isFinished() && _win == _total;
    }

    private float getPos(int i) {
        // Shifts the cell 30 units left of its centre; with a width of 1000, cell 4 sits at 1000 *
        // 0.86 - 30 = 830.
        return WIDTH * _cols[i] - 30;
    }
}
