/*
 * Solid-colour rectangle actor: a constructor paints a pixmap, uploads it into a texture and frees
 * the pixmap, and draw stretches that texture over the actor's bounds, tinted by the actor colour.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class NatRectangle extends Actor {

    private Texture _texture;

    public NatRectangle (float x, float y, float w, float h, Color color) {

        // Sizes are truncated to int for the texture (10.7 becomes 10), while the actor keeps the
        // float size and stretches the texture to it.
        createTexture((int)w, (int)h, color);

        this.setX(x);
        this.setY(y);
        this.setWidth(w);
        this.setHeight(h);
    }

    public NatRectangle (float x, float y, float w, float h, Color color, Color colorBorder) {

        createTextureStroke((int)w, (int)h, color, colorBorder);

        this.setX(x);
        this.setY(y);
        this.setWidth(w);
        this.setHeight(h);
    }

    private void createTexture (int _w, int _h, Color _color) {

        Pixmap pixmap = new Pixmap( _w, _h, Pixmap.Format.RGBA8888);
        pixmap.setColor(_color);
        pixmap.fillRectangle(0, 0, _w, _h);
        _texture = new Texture(pixmap);
        pixmap.dispose();
    }

    private void createTextureStroke (int _w, int _h, Color _fillColor, Color _borderColor) {

        Pixmap pixmap = new Pixmap( _w, _h, Pixmap.Format.RGBA8888);
        pixmap.setColor(_borderColor);
        // Four 3-pixel edge bands form the border; the fill, painted next, is inset by 3 on each
        // side, so a 100 by 40 rectangle gets a 94 by 34 fill.
        pixmap.fillRectangle(0, 0, _w, 3);
        pixmap.fillRectangle(0, _h-3, _w, 3);
        pixmap.fillRectangle(0, 0, 3, _h);
        pixmap.fillRectangle(_w-3, 0, 3, _h);

        pixmap.setColor(_fillColor);
        pixmap.fillRectangle(3, 3, _w-6, _h-6);

        _texture = new Texture(pixmap);
        pixmap.dispose();
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        Color color = getColor();
        // Alpha is the actor's times the parent's, so fades on enclosing groups reach this
        // rectangle.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);


        batch.draw(_texture, getX(), getY(), getWidth(), getHeight());
    }

}
