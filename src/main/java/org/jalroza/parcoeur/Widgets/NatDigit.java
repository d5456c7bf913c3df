/*
 * Actor that shows a short text in the skin's game-font, anchored at its top-left. When selected,
 * it outlines the text with a yellow frame whose alpha pulses through act. setSelected also plays
 * a brief scale-up pop, and read-only digits ignore selection. duplicate copies position, text,
 * skin, scale, colour and alignment, but not the selection or read-only state.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

public class NatDigit extends Actor {
    private static final int _WIDTH = 60;
    private static final int _HEIGHT = 70;
    /**
     * Per-frame change of _flash. act flips its sign at 0 and at 1, so one fade takes about 50
     * frames.
     */
    private float _step = 0.02f;
    /**
     * Alpha multiplier for the selection frame, kept between 0 and 1.
     */
    private float _flash = 0.0f;
    private Skin _skin;

    private CharSequence _text;
    private BitmapFont _font;
    private boolean _readOnly;

    /**
     * Solid yellow 60 by 70 texture, stretched into the frame's four strips.
     */
    private Texture _texture;
    private boolean _selected;
    // Align value
    private int _align;

    public NatDigit(float x, float y, CharSequence text, Skin skin) {
        createTexture();
        _skin = skin;
        _text = text;
        _font = skin.getFont("game-font");
        setX(x);
        setY(y);
        setWidth(_WIDTH);
        setHeight(_HEIGHT);
        _align = Align.center;
    }

    public NatDigit(float x, float y, CharSequence text, Skin skin, float scale) {
        this(x, y, text, skin);
        setScale(scale);
        _align = Align.center;
    }

    public NatDigit duplicate() {
        NatDigit digit = new NatDigit(getX(), getY(), getText(), getSkin(), getScaleX());
        digit.setColor(getColor());
        digit.setAlignment(_align);
        return digit;
    }
    public void setSelected(boolean value) {
        if (_readOnly) return;
        _selected = value;
        if (value)
            addAction(Actions.sequence(Actions.scaleBy(.2f, .2f, .2f),Actions.scaleBy(-.2f, -.2f, .3f)));
    }

    public void setText(CharSequence value) {
        _text = value;
    }

    public CharSequence getText() {
        return _text;
    }
    public Skin getSkin() { return  _skin; }

    private void createTexture() {
        Pixmap pix = new Pixmap(_WIDTH, _HEIGHT, Pixmap.Format.RGBA8888);
        pix.setColor(Color.YELLOW);
        pix.fillRectangle(0, 0, _WIDTH, _HEIGHT);
        _texture = new Texture(pix);
        pix.dispose();
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        _flash += _step;
        // Each condition also checks the direction, so the clamp fires once per turn. Starting
        // from 0, about 51 steps of 0.02 push past 1; _flash is then set to 1 and the step becomes
        // -0.02.
        if (_flash > 1.0f && _step > 0) {
            _step = -_step;
            _flash = 1.0f;
        } else if (_flash < 0.0f && _step < 0) {
            _step = -_step;
            _flash = 0.0f;
        }
    }

    public void setAlignment(int align){
        _align = align;
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color labelColor = getColor();
        _font.setColor(labelColor.r, labelColor.g, labelColor.b, labelColor.a * parentAlpha);

        Matrix4 parent = batch.getTransformMatrix().cpy();
        Matrix4 t = parent.cpy();
        // Moving the origin to the top edge means anything drawn below it uses negative y. The
        // scale is applied to the matrix, so text and frame grow from that corner.
        t.translate(getX(), getY() + getHeight(), 0);
        t.scale(getScaleX(), getScaleY(), 1);
        batch.setTransformMatrix(t);

        // The text is laid out across the unscaled width with the chosen alignment, 8 units below
        // the top, without wrapping.
        _font.draw(batch, _text, 1, -8, getWidth(), _align, false);


        if (_selected) {
            // _flash multiplies the alpha, so the frame fades in and out while selected.
            batch.setColor(labelColor.r, labelColor.g, labelColor.b, labelColor.a * parentAlpha * _flash);
            // Four 6-unit strips: top, left (a negative height draws downward), right and bottom.
            batch.draw(_texture, 0, -6, getWidth(), 6);
            batch.draw(_texture, 0, 0, 6, -getHeight());
            batch.draw(_texture, getWidth() - 6, -getHeight(), 6, getHeight());
            batch.draw(_texture, 0, -getHeight(), getWidth(), 6);
        }


        // Resetting the colour and the parent's transform is required, or every actor drawn after
        // this one would inherit them.
        batch.setColor(Color.WHITE);
        batch.setTransformMatrix(parent);
    }

    public void setReadOnly(boolean b) {
        _readOnly = b;
        // Clearing the selection stops a read-only digit from showing the frame.
        _selected = false;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }
}
