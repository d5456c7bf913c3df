/*
 * Runs a column multiplication drill where a two-digit number is multiplied by a single digit and
 * the learner types the product digit by digit. prepareQuestion writes the operands into fixed
 * slots of the shared _answers array. Click listeners make one editable slot _active, and the
 * keypad listeners from createGUI write into that slot. answerIsGood reads the three result slots
 * through parseInt and asks the exercise whether the value is correct. The help path plays two
 * timed fill animations in order, units first, because the second step reads the carry that the
 * first one writes.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Arrays;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Widgets.NatDigit;
import org.jalroza.parcoeur.Widgets.NatRectangle;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

// Question by digit: two-digit number times one digit
class ByDigitMultScreen extends BaseMathScreen {
    // Screen management
    private NatDigit[] _answers;
    /**
     * Indexed like _answers. True marks the two operand digits, the sign and the single-digit
     * operand, whose click listener then does nothing.
     */
    private final boolean[] _readOnly;
    /**
     * Slot currently receiving keypad input. It is null until the first click on an editable slot,
     * and only one slot is highlighted at a time.
     */
    private NatDigit _active;
    private NatRectangle _bar;

    ByDigitMultScreen(ParCoeurGame game, Viewport viewport, Skin skin, NatExercise<Integer> exercise) {
        super(game, viewport, skin, exercise);
        _speed = 0.3f;
        _nbQuestions = 4;

        // Slot layout: 0 and 1 are the smaller carry slots above the operand, 2 and 3 the tens and
        // units of the two-digit operand, 4 the sign, 5 the single digit under the units column,
        // and 6 to 8 the three-digit result row.
        _answers = new NatDigit[9];

        // The question digits and the sign cannot be selected
        _readOnly = new boolean[] {false, false, true, true, true, true, false, false, false};

        // Column spacing and row height as fractions of the screen size; the result row sits 3.2
        // rows down to leave room for the bar placed at 2.1 rows.
        float w = WIDTH * 0.15f;
        float h = HEIGHT * 0.1f;

        // Make digits
        _answers[0] = new NatDigit(200 + 10, 600, ".", skin, 0.7f);
        _answers[1] = new NatDigit(200 + 10 + w, 600, ".", skin, 0.7f);

        _answers[2] = new NatDigit(200, 600 - h, ".", skin);
        _answers[3] = new NatDigit(200 + w, 600 - h, ".", skin);
        _answers[4] = new NatDigit(200 - w, 600 - h * 2, "x", skin);
        _answers[5] = new NatDigit(200 + w, 600 - h * 2, ".", skin);

        _answers[6] = new NatDigit(200 - w, 600 - h * 3.2f, ".", skin);
        _answers[7] = new NatDigit(200, 600 - h * 3.2f, ".", skin);
        _answers[8] = new NatDigit(200 + w, 600 - h * 3.2f, ".", skin);

        // Put bar
        _bar.setPosition(200 - 65, 600 - h * 2.1f);

        _total = 0;
        _win = 0;

        for (int i = 0; i < _answers.length; i++) {
            final NatDigit answer = _answers[i];
            addActor(answer);

            final int answerIndex = i;
            answer.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicks are ignored while the screen is inactive and on read-only slots;
                    // otherwise the previous selection goes back to white before the new one turns
                    // yellow.
                    if (isActive() && !_readOnly[answerIndex]) {
                        if (_active != null) {
                            _active.setSelected(false);
                            _active.setColor(Color.WHITE);
                        }

                        _active = answer;
                        _active.setSelected(true);
                        _active.setColor(Color.YELLOW);
                    }
                }
            });
        }
    }
    /**
     * Animates one partial product. Clones of the two factors and the sign slide to the row at y
     * 650, followed by an optional carry, then "=" and the two result digits; after a few seconds
     * the result digits fly into result10 and result1 and overwrite their text. The carry is shown
     * only when retain holds text sorting between "0" and "9", and it shifts the equation 120
     * units right. Example: 7 times 6 with carry 4 gives 46, so result10 gets "4" and result1 gets
     * "6"; a zero tens digit is written as an empty string.
     */
    private void fill(final NatDigit numberA,
                      final NatDigit sign,
                      final NatDigit numberB,
                      final NatDigit retain,
                      final NatDigit result10,
                      final NatDigit result1) {
        Color transparentWhite = Color.valueOf("ffffff00");
        NatDigit numberAClone = numberA.duplicate();
        NatDigit numberBClone = numberB.duplicate();
        NatDigit signClone = sign.duplicate();

        NatDigit retainClone = null;
        NatDigit plusSign = null;
        int retainValue = 0;
        float shiftX = 0;
        if (retain.getText().toString().compareTo("0") >= 0 && retain.getText().toString().compareTo("9") <= 0) {
            retain.setColor(Color.CYAN);
            retainClone = retain.duplicate();
            retainValue = Integer.parseInt(retainClone.getText().toString());
            plusSign = new NatDigit(200+10, 650, "+", sign.getSkin());
            plusSign.setColor(transparentWhite);
            addActor(retainClone);
            addActor(plusSign);
            shiftX = 120;
        }

        numberA.setColor(Color.YELLOW);
        numberAClone.setColor(Color.YELLOW);
        numberB.setColor(Color.ORANGE);
        numberBClone.setColor(Color.ORANGE);

        addActor(numberAClone);
        addActor(numberBClone);
        addActor(signClone);
        NatDigit result10c = new NatDigit(250+shiftX, 650, result10.getText(), result10.getSkin());
        result10c.setColor(new Color(0x00ff0000));
        NatDigit result1c = new NatDigit(250+40+shiftX, 650, result1.getText(), result1.getSkin());
        result1c.setColor(new Color(0xff7f5000));

        NatDigit exp = new NatDigit(200+shiftX, 650, "=", numberA.getSkin());
        exp.setColor(new Color(0xffffff00));
        addActor(exp);
        addActor(result10c);
        addActor(result1c);

        // Factor text that is not a digit, such as the "." placeholder, counts as 0.
        int nA = 0, nB = 0;
        String text = numberA.getText().toString();
        if (text.compareTo("0") >= 0 && text.compareTo("9") <= 0)
            nA = Integer.parseInt(numberA.getText().toString());
        text = numberB.getText().toString();
        if (text.compareTo("0") >= 0 && text.compareTo("9") <= 0)
            nB = Integer.parseInt(numberB.getText().toString());
        int r = nA * nB;
        if (retainValue != 0)
            r += retainValue;
        // Splits the sum into tens and units, e.g. r = 46 gives r10 = 4 and r1 = 6.
        int r10 = r / 10;
        int r1 = r - (r10 * 10);
        if (r10 == 0)
            result10c.setText("");
        else
            result10c.setText("" + r10);
        result1c.setText("" + r1);

        // Factor clones travel for 1 s, hold for 4 s and return in 0.5 s, so each factor stays
        // highlighted for about 5.5 s before it reverts to white.
        numberAClone.addAction(sequence(moveTo(40, 650, 1f), delay(4), moveTo(numberA.getX(), numberA.getY(), 0.5f), run(new Runnable() {
            @Override
            public void run() {
                numberA.setColor(Color.WHITE);
            }
        }), removeActor()));
        numberBClone.addAction(sequence(moveTo(140, 650, 1f), delay(4), moveTo(numberB.getX(), numberB.getY(), 0.5f), run(new Runnable() {
            @Override
            public void run() {
                numberB.setColor(Color.WHITE);
            }
        }), removeActor()));
        signClone.addAction(sequence(moveTo(90, 650, 1f), delay(4), alpha(0, 1f), removeActor()));
        exp.addAction(sequence(alpha(0), delay(1), alpha(1, 0.3f), delay(2), alpha(0, 1f), removeActor()));
        if (retainValue != 0) {
            retainClone.addAction(sequence(delay(0.5f), alpha(1, 0.5f),
                    parallel(moveTo(200+60, 650, 0.5f), scaleTo(1, 1, 0.5f)),
                    delay(2.5f),
                    parallel(moveTo(retain.getX(), retain.getY(), 0.5f), scaleTo(retain.getScaleX(), retain.getScaleY(), 0.5f)),
                    run(new Runnable() {
                        @Override
                        public void run() {
                            retain.setColor(Color.WHITE);
                        }
                    }), removeActor()));
            plusSign.addAction(sequence(alpha(0), delay(1), alpha(1, 0.3f), delay(4), alpha(0, 1f), removeActor()));
        }

        // Result digits fade in after 1 s and land on their target slots about 4.5 s (tens) and
        // 3.5 s (units) after the call; only then is the slot text replaced.
        result10c.addAction(sequence(alpha(0), delay(1f), alpha(1, 1f), delay(2),
                parallel(moveTo(result10.getX(), result10.getY(), 0.5f), scaleTo(result10.getScaleX(), result10.getScaleY(), 0.5f)),
                run(new Runnable() {
                    @Override
                    public void run() {
                        result10.setText(result10c.getText());
                    }
                }), removeActor(result10c)));
        result1c.addAction(sequence(alpha(0), delay(1f), alpha(1, 1f), delay(1),
                parallel(moveTo(result1.getX(), result1.getY(), 0.5f), scaleTo(result1.getScaleX(), result1.getScaleY())),
                run(new Runnable() {
                    @Override
                    public void run() {
                        result1.setText(result1c.getText());
                    }
                }), removeActor(result1c)));
    }
    /**
     * Plays the worked solution as two fill steps chained on slot 0's action queue. The first
     * multiplies the units digit by the single digit, writing the tens into carry slot 0 and the
     * units into slot 8. The second multiplies the tens digit by the single digit, adds that
     * carry, and fills slots 6 and 7. The 6 s gap lets the first step's tens digit land in slot 0,
     * at about 4.5 s, before the second step reads it. Example: 47 x 6 gives 42, so slot 0 = 4 and
     * slot 8 = 2; then 4 x 6 + 4 = 28 fills slots 6 and 7, showing 282.
     */
    @Override
    void showCustomSolution() {
        setStopped();

        // Clears the upper carry slot so the first step starts without a carry.
        _answers[1].setText(".");

        _answers[0].addAction(sequence(run(new Runnable() {
            @Override
            public void run() {
                fill(_answers[3], _answers[4], _answers[5], _answers[1], _answers[0], _answers[8]);
            }
        }), delay(6), run(new Runnable() {
            @Override
            public void run() {
                fill(_answers[2], _answers[4], _answers[5], _answers[0], _answers[6], _answers[7]);
            }
        }), delay(8), run(new Runnable() {
            @Override
            public void run() {
                // The 8 s delay outlasts every animation of the second step; the longest, the plus
                // sign, ends after about 6.3 s.
                _solutionFinished = true;
            }
        })));
    }
    /**
     * When the exercise is finished, all slots are emptied and the congratulation text goes into
     * the sign slot before the screen stops. Otherwise the score counter is advanced, the carry
     * and result slots are reset to ".", and the operands from getNewSelection are written: index
     * 0 into slots 2 and 3, index 1 into slot 5.
     */
    @Override
    void prepareQuestion() {
        if (_exercise.isFinished()) {
            for (NatDigit answer : _answers) {
                answer.setSelected(false);
                answer.setText("");
            }

            _answers[4].setText(BUNDLE.get("wellDone"));
            setStopped();
            return;
        }

        // Get a new question
        int[] listQuestions = _exercise.getNewSelection();
        _total++;
        _scoreLabel.setText(_win + " / " + _total);

        clearDigits(_answers, new int[] {0, 1, 6, 7, 8});
        setDigits(_answers, new int[] {2, 3}, listQuestions[0]);
        setDigits(_answers, new int[] {5}, listQuestions[1]);
    }
    /**
     * Keypad buttons write their label into the active slot and Clear puts back the "."
     * placeholder; both do nothing while the screen is inactive or no slot is selected. Also
     * creates the bar under the operands and a Help button that starts the solution.
     */
    @Override
    void createGUI(Skin skin, float width) {
        // Defines listeners
        ClickListener onClear = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (isActive()) {
                    if (_active != null)
                        _active.setText(".");
                }
            }
        };

        ClickListener onDigit = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                TextButton button = (TextButton) event.getListenerActor();
                if (isActive()) {
                    if (_active != null)
                        _active.setText(button.getText());
                }
            }
        };

        createBaseGUI(skin, width, BUNDLE.get("Clear"), onClear, onDigit);

        _bar = new NatRectangle(0, 0, 200, 9, Color.WHITE, Color.BLACK);
        addActor(_bar);

        float h = width / 6;
        TextButton helpSolution = new TextButton(BUNDLE.get("Help"), skin);
        helpSolution.setWidth(WIDTH / 3f);
        helpSolution.setHeight(h * 2 / 3);
        helpSolution.setPosition(0, h * 3);
        addActor(helpSolution);
        helpSolution.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (isActive())
                    showSolution();
            }
        });
    }
    @Override
    boolean isPerfect() {
        // Only a full set of _nbQuestions with no miss counts as perfect.
        return _total == _win && _total == _nbQuestions;
    }
    /**
     * Reads slots 6, 7 and 8 as one number; a result that parseInt rejects as incomplete counts as
     * wrong without asking the exercise.
     */
    @Override
    boolean answerIsGood() {
        int result;
        try {
            result = parseInt(6, 7, 8);
        } catch (NumberFormatException e) {
            return false;
        }
        return _exercise.isCorrect(result);
    }

    /**
     * Builds a base-10 number from the given slots, left to right. A non-digit slot counts as 0
     * while nothing nonzero has been read, so blank leading slots are allowed, but one after a
     * nonzero digit throws. Example: ".", "2", "8" gives 28, while "2", ".", "8" throws.
     */
    private int parseInt(int... indices) throws NumberFormatException {
        int result = 0;
        for (int i : indices) {
            String text = _answers[i].getText().toString();
            int r = 0;
            if (text.compareTo("0") >= 0 && text.compareTo("9") <= 0)
                r = Integer.parseInt(text);
            else if (result != 0)
                throw new NumberFormatException("Not totally filled");
            result = r + result * 10;
        }
        return result;
    }
    /**
     * Writes the "." placeholder, which parseInt and fill treat as an empty slot because it sorts
     * before "0".
     */
    private void clearDigits(NatDigit[] digits, int[] indices) {
        for (int i : indices) {
            digits[i].setText(".");
        }
    }
    /**
     * Writes value into the sorted slots from the units upward, one digit per slot; missing high
     * digits become "0" and digits beyond the slot count are dropped. Example: 47 into {2, 3} puts
     * 7 in slot 3, then 4 in slot 2.
     */
    private void setDigits(NatDigit[] digits, int[] indices, int value) {
        // Should sort indices
        Arrays.sort(indices);

        // Set value into digits
        int v = value;
        for (int i = indices.length - 1; i >= 0; i--) {
            int r = v % 10;
            v /= 10;
            digits[indices[i]].setText("" + r);
        }
    }
}
