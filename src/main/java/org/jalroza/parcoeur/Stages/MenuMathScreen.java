/*
 * Builds the main math menu as a scene2d Stage that also serves as the game's Screen. It holds a
 * tree of check boxes with two groups of eight times tables (2 to 9) and a group of challenge
 * exercises, plus preference, history and START buttons. Every box listener goes through
 * deselectChallenges, which keeps at most one box checked across all groups and records the chosen
 * exercise type in _challenge. The table boxes also write their index into a shared one-element
 * array. START reads both values to build the matching exercise screen and hand it to the game, or
 * shows a help box when nothing valid is selected.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import org.jalroza.parcoeur.Models.NatExercise.ExoType;
import org.jalroza.parcoeur.Models.NatExerciseDivSimple;
import org.jalroza.parcoeur.Models.NatExerciseEasyLearnMult;
import org.jalroza.parcoeur.Models.NatExerciseLearnEasyMultTwentyFive;
import org.jalroza.parcoeur.Models.NatExerciseLearnMult;
import org.jalroza.parcoeur.Models.NatExerciseLearnMultTwentyFive;
import org.jalroza.parcoeur.Models.NatExerciseMultByDigits;
import org.jalroza.parcoeur.Models.NatExerciseMultChlg;
import org.jalroza.parcoeur.Models.NatExerciseMultHole;
import org.jalroza.parcoeur.Models.NatExerciseMultUTH;
import org.jalroza.parcoeur.Widgets.NatCheckBox;
import org.jalroza.parcoeur.Widgets.NatHelpBox;
import org.jalroza.parcoeur.Widgets.NatLabel;
import org.jalroza.parcoeur.Widgets.NatRectangle;
import org.jalroza.parcoeur.Widgets.NatTree;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Stage subclass, so actors, input and drawing live in one object. The world size is the
 * background texture size, stretched to the window by the viewport.
 */
class MenuMathScreen extends Stage implements Screen {
    /**
     * Fixed step passed to act() each frame in place of the real frame delta, so action durations
     * count frames: the 2-second fades in the rating dialog take 2 / 0.1 = 20 rendered frames.
     */
    private final static float _delta = 0.1f;

    private final ParCoeurGame _game;
    private final I18NBundle _bundle;
    private final Skin _skin;
    private final Texture _trunk;
    private final Sprite _bgSprite;
    private final NatTree _menuTree;
    private final NatTree.Node _easyLearning;
    private final NatTree.Node _learning;
    private final NatTree.Node _improvement;
    /**
     * Exercise type that the START button launches. It is NONE until a box is checked, and becomes
     * NONE again when the selected box is unchecked by hand.
     */
    private ExoType _challenge = ExoType.NONE;
    private NatCheckBox _current = null; // The current improvement challenge, NULL if none, stored to desactivate old one

