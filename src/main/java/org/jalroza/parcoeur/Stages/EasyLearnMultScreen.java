/*
 * Runs a drill that multiplies one table: eleven faded help labels show that table from a x 0 to a
 * x 10, and each round shows "a x b =" across five cells below them. The player keys the product
 * into the last cell. The screen registers itself with the exercise, and the exercise can then
 * call sendCurrent to highlight a help label or fade it out. prepareQuestion fills the cells and
 * points _question at the input cell. The keypad listeners built in createGUI edit that cell, and
 * answerIsGood and showCustomSolution read it and overwrite it.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Models.NatExerciseEasyLearnMult;
import org.jalroza.parcoeur.Widgets.NatDigit;

class EasyLearnMultScreen extends BaseMathScreen implements INatGame {

    int _maxCharacters = 3;
    int _good;
    NatDigit _question;
    NatDigit[] _answers;
    NatDigit[] _help;
    /**
     * Centre of each of the five drill cells as a fraction of the screen width, filled in by the
     * constructor.
     */
    private final float[] _cols = new float[5];

    EasyLearnMultScreen(ParCoeurGame game, Viewport viewport, Skin skin, NatExercise<Integer> exercice) {

        super(game, viewport, skin, exercice);
        // Column widths in percent, summing to 100. Each centre is the sum of the widths before it
        // plus half of its own width, which gives 0.14, 0.32, 0.50, 0.68 and 0.86.
        int[] q = {28, 8, 28, 8, 28};
        float size = 0;
        for (int i = 0; i < q.length; i++) {
            _cols[i] = (size + q[i] / 2.0f) / 100.0f;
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

        ((NatExerciseEasyLearnMult)_exercise).register(this);

        // Builds one label for each multiplier from 0 to 10; with table 7, label 3 reads 7x3=21.
        // Labels 0-4 go in the left column at a quarter of the width. Labels 5-10 go in the right
        // column at 0.7 of the width, with i-5 picking the row, so the right column uses all six
        // heights and the left column only the top five.
        _help = new NatDigit[11];
        float[] yPos ={HEIGHT * 0.85f,HEIGHT * 0.79f,HEIGHT * 0.73f,HEIGHT * 0.67f,HEIGHT * 0.61f,HEIGHT * 0.55f};
        for (int i = 0; i < _help.length; i++) {
            int a = ((NatExerciseEasyLearnMult)exercice).getTable();
            String lab = String.format("%dx%d=%d", a,i,a*i);
            float xPos = (i<5)?WIDTH * 0.25f: WIDTH * 0.7f;
            _help[i] = new NatDigit(xPos, yPos[(i<5)?i:i-5], lab, skin);
            _help[i].setScale(0.6f);
            _help[i].setColor(Color.ORANGE);
            _help[i].getColor().a=0.7f;
            addActor(_help[i]);
        }

        _answers = new NatDigit[5];
        for (int i = 0; i < _answers.length; i++) {
            float xPos = getPos(i);
            // The drill row sits at 0.4 of the height, below the lowest help row at 0.55.
            _answers[i] = new NatDigit(xPos, HEIGHT * 0.4f, "", skin);
            // Only the last cell, the product, is writable; the factor and sign cells are
            // read-only.
            _answers[i].setReadOnly(i < (_answers.length - 1));
            addActor(_answers[i]);
        }

        _question = null;
        setNbQuestions();
        _total = 0;
        _win = 0;
        setGrowingSound("media/coucou.mp3");
    }

    @Override
    boolean answerIsGood() {
        // Empty or non-numeric input leaves -1, and that value is passed to isCorrect in place of
        // a parsed answer.
        int ans = -1;
        try {
            ans = Integer.parseInt(_question.getText().toString());
        } catch (NumberFormatException e) {
        }
        return _exercise.isCorrect(ans);
    }

    @Override
    void createGUI(Skin skin, float width) {
        createBaseGUI(skin, width, BUNDLE.get("Correct"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (isActive()) {
                    String st = _question.getText().toString();
                    // Erasing drops the last character and leaves an empty cell unchanged.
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
                // Appends the pressed button's text only while the cell holds fewer than
                // _maxCharacters characters, so at most three digits can be typed.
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
        // Hides the cell at once and sets the solution text while it is invisible. The cell then
        // grows to 1.5 times its size while fading in over 0.4 s, and shrinks back over 0.4 s.
        // _solutionFinished is set only after a further 1 s pause, about 1.8 s after the start.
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

    @Override
    void prepareQuestion() {
        // Once the exercise is finished, the screen clears all cells, shows the well-done message
        // in the middle cell and stops.
        if (_exercise.isFinished()) {
            for (NatDigit natDigit : _answers) {
                natDigit.setText("");
            }
            _answers[2].setText(BUNDLE.get("wellDone"));
            setStopped();
        } else {
            // selection[0] and selection[1] are the two factors shown; the result cell is left
            // empty for input.
            int[] selection = _exercise.getNewSelection();
            // _total is counted when a question is shown, so the label reads 3 / 4 while the
            // fourth question is still unanswered.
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

    @Override
    boolean isPerfect() {
        // True only when the exercise is finished and every question shown was won.
        return _exercise.isFinished() && _win == _total;
    }

    private float getPos(int i) {
        // Places the cell 30 units left of its column centre; with a width of 800, cell 2 sits at
        // 800 * 0.5 - 30 = 370.
        return WIDTH * _cols[i] - 30;
    }


    @Override
    void setNbQuestions() {
        _nbQuestions = 42;
    }

    @Override
    public void sendCurrent(int n, boolean set) {
        // When set is true, the label turns yellow, fades to 0.7 alpha and grows to full size over
        // 0.5 s, then shrinks back to 0.6 over 0.5 s. Otherwise it fades out over 2 s. n indexes
        // _help, so it must lie between 0 and 10.
        if (set) _help[n].addAction(Actions.sequence(
                Actions.parallel(
                        Actions.color(Color.YELLOW),
                        Actions.alpha(0.7f, 0.5f),
                        Actions.scaleTo(1.0f,1.0f,.5f)),
                Actions.scaleTo(0.6f,0.6f,.5f)
                ));
        else _help[n].addAction(Actions.alpha(0,2));
    }
}
