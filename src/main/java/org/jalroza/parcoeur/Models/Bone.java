package org.jalroza.parcoeur.Models;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One piece of a skeleton: an image region that turns about its joint and hangs, by that joint,
 * at a point of its parent's image. Image points are in pixels with y counted from the top.
 */
public class Bone {
    public float _cx, _cy;          // joint in the bone's own image
    public TextureRegion _content;
    public final Affine2 _affine = new Affine2();
    public int _zOrder;

    private float _offsetX, _offsetY; // moves the joint onto the parent's hanging point
    private final ArrayList<Bone> _children = new ArrayList<>();
    /**
     * Kept sorted by tick, so keys may be set in any order. A second key at the same tick replaces
     * the first.
     */
    private final TreeMap<Integer, Float> _keys = new TreeMap<>();
    private float[] _rotations = new float[0];

    public Bone(TextureRegion content) {
        this(content, 0, 0);
    }

    public Bone(TextureRegion content, float x, float y) {
        _content = content;
        _cx = x;
        _cy = y;
    }

    public void addBone(Bone child, float x, float y, int zOrder) {
        child._zOrder = zOrder;
        // Example: hanging point x 80 and joint x 5 give an offset of 75.
        child._offsetX = x - child._cx;
        // Both points are turned to y counted from the bottom. Example: a parent 50 high hanging
        // at y 30 gives 20, and a child 40 high with its joint at y 3 gives 37, so the offset is
        // -17.
        child._offsetY = (_content.getRegionHeight() - y) - (child._content.getRegionHeight() - child._cy);
        _children.add(child);
    }

    public void fillBonesList(List<Bone> bones) {
        // Parent before children, and children in the order they were added.
        bones.add(this);
        for (Bone child : _children) child.fillBonesList(bones);
    }

    public void setRotation(int tick, float degrees) {
        _keys.put(tick, degrees);
    }

    /**
     * The rotation at each tick from 0 to endTime, linear between keys and held before the first
     * and after the last.
     */
    public void computeAnimation(int endTime) {
        // endTime must be at least 0. With no keys the array stays all zeros, so the bone never
        // turns.
        _rotations = new float[endTime + 1];
        // Example: keys -10 at tick 0 and -18 at tick 5 give -10 + (-8) * 3 / 5 = -14.8 at tick 3.
        for (int t = 0; t <= endTime && !_keys.isEmpty(); t++) {
            Map.Entry<Integer, Float> before = _keys.floorEntry(t);
            Map.Entry<Integer, Float> after = _keys.ceilingEntry(t);
            if (before == null) _rotations[t] = after.getValue();
            else if (after == null || after.getKey().equals(before.getKey())) _rotations[t] = before.getValue();
            else _rotations[t] = before.getValue() + (after.getValue() - before.getValue())
                    * (t - before.getKey()) / (after.getKey() - before.getKey());
        }
        // Every bone gets the same length, so call this once on the root.
        for (Bone child : _children) child.computeAnimation(endTime);
    }

    public void updateAffine(Affine2 parentAffine, int tick) {
        float jointY = _content.getRegionHeight() - _cy;
        // Move to the joint, turn, then move back, so the image turns about its joint. Ticks past
        // the computed array give no rotation.
        _affine.set(parentAffine)
                .translate(_offsetX + _cx, _offsetY + jointY)
                .rotate(tick < _rotations.length ? _rotations[tick] : 0)
                .translate(-_cx, -jointY);
        // Children are updated after their parent because they build on its fresh affine.
        for (Bone child : _children) child.updateAffine(_affine, tick);
    }
}
