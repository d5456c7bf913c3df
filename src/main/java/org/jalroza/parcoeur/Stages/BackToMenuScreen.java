package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A stage that is also the Screen, drawn on the landscape, that takes the input when it is built
 * and that BACK returns to the menu: the base of the preferences and history screens.
 */
abstract class BackToMenuScreen extends Stage implements Screen {
    final ParCoeurGame _game;
    private final Sprite _bgSprite;

    BackToMenuScreen(ParCoeurGame game, Viewport viewport) {
        super(viewport);
        _game = game;
        _bgSprite = new Sprite(game.getBgLandscape());
        // The input is taken here, in the constructor; show() does nothing.
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void render(float delta) {
        // Clears the screen first. The background is then drawn in its own batch pass before
        // draw(), so every actor lands on top of it.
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
        // On desktop, Escape arrives here as BACK. Other keys return false, so they are left
        // unhandled.
        if (keycode == Input.Keys.BACK) {
            _game.showMenu();
            return true;
        }
        return false;
    }
}
