/*
 * Check box that draws a horizontal score bar under its image and text. The bar's size comes from
 * the width passed to setWidth and the fraction passed to updateScore.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class NatCheckBox extends CheckBox {
    private final int index;
    private final Texture texture;
    /**
     * Kept here rather than in the actor, because the setWidth override below never calls super;
     * only the bar's length uses it.
     */
    private float width;
    private float percent;
    private TextureRegion region;


    public NatCheckBox(String text, int index, Texture texture, Skin skin) {
        super(text, skin);
        this.index = index;
        this.percent = 0;
        this.texture = texture;
        region = new TextureRegion(texture, 34, 65, 0, 2);
    }

    @Override
    public float getPrefHeight() {
        return super.getPrefHeight() + 10;
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        final Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        final float b = getImage().getWidth();
        // The bar starts one image width in, and its length leaves an image width at each end,
        // scaled by percent. For width 300, image 20 and percent 0.5 it spans (300 - 40) * 0.5 =
        // 130, at one eighth of the height.
        batch.draw(region, getX() + b, getY(), getOriginX(), getOriginY(), (width - b * 2) * percent, getHeight() / 8, getScaleX(), getScaleY(), getRotation());
        super.draw(batch, parentAlpha);
    }

    public void updateScore(float score) {
        this.percent = score;
        // The source strip widens with the score, (int)(percent * 14) pixels, so 1.0 samples 14
        // pixels and 0.5 samples 7.
        region = new TextureRegion(texture, 34, 65, (int) (percent * 14), 2);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void setWidth(float w) {
        this.width = w;
    }
}
