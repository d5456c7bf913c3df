/*
 * Vertical gauge drawn as two textured quads through a PolygonSpriteBatch. One quad is a fixed
 * frame between _y1 and _y2; the other is an inner fill that rises from the bottom with _value /
 * _max. Coordinates are absolute in batch space and are not taken from the actor's position.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class NatProgressBar extends Actor {
    private final float _max;
    private final Texture _texture;
    private final float _y1;
    private final float _y2;
    private float _value;

    public NatProgressBar(Texture texture, float maxValue, float y1, float y2) {
        _y1 = y1;
        _y2 = y2;
        _max = maxValue;
        _texture = texture;
        _value = 0;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch must be a PolygonSpriteBatch, or this cast throws ClassCastException.
        final PolygonSpriteBatch pbatch = (PolygonSpriteBatch) batch;

        // Eight vertices of five floats each: x, y, packed colour, u, v.
        float[] spriteVertices = new float[8 * 5];
        // Two triangles per quad, with the frame on vertices 0 to 3 and the fill on 4 to 7.
        final short triangles[] = {0, 1, 2, 0, 2, 3, 4, 5, 6, 4, 6, 7};
        // cadre extérieur
        spriteVertices[0] = 10;
        spriteVertices[1] = _y1;
        spriteVertices[2] = Color.WHITE.toFloatBits();
        spriteVertices[3] = 0.25f;
        spriteVertices[4] = 0.5078125f;

        spriteVertices[5] = 10;
        spriteVertices[6] = _y2;
        spriteVertices[7] = Color.WHITE.toFloatBits();
        spriteVertices[8] = 0.25f;
        spriteVertices[9] = 0.625f;

        spriteVertices[10] = 30;
        spriteVertices[11] = _y2;
        spriteVertices[12] = Color.WHITE.toFloatBits();
        spriteVertices[13] = 0.2578125f;
        spriteVertices[14] = 0.625f;

        spriteVertices[15] = 30;
        spriteVertices[16] = _y1;
        spriteVertices[17] = Color.WHITE.toFloatBits();
        spriteVertices[18] = 0.2578125f;
        spriteVertices[19] = 0.5078125f;

        //rectangle de remplissage
        float percent = _value / _max;
        // The fill keeps a 5-unit margin at each end. With _y2 40, _y1 200, value 30 and max 60,
        // percent is 0.5, y is 75 and the fill top sits at 120. Nothing clamps percent.
        float y = percent * (_y1 - _y2 - 10);
        spriteVertices[20] = 15;
        spriteVertices[21] = _y2 + 5 + y;
        spriteVertices[22] = Color.WHITE.toFloatBits();
        spriteVertices[23] = 0.234375f;
        // The top v coordinate moves with percent, so the sampled texture strip shortens along
        // with the quad instead of stretching.
        spriteVertices[24] = 0.6171875f - percent * 0.109375f;

        spriteVertices[25] = 15;
        spriteVertices[26] = _y2 + 5;
        spriteVertices[27] = Color.WHITE.toFloatBits();
        spriteVertices[28] = 0.234375f;
        spriteVertices[29] = 0.6171875f;

        spriteVertices[30] = 25;
        spriteVertices[31] = _y2 + 5;
        spriteVertices[32] = Color.WHITE.toFloatBits();
        spriteVertices[33] = 0.2421875f;
        spriteVertices[34] = 0.6171875f;

        spriteVertices[35] = 25;
        spriteVertices[36] = _y2 + 5 + y;
        spriteVertices[37] = Color.WHITE.toFloatBits();
        spriteVertices[38] = 0.2421875f;
        spriteVertices[39] = 0.6171875f - percent * 0.109375f;


        // 40 floats and 12 indices, so both quads go out in one call.
        pbatch.draw(_texture, spriteVertices, 0, 2 * 4 * 5, triangles, 0, 2 * 6);

        super.draw(batch, parentAlpha);
    }

    public float getValue() {
        return _value;
    }

    public void setValue(float value) {
        this._value = value;
    }
}
