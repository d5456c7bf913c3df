/*
 * Builds an articulated deer from regions of one texture, links the pieces into a tree under the
 * torso, feeds each piece (time, value) pairs through setRotation within a 50-step range, and
 * draws the pieces each frame while sliding the whole figure leftward. The hierarchy, the sorting
 * and every setRotation call must come before computeAnimation runs. draw only moves the figure
 * and renders the pose for the current _time. The pose changes only when a caller also calls
 * updateTime, which cycles _time from 0 up to 50.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jalroza.parcoeur.Models.Bone;

public class Deer extends Actor {

    private final Bone _body;
    /**
     * Base transform: a half scale, then the offset taken from the body's start position.
     */
    private final Affine2 _pos;
    private final ArrayList<Bone> _bones;
    /**
     * Horizontal offset added to the base transform. It starts at 900, moves by _speed on each
     * draw, and jumps back to 900 once it falls below -400.
     */
    private float _delta = 900.0f;
    /**
     * Length of the animation cycle. updateTime wraps _time to 0 on reaching it, and
     * computeAnimation receives the same value.
     */
    private int _endTime;
    private float _speed;
    /**
     * Animation clock, truncated to an int when it is passed to updateAffine.
     */
    private float _time;

    public Deer(final float x, final float y) {
        // Every region below is a pixel rectangle (x, y, width, height) of this one texture.
        final Texture contentDeer = new Texture("media/deer.png");
        TextureRegion torso = new TextureRegion(contentDeer, 147, 0, 240, 112);
        TextureRegion tete = new TextureRegion(contentDeer, 6, 0, 136, 138);
        TextureRegion oreille = new TextureRegion(contentDeer, 406, 50, 27, 45);
        TextureRegion[] atoiR = {
                new TextureRegion(contentDeer, 0, 141, 98, 105),
                new TextureRegion(contentDeer, 119, 151, 51, 95),
                new TextureRegion(contentDeer, 123, 254, 34, 76),
                new TextureRegion(contentDeer, 120, 340, 31, 21)
        };
        TextureRegion[] atoiL = {
                new TextureRegion(contentDeer, 0, 141, 98, 105),
                new TextureRegion(contentDeer, 186, 148, 51, 95),
                new TextureRegion(contentDeer, 190, 253, 34, 76),
                new TextureRegion(contentDeer, 178, 341, 31, 21)
        };
        TextureRegion[] acoxaR = {
                new TextureRegion(contentDeer, 272, 119, 80, 91),
                new TextureRegion(contentDeer, 277, 219, 83, 107),
                new TextureRegion(contentDeer, 324, 336, 33, 77),
                new TextureRegion(contentDeer, 302, 426, 38, 31)
        };
        TextureRegion[] acoxaL = {
                new TextureRegion(contentDeer, 272, 119, 80, 91),
                new TextureRegion(contentDeer, 374, 218, 83, 107),
                new TextureRegion(contentDeer, 422, 336, 33, 77),
                new TextureRegion(contentDeer, 400, 422, 38, 31)
        };
        // Création des os (objets Bone)
        _body = new Bone(torso);
        Bone neck = new Bone(tete, 123, 116);
        Bone ear = new Bone(oreille, 0, 0);

        Bone[] tail = new Bone[]{
                new Bone(atoiR[0], 35, 40),
                new Bone(atoiR[1], 32, 12),
                new Bone(atoiR[2], 24, 10),
                new Bone(atoiR[3], 23, 3)
        };

        Bone[] legBackR = new Bone[]{
                new Bone(atoiR[0], 35, 40),
                new Bone(atoiL[1], 32, 12),
                new Bone(atoiL[2], 24, 10),
                new Bone(atoiL[3], 23, 3)
        };

        Bone[] legFrontR = new Bone[]{
                new Bone(acoxaR[0], 66, 21),
                new Bone(acoxaR[1], 18, 11),    // thigh (cuisse)
                new Bone(acoxaR[2], 22, 6),    // leg (jambe)
                new Bone(acoxaR[3], 29, 9)     // foot (pied)
        };

        Bone[] legFrontL = new Bone[]{
                new Bone(acoxaR[0], 66, 21),
                new Bone(acoxaL[1], 18, 11),    // thigh (cuisse)
                new Bone(acoxaL[2], 22, 6),    // leg (jambe)
                new Bone(acoxaL[3], 29, 9)     // foot (pied)
        };
        // hiérarchie => lien entre bones
        _body.addBone(neck, 42, 41, 1);
        _body.addBone(ear, 236, 41, 1);

        _body.addBone(tail[0], 44, 43, 2);
        tail[0].addBone(tail[1], 71, 83, -1);
        tail[1].addBone(tail[2], 24, 84, 1);
        tail[2].addBone(tail[3], 10, 66, -1);

        _body.addBone(legBackR[0], 44, 43, -2);
        legBackR[0].addBone(legBackR[1], 71, 83, 1);
        legBackR[1].addBone(legBackR[2], 24, 84, 1);
        legBackR[2].addBone(legBackR[3], 10, 66, -1);

        _body.addBone(legFrontR[0], 215, 43, 1);
        legFrontR[0].addBone(legFrontR[1], 17, 51, 1);
        legFrontR[1].addBone(legFrontR[2], 69, 92, 1);
        legFrontR[2].addBone(legFrontR[3], 10, 67, -1);

        _body.addBone(legFrontL[0], 215, 43, -1);
        legFrontL[0].addBone(legFrontL[1], 17, 51, -1);
        legFrontL[1].addBone(legFrontL[2], 69, 92, -1);
        legFrontL[2].addBone(legFrontL[3], 10, 67, -1);
        // position de la fenêtre de travail
        _body._cx = x;
        _body._cy = y;
        _pos = new Affine2();
        _pos.scale(.5f, .5f);
        // The translation is applied after the half scale, so its offsets are in the figure's
        // unscaled units and move it half as far on screen.
        _pos.translate(_body._cx - _body._content.getRegionWidth() / 2, _body._cy / 2);

        _bones = new ArrayList<>();
        // draw follows this list's order, so bones later in it cover earlier ones.
        // Collections.sort is stable, so bones with equal zOrder keep the order fillBonesList
        // produced.
        _body.fillBonesList(_bones);
        // les os sont triés par zOrder croissant - utile pour la méthode draw
        Collections.sort(_bones, new Comparator<Bone>() {
            @Override
            public int compare(Bone a, Bone b) {
                return a._zOrder - b._zOrder;
            }
        });

        // Set before computeAnimation reads _endTime. Every first argument passed to setRotation
        // below lies between 0 and this end value of 50.
        setEnd(50);
        neck.setRotation(0, 0);
        neck.setRotation(12, 10);
        neck.setRotation(25, 0);
        neck.setRotation(37, 10);
        neck.setRotation(50, 0);

        tail[0].setRotation(0, 10);
        tail[0].setRotation(25, -10);
        tail[0].setRotation(50, 10);

        tail[1].setRotation(0, 15);
        tail[1].setRotation(25, -25);
        tail[1].setRotation(30, -18);
        tail[1].setRotation(50, 15);

        tail[2].setRotation(0, 15);
        tail[2].setRotation(7, 50);
        tail[2].setRotation(17, 90);
        tail[2].setRotation(25, 30);
        tail[2].setRotation(50, 15);

        tail[3].setRotation(0, 0);
        tail[3].setRotation(10, 70);
        tail[3].setRotation(20, 50);
        tail[3].setRotation(25, 20);
        tail[3].setRotation(50, 0);

        legBackR[0].setRotation(25, 10);
        legBackR[0].setRotation(50, -10);
        legBackR[0].setRotation(0, -10);

        legBackR[1].setRotation(25, 15);
        legBackR[1].setRotation(50, -25);
        legBackR[1].setRotation(0, -25);
        legBackR[1].setRotation(5, -18);

        legBackR[2].setRotation(25, 15);
        legBackR[2].setRotation(32, 50);
        legBackR[2].setRotation(42, 90);
        legBackR[2].setRotation(50, 30);
        legBackR[2].setRotation(0, 30);

        legBackR[3].setRotation(25, 0);
        legBackR[3].setRotation(35, 70);
        legBackR[3].setRotation(45, 50);
        legBackR[3].setRotation(50, 20);
        legBackR[3].setRotation(0, 20);

        legFrontR[0].setRotation(0, -17);
        legFrontR[0].setRotation(25, 15);
        legFrontR[0].setRotation(50, -17);

        legFrontR[1].setRotation(0, 0);
        legFrontR[1].setRotation(25, 13);
        legFrontR[1].setRotation(35, 25);
        legFrontR[1].setRotation(50, 0);

        legFrontR[2].setRotation(0, 5);
        legFrontR[2].setRotation(25, 5);
        legFrontR[2].setRotation(35, -25);
        legFrontR[2].setRotation(50, 5);

        legFrontR[3].setRotation(0, 10);
        legFrontR[3].setRotation(25, 20);
        legFrontR[3].setRotation(35, 40);
        legFrontR[3].setRotation(50, 10);


        legFrontL[0].setRotation(25, -17);
        legFrontL[0].setRotation(50, 15);
        legFrontL[0].setRotation(0, 15);

        legFrontL[1].setRotation(25, 0);
        legFrontL[1].setRotation(50, 13);
        legFrontL[1].setRotation(0, 13);
        legFrontL[1].setRotation(10, 25);

        legFrontL[2].setRotation(25, 5);
        legFrontL[2].setRotation(50, 5);
        legFrontL[2].setRotation(0, 5);
        legFrontL[2].setRotation(10, -25);

        legFrontL[3].setRotation(25, 10);
        legFrontL[3].setRotation(50, 20);
        legFrontL[3].setRotation(0, 20);
        legFrontL[3].setRotation(10, 40);

        // Runs after every setRotation call, with the same end of 50 that updateTime wraps at.
        _body.computeAnimation(_endTime);
        // The speed is negative, so the figure moves left. From 900 it drops below -400 after 283
        // draws (1300 / 4.6 ≈ 282.6), then restarts at 900.
        setSpeed(-4.6f);
    }

    private void setSpeed(float s) {
        _speed = s;
    }

    @Override
    public void draw(Batch spriteBatch, float v) {
        _delta += _speed;
        // A fresh copy each frame leaves _pos unchanged, so offsets never pile up in the base
        // transform.
        Affine2 affine = new Affine2(_pos);
        affine.translate(_delta, 0);
        // The reset comes after the translate, so the frame that crosses -400 is still drawn
        // there, and the next frame starts at 900 - 4.6 = 895.4.
        if (_delta < -400)
            _delta = 900;

        // The pose depends only on the truncated _time; draw never advances it.
        _body.updateAffine(affine, (int) _time);

        // Each bone's own transform places its region, so the actor's x, y, colour and parentAlpha
        // are not applied.
        for (Bone x : _bones)
            spriteBatch.draw(x._content, x._content.getRegionWidth(), x._content.getRegionHeight(), x._affine);
    }

    private void setEnd(int p) {
        _endTime = p;
    }

    public void updateTime() {
        // With a step of 0.7 and an end of 50, _time reaches 49.7 on the 71st call and wraps to 0
        // on the 72nd, so one cycle lasts 72 calls.
        _time += 0.7;
        if (_time >= _endTime)
            _time = 0;
    }

    public void dispose() {
        // Every bone's region is cut from the one texture loaded in the constructor.
        _body._content.getTexture().dispose();
    }
}
