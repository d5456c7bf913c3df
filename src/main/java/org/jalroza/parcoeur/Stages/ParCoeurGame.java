package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.jalroza.parcoeur.Models.NatScore;

/**
 * The game: loads the shared resources, keeps the preferences and switches between the menu, the
 * exercises, the preferences and the history.
 */
public class ParCoeurGame extends Game {
    private I18NBundle _bundle;
    private Skin _skin;
    private Texture _trunk;
    private Texture _bgLandscape;
    private Texture[] _bgCloud;
    private Preferences _preferences;

    @Override
    public void create() {
        // HeadlessGame clears preferences under this same name before each test.
        _preferences = Gdx.app.getPreferences("parcoeur");
        _bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/parcoeur"));
        _skin = new Skin(Gdx.files.internal("uiskin.json"));
        _trunk = new Texture("media/trunk.png");
        _bgLandscape = new Texture("media/landscape.png");
        _bgCloud = new Texture[]{new Texture("media/cloud1.png"), new Texture("media/cloud2.png")};
        showMenu();
    }

    public I18NBundle getBundle() { return _bundle; }
    public Texture getTrunk() { return _trunk; }
    public Texture getBgLandscape() { return _bgLandscape; }
    /**
     * n counts from 1: getBgCloud(1) is cloud1.png.
     */
    public Texture getBgCloud(int n) { return _bgCloud[n - 1]; }
    public Preferences getPreferences() { return _preferences; }
    /**
     * Puts reach storage only on flush; appendHistory and the other writers do not call it
     * themselves.
     */
    public void savePreferences() { _preferences.flush(); }

    /**
     * Seconds a question may take, as chosen on the preferences screen.
     */
    public int getResponseTime() {
        // Defaults to 10 when nothing was chosen. PrefsScreen offers 5, 10, 15 and 20.
        return _preferences.getInteger("responseTime", 10);
    }

    /**
     * A new menu each time: it reads the scores and takes the input when it is built.
     */
    public void showMenu() {
        // A new screen each time, so the scores stored since the last menu are read again.
        setScreen(new MenuMathScreen(this, _skin));
    }

    void startGame(BaseMathScreen screen) {
        setScreen(screen);
    }

    void showPrefs(Viewport viewport) {
        setScreen(new PrefsScreen(this, viewport, _skin));
    }

    void showHist(Viewport viewport) {
        setScreen(new HistScreen(this, viewport, _skin));
    }

    /**
     * The score that NatScore.save stored under key, titled key again; null when none is stored.
     */
    public NatScore getScore(String key) {
        String values = _preferences.getString(key, null);
        if (values == null) return null;
        NatScore score = new Json().fromJson(NatScore.class, values);
        // The title is set from key, so it always names the key the score was read under.
        score.title = key;
        return score;
    }

    public boolean containsTables() {
        // Only tables 2 to 9 count, stored as "mult-2" to "mult-9".
        for (int i = 2; i <= 9; i++) {
            if (_preferences.contains("mult-" + i)) return true;
        }
        return false;
    }

    public int getResult(String key) {
        // Missing keys give 0. Math.round sends 2.5 to 3.
        return Math.round(_preferences.getFloat(key, 0));
    }

    /**
     * Records a finished session as "start:duration;" under "hist-" + key, and adds its duration
     * to the total play time.
     */
    public void appendHistory(String key, long start, long duration) {
        String hist = "hist-" + key;
        // Appends to what is stored. Example: start 1000 and duration 5000 on an empty history
        // give "1000:5000;", and a later session adds "9000:4000;".
        _preferences.putString(hist, _preferences.getString(hist, "") + start + ":" + duration + ";");
        // totalTime starts at 0 when absent.
        _preferences.putLong("totalTime", _preferences.getLong("totalTime") + duration);
    }
}
