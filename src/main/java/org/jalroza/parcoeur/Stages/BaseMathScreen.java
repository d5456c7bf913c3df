/*
 * Provides the shared base for timed number exercises, acting as both a libGDX stage and a screen.
 * Each frame, render advances a per-question timer, moves the tree-growth counter one step toward
 * zero by growing or shrinking the tree, drifts the clouds, fades the fog and draws the background
 * before the stage's own widgets. Subclasses supply the question widgets, the answer check and the
 * solution display through the abstract hooks. The OK button records the elapsed time, then either
 * scores the answer and grows the tree or shows the solution and makes the tree fall. show creates
 * the tree and reads _nbQuestions, so it must run before render and after the question count is
 * set.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.jalroza.parcoeur.Models.NatExercise;
import org.jalroza.parcoeur.Widgets.Deer;
import org.jalroza.parcoeur.Widgets.NatProgressBar;
import org.jalroza.parcoeur.Widgets.NaturalTree;

abstract class BaseMathScreen extends Stage implements Screen
{
    /**
     * PLAYING lets the timer run and lets OK judge an answer; WAITING holds the timer at zero
     * while a solution is on screen.
     */
    private enum Mode
    {
        PLAYING,
        WAITING
    }
    private Mode          _mode;
    /**
     * Multiplier on the frame delta, which libGDX gives in seconds, added to _progress on each
     * playing frame.
     */
    float                 _speed    = 1;
    /**
     * Taken from the landscape texture's pixel size and used as the world size for all layout.
     */
    final  float           WIDTH;
    final  float           HEIGHT;
	
	final I18NBundle BUNDLE;
	Skin        _skin;
    Label       _scoreLabel;    // number of correct answers/number of questions
    int         _win;           // number of correct answers
    int         _total;         // total number of questions (before finishing the exercise)
    boolean     _solutionFinished;	// have we finished displaying the solution
	NatExercise _exercise;

    /**
     * Frames of growth a correct answer earns when given instantly; recomputed in show from the
     * tree's step count.
     */
    private float _growStep = 1f;
    int _nbQuestions; // fixed number of questions per exercise
    private final int DURATION;
    private final Deer _deer;
    private final NatProgressBar _progressBar;
    /**
     * Time spent on the current question; reset to zero on each answer and held at zero while
     * waiting.
     */
    private float _progress;
    /**
     * Alpha change per frame, so the fog goes from clear to fully opaque in 400 frames.
     */
    private static final float _fogSpeed = 0.0025f;
    private float _fogAlpha;
    /**
     * Wall-clock start in milliseconds; stopGame saves it together with the total elapsed time.
     */
    private final long _start;
    private int _state; // growing state: negative = falling values as percentage of one step
                        //                positive = growing values as percentage of one step

    private final Texture _trunk;
    private NaturalTree _tree;
    private final Sprite[] _bgCloud;
    private final Sprite _bgLandscape, _bgFog;
    private final Music _birds;
    String _growingSound;
    private final ParCoeurGame _game;

    /**
     * createGUI runs before _exercise and _progressBar are assigned, so subclass construction code
     * must not use them. The progress bar is added after the GUI actors, so it is drawn on top of
     * them.
     */
    BaseMathScreen(final ParCoeurGame game, final Viewport viewport, Skin skin, NatExercise exercise)
    {
        super(viewport, new PolygonSpriteBatch());
        DURATION = game.getResponseTime();
        _start = System.currentTimeMillis();
        _birds = Gdx.audio.newMusic(Gdx.files.internal("media/birds.mp3"));
        _birds.setLooping(true);
        _game = game;
        _trunk = game.getTrunk();
        float w, h;
        Texture bgLandscape = game.getBgLandscape();
        WIDTH = w = bgLandscape.getWidth();
        HEIGHT = h = bgLandscape.getHeight();
        _deer = new Deer(WIDTH/2f, 1200);
        _bgLandscape = new Sprite(bgLandscape);
        _bgCloud = new Sprite[2];
        _bgCloud[0] = new Sprite(game.getBgCloud(1));
        _bgCloud[1] = new Sprite(game.getBgCloud(2));
        _bgFog = new Sprite(new Texture("media/brouillard.png"));
        _bgCloud[0].setX(w/2);
        _bgCloud[0].setY(h*0.8f);
        _bgCloud[1].setX(0);
        _bgCloud[1].setY(h*0.9f);
        OrthographicCamera camera = new OrthographicCamera(w, h); 
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);

        BUNDLE = game.getBundle();

	    createGUI(skin, w);    // abstract: exercises' specific GUI
	    _skin = skin;
	    _exercise = exercise;
	    _progressBar = new NatProgressBar(_trunk, DURATION, h-10, h*0.6f);
	    addActor(_progressBar);
        // The stage takes input directly, and catching BACK routes that key to keyUp.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    /**
     * Puts OK and clear side by side on the bottom row, each half the screen wide and width/6
     * tall, with two rows of five digit keys above them. For example, width 1000 gives 500 by
     * 166.7 buttons and 200 by 166.7 digit keys.
     */
    void createBaseGUI(Skin skin, float width, String buttonText, ClickListener clearListener, ClickListener digitListener)
    {
        final float h = width/6f;
        final float w = width/5f;

        _skin = skin;

        TextButton okButton = new TextButton(BUNDLE.get("OK"), skin);
        okButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                // While waiting, a press only ends the game once the exercise is finished;
                // otherwise it does nothing.
                if(isActive())
                {
                    // The time is pushed before the answer is judged, so both right and wrong
                    // answers are recorded.
                    _exercise.pushStep(getDuration());
                    if(answerIsGood())
                    {
                        _win++;
                        _scoreLabel.setText(_win + " / " + _total);
                        _exercise.removeSelection();
                        setGood();
                    } else {
                        showSolution();
                    }
                } else {
                    if(_exercise.isFinished()) stopGame();
                }
            }
        });

        okButton.setWidth(WIDTH/2);
        okButton.setHeight(h);
        okButton.setPosition(WIDTH/2, 0);
        addActor(okButton);

        TextButton clearButton = new TextButton(buttonText, skin);
        clearButton.setWidth(WIDTH/2);
        clearButton.setHeight(h);
        clearButton.setPosition(0, 0);
        addActor(clearButton);
        clearButton.addListener(clearListener);

        _scoreLabel = new Label("0 / 0", _skin);
        _scoreLabel.setPosition(WIDTH/2 - _scoreLabel.getWidth()/2, HEIGHT-_scoreLabel.getHeight());
        addActor(_scoreLabel);

        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.font = skin.getFont("child-font");
        tbs.fontColor = Color.WHITE;
        tbs.downFontColor = Color.YELLOW;
        tbs.up = skin.getDrawable("default-rect");
        tbs.down = skin.getDrawable("default-rect-down");

        TextButton but;
        float[] ys = new float[2];
        // Preferences returns 0 for a missing key, so an unset layout uses the else branch.
        int kbdLayout = _game.getPreferences().getInteger("kbdLayout");
        // Layout 1 puts the digits 0-4 on the lower row, otherwise on the upper row
        if(kbdLayout == 1)
        {
            ys[0] = h;
            ys[1] = h * 2;
        }
        else
        {
            ys[0] = 2 * h;
            ys[1] = h;
        }
        float y = ys[0];
        float x = 0;
        // Keys 0 to 4 fill the first row left to right, then x resets and keys 5 to 9 fill the
        // second. With w = 200, key 7 sits at x = 400 on ys[1].
        for (int i = 0; i < 10; i++)
        {
            but = new TextButton(i+"", tbs);
            but.setWidth(w);
            but.setHeight(h);
            but.setPosition(x, y);
            but.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    return false;
                }
            });
            but.addListener(digitListener);
            x += w;
            if(i == 4)
            {
                y = ys[1];
                x = 0;
            }
            addActor(but);
        }
    }

    /**
     * Stops the sounds and saves the start time and elapsed milliseconds before returning to the
     * menu.
     */
    private void stopGame()
    {
        _birds.stop();
        _tree.stopSounds();
        long now = System.currentTimeMillis();
        _exercise.save(_game, _start,now - _start);
        _game.showMenu();
    }

    private void setGood()
    {
        // Faster answers earn more growth frames. With DURATION 10, progress 4 and growStep 5,
        // this adds (10 - 4) * 5 / 10 = 3. The cast truncates, so an answer given at or past
        // DURATION adds nothing.
        _state = (int)(_state + (DURATION - _progress) * _growStep / DURATION); // Grow at right speed
        _progress = 0f;
        _mode = Mode.PLAYING;
        prepareQuestion();
    }

    void setStopped()
    {
        _mode = Mode.WAITING;
    }

    void showSolution()
    {
        // WAITING is set before the subclass displays the solution, so a click during the display
        // cannot judge again.
        _mode = Mode.WAITING;
        showCustomSolution();
        setBad();
    }

    private void setBad()
    {
        _progress = 0f;
        // Queues 120 frames of shrinking, which render spends one per frame.
        _state -= 120; // Falling at right speed
    }
    private float getDuration()
    {
        return _progress;
    }

    abstract boolean isPerfect();
    boolean isActive() { return _mode == Mode.PLAYING; }

    @Override
    public void render(float delta)
    {
        // A timeout counts only if the current input is not already correct. It adds 60 frames to
        // the 120 from setBad, so 180 frames of falling in all.
        if(_mode == Mode.PLAYING && _progress >= DURATION && !answerIsGood())
        {
            _state -= 60; // Falling at right speed
            showSolution(); // exercise exceeds progress duration time
        }
        // The subclass ends the waiting phase by setting _solutionFinished; the next question then
        // starts with a fresh timer.
        if(_mode == Mode.WAITING && _solutionFinished)
        {
            _solutionFinished = false;
            prepareQuestion();
            _mode = Mode.PLAYING;
        }
        if(_mode == Mode.WAITING) _progress = 0f;
        else _progress += _speed * delta;// delta = time since last frame
        // Each frame spends one unit of _state, shrinking the tree while it is negative.
        if(_state < 0) // making the tree fall
        {  
            if(_fogAlpha < 1)
            {
                if((_fogAlpha += _fogSpeed) > 1) _fogAlpha = 1f;
            }
            if(_birds.isPlaying()) _birds.pause();
            _tree.grow(-1); // negative means shrinking
            _state ++;
        }
        else if(_state > 0)
        {
            if(_fogAlpha > 0)
            {
                if((_fogAlpha -= _fogSpeed) < 0) _fogAlpha = 0f;
            }
            // Growth waits until the fog has cleared, but _state still counts down meanwhile, so
            // frames spent clearing fog yield no growth.
            if(_fogAlpha == 0)
            {
                if(!_birds.isPlaying()) _birds.play();
                _tree.grow(1);
            }
            _state --;
        } else _tree.grow(0);
        float x;
        for(Sprite s: _bgCloud)
        {
            x = s.getX();
            // Clouds move 0.5 units per frame and wrap to just off the left edge once past the
            // right edge.
            s.setX(x > WIDTH ? -s.getWidth() : x + 0.5f);
        }
        Batch batch = getBatch(); // PolygonSpriteBatch
        batch.begin();
        // Landscape underneath
        _bgLandscape.draw(batch);
        _bgCloud[0].draw(batch); // walking clouds
        _bgCloud[1].draw(batch);
        _tree.draw(batch, 1f);
        // The deer is shown only while the subclass reports a perfect run.
        if(isPerfect())
        {
            _deer.updateTime();
            _deer.draw(batch, 1f);
        }
        // The more fog, the more hidden is the landscape underneath
        _bgFog.draw(batch, _fogAlpha);
        batch.end();
        // Foreground
        _progressBar.setValue(_progress);
        // Stage widgets are drawn after the background batch ends, so they appear over the tree
        // and fog.
        draw();
        act(delta);
    }

    void setNbQuestions() { _nbQuestions = 11; }

    @Override
    public void show()
    {
        _birds.play();
        _tree = new NaturalTree(_trunk, WIDTH, _growingSound);
        // Spreads the tree's steps over the questions. For example, 22 steps and 11 questions give
        // 22 * 2.5 / 11 + 1 = 6 frames per step.
        _growStep = _tree.countSteps() * 2.5f / _nbQuestions + 1;
        prepareQuestion();
        _mode = Mode.PLAYING;
        _fogAlpha = 0;
    }

    @Override
    public void resize(int width, int height) { getViewport().update(width, height); }
    @Override
    public void pause()
    {
        Gdx.app.log("BaseMathScreen", "Pause");
        _exercise.stopDuration();
    }
    @Override
    public void resume()
    {
        Gdx.app.log("BaseMathScreen", "Resume");
        _exercise.startDuration();
    }
    @Override
    public void hide()
    {
        Gdx.app.log("BaseMathScreen", "Hide");
        // Each exercise is a new screen, so what it loaded is released once it is left.
        _birds.dispose();
        _bgFog.getTexture().dispose();
        _tree.dispose();
        _deer.dispose();
    }

    @Override
    public boolean keyUp(int keycode)
    {
        // Leaves for the menu without saving, unlike stopGame.
        if(keycode == Input.Keys.BACK)
        {
            _birds.stop();
            _tree.stopSounds();
            _game.showMenu();
            return true;
        }
        return false;
    }

    public void setGrowingSound(String name)
    {
        _growingSound = name;
    }

    abstract void createGUI(Skin ui, float width);
    /**
     * Called from show, after a correct answer and after a solution finishes, to set up the next
     * question.
     */
    abstract void prepareQuestion();
    abstract boolean answerIsGood();
    abstract void showCustomSolution();
}
