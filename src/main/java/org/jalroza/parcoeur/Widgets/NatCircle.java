/*
 * Actor that draws a filled circle, or a filled circle inside a 6-pixel ring, from a texture it
 * renders once in the constructor with a Pixmap.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class NatCircle extends Actor {
    private Texture _texture;

    public NatCircle(float x, float y, float radius, Color color) {
        // The diameter is odd so that a centre pixel exists: radius 10 gives 21 pixels, centre 10,
        // covering columns 0 to 20.
        float dia = radius * 2 + 1;
        createTexture((int) dia, (int) dia, color);
        setX(x);
        setY(y);
        setSize(dia, dia);
    }

    public NatCircle(float x, float y, float radius, Color fillColor, Color strokeColor) {
        float dia = radius * 2 + 1;
        createTextureStroke((int) dia, (int) dia, fillColor, strokeColor);
        setPosition(x, y);
        setSize(dia, dia);
    }

    private void createTexture(int w, int h, Color color) {
        Pixmap pix = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        pix.setColor(color);
        pix.fillCircle(w / 2, h / 2, w / 2);
        _texture = new Texture(pix);
        // Once the texture is created it holds its own copy of the pixel data, so the Pixmap can
        // be released straight away.
        pix.dispose();
    }

    private void createTextureStroke(int w, int h, Color fillColor, Color strokeColor) {
        final int strokeSize = 6;
        Pixmap pix = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        pix.setColor(strokeColor);
        // The ring colour fills the full circle first, and the fill colour then covers all but the
        // outer 6 pixels, leaving the stroke. The width also serves as the y centre, which works
        // because both constructors pass equal sides.
        pix.fillCircle(w / 2, w / 2, w / 2);
        pix.setColor(fillColor);
        pix.fillCircle(w / 2, w / 2, w / 2 - strokeSize);
        _texture = new Texture(pix);
        pix.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The texture is stretched to the actor's current size and tinted by its colour and the
        // parent alpha.
        batch.draw(_texture, getX(), getY(), getWidth(), getHeight());
    }
}
