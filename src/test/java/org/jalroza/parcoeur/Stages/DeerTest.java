/*
 * Steps a Deer for 40 frames against a mocked Batch and records the affine passed with each drawn
 * region. Torso and neck are told apart by region width, 240 and 136 pixels. The test then checks
 * that the torso's x translation falls by 2.3 every frame. It also checks that the neck's
 * rotation, read as the angle of the affine's first column, spans more than 8 degrees.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;

import java.util.ArrayList;
import java.util.List;

import org.jalroza.parcoeur.Widgets.Deer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

class DeerTest extends HeadlessGame {

    @Test
    void theDeerCrossesTheScreenSwingingItsNeck() {
        Deer deer = new Deer(240, 1200);
        List<Affine2> torso = new ArrayList<>(), neck = new ArrayList<>();
        Batch batch = mock(Batch.class);
        doAnswer(i -> {
            TextureRegion r = i.getArgument(0);
            // Copies the affine, so each frame's value is kept even if the same object is passed
            // again.
            if (r.getRegionWidth() == 240) torso.add(new Affine2(i.<Affine2>getArgument(3)));
            if (r.getRegionWidth() == 136) neck.add(new Affine2(i.<Affine2>getArgument(3)));
            return null;
        }).when(batch).draw(any(TextureRegion.class), anyFloat(), anyFloat(), any(Affine2.class));

        for (int frame = 0; frame < 40; frame++) {
            // One time step before each draw, so each recorded affine belongs to a new frame.
            deer.updateTime();
            deer.draw(batch, 1f);
        }
        assertEquals(40, torso.size());
        assertEquals(40, neck.size());
        float minAngle = 90, maxAngle = -90;
        for (int frame = 1; frame < 40; frame++) {
            // m02 is the x translation; from one frame to the next it must drop by 2.3, within
            // 0.01.
            assertEquals(torso.get(frame - 1).m02 - 2.3f, torso.get(frame).m02, 0.01f, "the deer walks left");
            float angle = (float) Math.toDegrees(Math.atan2(neck.get(frame).m10, neck.get(frame).m00));
            minAngle = Math.min(minAngle, angle);
            maxAngle = Math.max(maxAngle, angle);
        }
        assertTrue(maxAngle - minAngle > 8, "the neck swings between 0 and 10 degrees");
    }
}
