package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.TreeSet;

import org.jalroza.parcoeur.Widgets.NatLabel;
import org.jalroza.parcoeur.Widgets.NatTabular;

/**
 * History stage that is also the Screen: one row for each exercise played, and under it one row
 * for each session (its date and duration), as ParCoeurGame.appendHistory stored them.
 */
class HistScreen extends Stage implements Screen {
    private final ParCoeurGame _game;
    private final Sprite _bgSprite;

    HistScreen(ParCoeurGame game, Viewport viewport, Skin skin) {
        super(viewport);
        _game = game;
        I18NBundle bundle = game.getBundle();
        Preferences prefs = game.getPreferences();
        Texture bgLandscape = game.getBgLandscape();
        _bgSprite = new Sprite(bgLandscape);

        NatTabular table = new NatTabular(bundle.get("History"), 20, 20, bgLandscape.getWidth() - 40, bgLandscape.getHeight() - 100, skin);
        addActor(table);
        for (String key : new TreeSet<>(prefs.get().keySet())) {
            if (!key.startsWith("hist-")) continue;
            NatTabular.Node row = new NatTabular.Node(new NatLabel(bundle.get(key.substring(5)), skin));
            table.add(row);
            for (String session : prefs.getString(key).split(";")) {
                String[] values = session.split(":");
                long seconds = Long.parseLong(values[1]) / 1000;
                String text = String.format("%tF %<tR   %d:%02d", Long.parseLong(values[0]), seconds / 60, seconds % 60);
                row.add(new NatTabular.Node(new Label(text, skin)));
            }
        }

        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        act(delta);
        Batch batch = getBatch();
        batch.begin();
        _bgSprite.draw(batch);
        batch.end();
        draw();
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
        getViewport().update(width, height);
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

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.BACK) {
            _game.showMenu();
            return true;
        }
        return false;
    }
}
