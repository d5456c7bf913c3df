/*
 * Tests Bone with mocked 512-pixel textures, so no GL is needed. Rotations are read back from a
 * bone's affine as the angle of its first column. Joints are checked by mapping the same point
 * through the parent's affine and through the child's, and the two results must coincide.
 */
package org.jalroza.parcoeur.Models;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

class BoneTest {
    /**
     * The mock texture only supplies a size, so that TextureRegion can work out its texture
     * coordinates; the region is w by h pixels at the top left.
     */
    private static TextureRegion region(int w, int h) {
        Texture texture = mock(Texture.class);
        when(texture.getWidth()).thenReturn(512);
        when(texture.getHeight()).thenReturn(512);
        return new TextureRegion(texture, 0, 0, w, h);
    }

    private static float angle(Affine2 a) {
        // For a pure rotation by θ, m00 is cos θ and m10 is sin θ, so this yields θ in degrees; a
        // translation does not change it.
        return (float) Math.toDegrees(Math.atan2(a.m10, a.m00));
    }

    @Test
    void keysGivenInAnyOrderAreInterpolatedLinearly() {
        Bone bone = new Bone(region(20, 40), 5, 3);
        bone.setRotation(25, 10);
        bone.setRotation(50, -10);
        // The keys are given out of tick order, and the TreeMap in Bone sorts them.
        bone.setRotation(0, -10);
        bone.setRotation(5, -18);
        bone.computeAnimation(50);

        // Tick 3 lies between -10 at 0 and -18 at 5, giving -10 - 8·3/5 = -14.8. Tick 10 gives -18
        // + 28·5/20 = -11, and tick 35 gives 10 - 20·10/25 = 2.
        float[] expected = {-10, -14.8f, -18, -11, 10, 2, -10};
        int[] ticks = {0, 3, 5, 10, 25, 35, 50};
        for (int i = 0; i < ticks.length; i++) {
            bone.updateAffine(new Affine2(), ticks[i]);
            assertEquals(expected[i], angle(bone._affine), 0.05f, "tick " + ticks[i]);
        }
    }

    @Test
    void aChildsJointStaysOnItsParentsHangingPoint() {
        Bone root = new Bone(region(100, 50));
        Bone child = new Bone(region(20, 40), 5, 3);
        Bone grandChild = new Bone(region(10, 10), 2, 1);
        root.addBone(child, 80, 30, 1);
        child.addBone(grandChild, 15, 35, -1);
        root.setRotation(0, 0);
        root.setRotation(10, 90);
        child.setRotation(0, 45);
        grandChild.setRotation(10, -30);
        // Only the root is computed, because computeAnimation recurses. The child, keyed only at
        // 0, holds 45 throughout, and the grandchild, keyed only at 10, holds -30 throughout.
        root.computeAnimation(10);

        for (int tick : new int[]{0, 4, 10}) {
            root.updateAffine(new Affine2().setToTranslation(7, 9), tick);
            // image points with y from the top, drawn with y from the bottom
            Vector2 hang = new Vector2(80, 50 - 30);
            root._affine.applyTo(hang);
            Vector2 joint = new Vector2(5, 40 - 3);
            child._affine.applyTo(joint);
            assertEquals(hang.x, joint.x, 0.001f);
            assertEquals(hang.y, joint.y, 0.001f);

            hang.set(15, 40 - 35);
            child._affine.applyTo(hang);
            joint.set(2, 10 - 1);
            grandChild._affine.applyTo(joint);
            assertEquals(hang.x, joint.x, 0.001f);
            assertEquals(hang.y, joint.y, 0.001f);
        }
        // At tick 10, the root's 90, the child's 45 and the grandchild's -30 compose to 105
        // degrees.
        assertEquals(90 + 45 - 30, angle(grandChild._affine), 0.05f, "rotations add up down the tree");

        List<Bone> bones = new ArrayList<>();
        root.fillBonesList(bones);
        assertEquals(List.of(root, child, grandChild), bones);
        assertEquals(-1, grandChild._zOrder);
    }
}