    MenuMathScreen(ParCoeurGame game, final Skin skin) {
        _game = game;
        _skin = skin;
        _bundle = game.getBundle();

        Texture bgLandscape = game.getBgLandscape();
        _trunk = game.getTrunk();
        _bgSprite = new Sprite(bgLandscape);

        final int width = bgLandscape.getWidth();
        final int h = bgLandscape.getHeight();

        // Camera and viewport use the background texture size as world units, so every coordinate
        // below (for example buttons at h - 70) is in texture pixels whatever the window size.
        final OrthographicCamera camera = new OrthographicCamera(bgLandscape.getWidth(), bgLandscape.getHeight());
        final StretchViewport viewport = new StretchViewport(bgLandscape.getWidth(), bgLandscape.getHeight(), camera);
        viewport.apply();
        // Centring the camera on half the world size puts world origin (0,0) at the bottom-left
        // corner of the screen, which the setBounds calls assume.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);

        _improvement = new NatTree.Node(new NatLabel(_bundle.get("Challenges"), skin)); // List of challenges, enabled or not, depending on the history

        // A one-element array lets the anonymous listeners write the value, since captured locals
        // must be effectively final. It holds 0 to 7 for tables 2 to 9. Both table groups share
        // it, so only the last checked table counts.
        int[] checked = {-1}; // Selected level statement for multiplications

        TextButton pref = new TextButton(_bundle.get("prefs"), skin);
        pref.setBounds(20, h - 70, 200, 50);
        addActor(pref);
        pref.addListener(
                new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        _game.showPrefs(viewport);
                    }
                });

        TextButton hist = new TextButton(_bundle.get("History"), skin);
        hist.setBounds(240, h - 70, 200, 50);
        addActor(hist);
        hist.addListener(
                new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        _game.showHist(viewport);
                    }
                });

        final float divW = width - 40;
        // The tree spans the width less 20-unit margins on each side (divW) and starts 60 units
        // up, just above the START button at y 20 with height 30.
        _menuTree = new NatTree(20, 60, divW, h / 2 - 150, skin);

        final NatLabel lb1 = new NatLabel(_bundle.get("Easy"), skin);
        _easyLearning = new NatTree.Node(lb1);
        _menuTree.add(_easyLearning);

        final NatLabel lb2 = new NatLabel(_bundle.get("Multiplication"), skin);
        _learning = new NatTree.Node(lb2);
        _menuTree.add(_learning);

        _menuTree.add(_improvement); // Improvement node, enabled only when the history is OK

        // Bundle keys for the table labels. Position i here is also the index given to each box,
        // and index + 2 is the table number, e.g. i = 3 is mult-5.
        final String[] mults = {"mult-2", "mult-3", "mult-4", "mult-5", "mult-6", "mult-7", "mult-8", "mult-9"};

        CheckBox current;
        for (int i = 0; i < mults.length; i++) {
            final String text = _bundle.get(mults[i]);
            // The index given here is read back through getIndex() in updateScores to build the
            // result key for this box.
            current = new NatCheckBox(text, i, _trunk, skin);
            final NatTree.Node n = new NatTree.Node(current);
            final int index = i;
            current.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    CheckBox box = (CheckBox) actor;
                    // deselectChallenges must run before checked[0] is set. Unchecking the
                    // previously selected box fires that box's own listener, which for a table box
                    // sets checked[0] to -1; running it first lets this box's index win.
                    deselectChallenges(box, ExoType.LEARN_MULT);
                    if (box.isChecked()) checked[0] = index;
                    else checked[0] = -1;
                }
            });
            // Boxes under the Multiplication node select LEARN_MULT and read their scores from the
            // result-N keys.
            _learning.add(n);
        }

        for (int i = 0; i < mults.length; i++) {
            final String text = _bundle.get(mults[i]);
            current = new NatCheckBox(text, i, _trunk, skin);
            final NatTree.Node n = new NatTree.Node(current);
            final int index = i;
            current.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    CheckBox box = (CheckBox) actor;
                    // Same pattern as the loop above, but boxes under the Easy node select
                    // LEARN_PROG_MULT and read their scores from the easy-result-N keys.
                    deselectChallenges(box, ExoType.LEARN_PROG_MULT);
                    if (box.isChecked()) checked[0] = index;
                    else checked[0] = -1;
                }
            });
            _easyLearning.add(n);
        }

        // Challenge boxes must exist before updateScores runs, since it reads a score for every
        // child of the improvement node.
        addChallenges(skin);
        updateScores();
        addActor(_menuTree);

        TextButton action = new TextButton(_bundle.get("START"), skin);
        action.setPosition(20, 20);
        action.setHeight(30);
        action.setWidth(divW);

        action.addListener(new ClickListener() {
                               public void clicked(InputEvent event, float x, float y) {
                                   super.clicked(event, x, y);
                                   BaseMathScreen screen;
                                   // Table exercises take the table number checked[0] + 2, so
                                   // checked[0] = 5 starts table 7. The other types need no table
                                   // choice and ignore checked[0].
                                   switch (_challenge) {
                                       case LEARN_PROG_MULT:
                                           // checked[0] is -1 after the last table box was
                                           // unchecked, which leaves screen null and leads to the
                                           // help message below.
                                           if (checked[0] >= 0)
                                               screen = new EasyLearnMultScreen(_game, viewport, _skin, new NatExerciseEasyLearnMult(checked[0] + 2));
                                           else screen = null;
                                           break;
                                       case LEARN_MULT:
                                           if (checked[0] >= 0)
                                               screen = new LearnMultScreen(_game, viewport, _skin, new NatExerciseLearnMult(checked[0] + 2));
                                           else screen = null;
                                           break;
                                       case LEARN_MULT_TWENTY_FIVE:
                                           screen = new LearnMultTwentyFiveScreen(_game, viewport, _skin, new NatExerciseLearnMultTwentyFive());
                                           break;
                                       case LEARN_EASY_MULT_TWENTY_FIVE:
                                           screen = new LearnEasyMultTwentyFiveScreen(_game, viewport, _skin, new NatExerciseLearnEasyMultTwentyFive());
                                           break;
                                       case LEARN_DIV_SIMPLE:
                                           screen = new DivSimpleScreen(_game, viewport, _skin, new NatExerciseDivSimple(_game));
                                           break;
                                       case LEARN_MULT_HOLE:
                                           screen = new HoleMultScreen(_game, viewport, _skin, new NatExerciseMultHole(_game));
                                           break;
                                       case LEARN_MULT_UTH:
                                           screen = new LearnMultUTHScreen(_game, viewport, _skin, new NatExerciseMultUTH(_game));
                                           break;
                                       case LEARN_MULT_BY_DGTS:
                                           screen = new ByDigitMultScreen(_game, viewport, _skin, new NatExerciseMultByDigits(_game));
                                           break;
                                       case LEARN_MULT_CHLG:
                                           // The multiplication challenge reuses LearnMultScreen
                                           // with a different exercise model.
                                           screen = new LearnMultScreen(_game, viewport, _skin, new NatExerciseMultChlg(_game));
                                           break;
                                       default:
                                           screen = null;
                                           break;
                                   }
                                   // With no screen, a help message is picked by comparing the
                                   // tree's title against a fixed literal and three bundle texts.
                                   // The Easy and Multiplication titles share one message, and a
                                   // title matching none of the four shows nothing.
                                   if (screen != null) _game.startGame(screen);
                                   else {
                                       if (_menuTree.getTitle().equals("Par Coeur")) {
                                           NatHelpBox b = NatHelpBox.get(20, 400, width - 40, 200, 40, _bundle.get("NoGame"), _skin);
                                           addActor(b);
                                       } else if (_menuTree.getTitle().equals(_bundle.get("Easy"))) {
                                           NatHelpBox b = NatHelpBox.get(20, 400, width - 40, 200, 40, _bundle.get("NoGameMult"), _skin);
                                           addActor(b);
                                       } else if (_menuTree.getTitle().equals(_bundle.get("Multiplication"))) {
                                           NatHelpBox b = NatHelpBox.get(20, 400, width - 40, 200, 40, _bundle.get("NoGameMult"), _skin);
                                           addActor(b);
                                       } else if (_menuTree.getTitle().equals(_bundle.get("Challenges"))) {
                                           NatHelpBox b = NatHelpBox.get(20, 400, width - 40, 200, 40, _bundle.get("NoGameChlg"), _skin);
                                           addActor(b);
                                       }
                                   }
                               }
                           }
        );
        addActor(action);
        this.setViewport(viewport);
        // This stage receives all input. BACK is caught so the platform does not act on it itself,
        // leaving keyUp to close the app.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    /**
     * Keeps a single selection across all three groups. Checking a box makes it _current and its
     * type the challenge, then unchecks the previous box. When that uncheck fires the old box's
     * listener, _current already differs from the old box, so the second branch leaves the new
     * choice intact. Unchecking the current box by hand resets the challenge to NONE; unchecking
     * any other box changes nothing.
     */
    private void deselectChallenges(CheckBox box, ExoType option) {
        if (box.isChecked()) {
            _challenge = option;
            CheckBox t = _current;
            _current = (NatCheckBox) box;
            if (t != null) t.setChecked(false);
        } else if (_current == box) {
            _challenge = ExoType.NONE;
            _current = null;
        }
    }

    /**
     * Adds seven challenge boxes in a fixed order. Each box uses its ExoType ordinal both in its
     * label key "chlg-<ordinal>" and as its index, so updateScores reads its score from
     * "result-chlg-<ordinal>". Checking one sets only _challenge and leaves the shared table index
     * alone; START ignores that index for these types.
     */
    private void addChallenges(final Skin skin) {
        String t = _bundle.get("chlg-" + ExoType.LEARN_MULT_CHLG.ordinal());
        CheckBox c1 = new NatCheckBox(t, ExoType.LEARN_MULT_CHLG.ordinal(), _trunk, skin);
        NatTree.Node chlgNode = new NatTree.Node(c1);
        c1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CheckBox box = (CheckBox) actor;
                deselectChallenges(box, ExoType.LEARN_MULT_CHLG);
            }
        });
        _improvement.add(chlgNode);

        t = _bundle.get("chlg-" + ExoType.LEARN_MULT_HOLE.ordinal());
        c1 = new NatCheckBox(t, ExoType.LEARN_MULT_HOLE.ordinal(), _trunk, skin);
        chlgNode = new NatTree.Node(c1);
        c1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CheckBox box = (CheckBox) actor;
                deselectChallenges(box, ExoType.LEARN_MULT_HOLE);
            }
        });
        _improvement.add(chlgNode);

        t = _bundle.get("chlg-" + ExoType.LEARN_MULT_BY_DGTS.ordinal());
        c1 = new NatCheckBox(t, ExoType.LEARN_MULT_BY_DGTS.ordinal(), _trunk, skin);
        chlgNode = new NatTree.Node(c1);
        c1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CheckBox box = (CheckBox) actor;
                deselectChallenges(box, ExoType.LEARN_MULT_BY_DGTS);
            }
        });
        _improvement.add(chlgNode);

        t = _bundle.get("chlg-" + ExoType.LEARN_MULT_UTH.ordinal());
        c1 = new NatCheckBox(t, ExoType.LEARN_MULT_UTH.ordinal(), _trunk, skin);
        chlgNode = new NatTree.Node(c1);
        c1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CheckBox box = (CheckBox) actor;
                deselectChallenges(box, ExoType.LEARN_MULT_UTH);
            }
        });
        _improvement.add(chlgNode);

        t = _bundle.get("chlg-" + ExoType.LEARN_DIV_SIMPLE.ordinal());
        c1 = new NatCheckBox(t, ExoType.LEARN_DIV_SIMPLE.ordinal(), _trunk, skin);
        chlgNode = new NatTree.Node(c1);
        c1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CheckBox box = (CheckBox) actor;
                deselectChallenges(box, ExoType.LEARN_DIV_SIMPLE);
            }
        });
        _improvement.add(chlgNode);

        t = _bundle.get("chlg-" + ExoType.LEARN_EASY_MULT_TWENTY_FIVE.ordinal());
        c1 = new NatCheckBox(t, ExoType.LEARN_EASY_MULT_TWENTY_FIVE.ordinal(), _trunk, skin);
        chlgNode = new NatTree.Node(c1);
        c1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CheckBox box = (CheckBox) actor;
                deselectChallenges(box, ExoType.LEARN_EASY_MULT_TWENTY_FIVE);
            }
        });
        _improvement.add(chlgNode);

        t = _bundle.get("chlg-" + ExoType.LEARN_MULT_TWENTY_FIVE.ordinal());
        c1 = new NatCheckBox(t, ExoType.LEARN_MULT_TWENTY_FIVE.ordinal(), _trunk, skin);
        chlgNode = new NatTree.Node(c1);
        c1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                CheckBox box = (CheckBox) actor;
                deselectChallenges(box, ExoType.LEARN_MULT_TWENTY_FIVE);
            }
        });
        _improvement.add(chlgNode);
    }

    @Override
    public void show() {
        // Searches for a challenge box whose displayed text equals the bundle text for key chlg-1,
        // comparing labels rather than indices.
        String t = _bundle.get("chlg-1");
        boolean chlgExists = false;

        for (NatTree.Node n : _improvement.getChildren()) {
            CheckBox c = (CheckBox) n.getActor();
            String label = c.getText().toString();
            if (label.equals(t)) {
                chlgExists = true;
                break;
            }
        }
        // Challenges are appended only when no such label is found, the game reports tables, and
        // the improvement node is not already among the tree's root nodes.
        if (!chlgExists && _game.containsTables()) {
            // Check if chlgs has been added
            boolean added = false;
            for (NatTree.Node n : _menuTree.getRootNodes()) {
                if (n == _improvement) {
                    added = true;
                    break;
                }
            }
            if (!added) addChallenges(_skin);
        }
    }

    @Override
    public void render(float delta) {
        // Clears the colour buffer and advances actions. It then draws the background sprite in
        // its own batch pass before draw(), so the sprite sits behind every actor.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        act(_delta);
        Batch batch = getBatch();
        batch.begin();
        _bgSprite.draw(batch);
        batch.end();
        draw();
    }

    @Override
    public void resize(int width, int height) {
        // update without centring keeps the camera position set in the constructor; the
        // StretchViewport scales the fixed world to the new window size.
        this.getViewport().update(width, height);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }


    /**
     * Enables the challenge group only when the game reports tables. Each table box then shows the
     * score stored under its key: index 0 in the Easy group reads easy-result-2, and in the
     * Multiplication group it reads result-2.
     */
    private void updateScores() {
        if (_game.containsTables()) {
            _improvement.setEnabled(true);
        } else _improvement.setEnabled(false);

        for (NatTree.Node n : _easyLearning.getChildren()) {
            final NatCheckBox m = (NatCheckBox) n.getActor();
            int result = _game.getResult("easy-result-" + (m.getIndex() + 2));
            m.updateScore(result);
        }

        for (NatTree.Node n : _learning.getChildren()) {
            final NatCheckBox m = (NatCheckBox) n.getActor();
            int result = _game.getResult("result-" + (m.getIndex() + 2));
            m.updateScore(result);
        }

        for (NatTree.Node n : _improvement.getChildren()) {
            final NatCheckBox m = (NatCheckBox) n.getActor();
            int result = _game.getResult("result-chlg-" + (m.getIndex()));
            m.updateScore(result);
        }

        // getLong without a default yields 0 when unset. The rating dialog appears only while
        // evaluated is false and totalTime exceeds later, which defaults to 3600000.
        long totalTime = _game.getPreferences().getLong("totalTime");
        boolean rated = _game.getPreferences().getBoolean("evaluated", false);
        long later = _game.getPreferences().getLong("later", 3600000L);

        if ((totalTime > later) && (!rated)) goodGame(430, later);
    }

    /**
     * time is the current threshold, not the play time. The dialog group starts fully transparent
     * via alpha(0), then fades in over 2 units of act time while rising 20 units.
     */
    private void goodGame(float width, final long time) {
        final Group dial = new Group();
        final Label label = new Label(_bundle.get("GoodGame"), _skin);
        label.setWrap(true);
        dial.setBounds(20, 400, width, 200);
        addActor(dial);
        label.setBounds(10, 70, width - 20, 140);
        final NatRectangle rect = new NatRectangle(0, 0, width, 200, Color.valueOf("3db990aa"), Color.YELLOW);
        dial.addAction(alpha(0));
        dial.addActor(rect);
        dial.addActor(label);

        final TextButton fiveStarsButton = new TextButton(_bundle.get("FiveStars"), _skin);
        final TextButton laterButton = new TextButton(_bundle.get("Later"), _skin);

        // The two buttons split the width with 10-unit outer margins and a 10-unit gap: for width
        // 430, each is 200 wide, at x 10 and x 220.
        float widthBt = width / 2 - 15;
        fiveStarsButton.setBounds(10, 10, widthBt, 50);
        laterButton.setBounds(width / 2 + 5, 10, widthBt, 50);
        fiveStarsButton.addListener((
                new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        Gdx.net.openURI("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
                        // Storing evaluated and flushing right away keeps the dialog from being
                        // offered again even if the app closes next. The dialog then fades out
                        // while sinking back 20 units and removes itself.
                        _game.getPreferences().putBoolean("evaluated", true);
                        _game.getPreferences().flush();
                        dial.addAction(sequence(parallel(alpha(0, 2), moveBy(0, -20, 2)), removeActor()));
                    }
                }));
        dial.addActor(fiveStarsButton);
        laterButton.addListener((new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The new threshold is the old threshold plus 1440000, so 3600000 becomes 5040000.
                // The check in updateScores compares totalTime against this value.
                long later = time + 1440000L; // Postpone the rating request
                // A sum past Long.MAX_VALUE wraps to a negative number. Clamping to the maximum
                // means totalTime can never exceed it, so the prompt is not shown again.
                if (later < 0)  later = Long.MAX_VALUE;  // Overflow
                _game.getPreferences().putLong("later", later);
                _game.getPreferences().flush();
                dial.addAction(sequence(parallel(alpha(0, 2), moveBy(0, -20, 2)), removeActor()));
            }
        }));
        dial.addActor(laterButton);
        dial.addAction(parallel(alpha(1, 2), moveBy(0, 20, 2)));
    }

    @Override
    public boolean keyUp(int keycode) {
        // BACK or HOME exits the app and reports the key as handled by returning true. Any other
        // key returns false.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.HOME) {
            Gdx.app.exit();
        } else return false;
        return true;
    }


}
