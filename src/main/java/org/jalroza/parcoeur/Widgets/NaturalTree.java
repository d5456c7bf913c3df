/*
 * Renders a procedurally built branch model as textured polygons and grows it one step per call.
 * The constructor builds and subdivides a skeleton, computes its vertices and scales them into the
 * widget. A positive grow call plays a sound, raises the growth coefficient, switches on one more
 * branch and lengthens leaves; a negative one spreads disease down one random path and stops the
 * sound.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.jalroza.parcoeur.Models.BranchModel;

public class NaturalTree extends Actor {

    private float _angle;
    private final Texture _trunk;
    private float _coeff = 0;
    private BranchModel _model;
    private Sound _growingSound;
    private long _soundId;
    private boolean _continue = true;
    private boolean _continueLeaf = true;
    private boolean _growingSoundCanStop;


    public NaturalTree(final Texture trunk, float _width, final String _soundFile) {
        super();
        _angle = 0;

        _trunk = trunk;

        // trunk
        BranchModel trunkBranch = BranchModel.buildSkeleton(null, 12);

        // A missing or empty name falls back to the bundled sound; both branches leave
        // _growingSoundCanStop false.
        if (_soundFile == null || _soundFile.isEmpty()) {
            _growingSound = Gdx.audio.newSound(Gdx.files.internal("media/coucou.mp3"));
            _growingSoundCanStop = false;
        } else {
            _growingSound = Gdx.audio.newSound(Gdx.files.internal(_soundFile));
            _growingSoundCanStop = false;
        }
        // A negative id means no sound is playing, so grow starts one when it sees it.
        _soundId = -2;

        setModel(BranchModel.subdivide(trunkBranch));
        Affine2 transformation = new Affine2();
        float origin_x = 200;
        float origin_y = 250;
        transformation.translate(origin_x, origin_y);
        BranchModel.computeVertices2(getModel(), transformation);
        Rectangle rect = getModel().getBounds();

        float natural_w = rect.width;
        float natural_h = rect.height;
        float width = _width-100;
        float height = 400;

        // Échelle
        float scale_x = width/natural_w;
        float scale_y = height/natural_h;

        // Fits the bounds into a box from x 50, _width-100 wide and 400 high: for _width 600 and
        // bounds 250 wide starting at x 150, scale_x is 2 and transform_x is 50 - 300 = -250,
        // moving the scaled left edge to 50.
        float transform_x = 50 - scale_x * rect.x;
        float transform_y = 250 - scale_y * rect.y;
        getModel().scale(scale_x, transform_x, scale_y, transform_y);
    }


    /**
     * Draws the branch at the current coefficient, then its leaves if any, then recurses
     * depth-first; a branch without vertices ends the descent below it.
     */
    private void fillBatch(final PolygonSpriteBatch batch, BranchModel model) {
        float[] vb = model.getVertices(_coeff);
        short[] tri = model.getTriangles();
        if (vb != null) {
            batch.draw(_trunk, vb, 0, vb.length, tri, 0, tri.length);

            vb = model.getLeafVertices();
            if (vb !=null ) {
                tri = model.getLeafTriangles();
                batch.draw(_trunk, vb, 0, vb.length, tri, 0, tri.length);
            }

            for (BranchModel child : model.getChildren()) fillBatch(batch, child);
        }
    }


    @Override
    public void draw (Batch batch, float parentAlpha) {

        _angle += 1;
        if (_angle > 360f) _angle -= 360f;

        // Requires the stage to draw with a PolygonSpriteBatch; any other Batch throws
        // ClassCastException.
        fillBatch((PolygonSpriteBatch) batch, _model);
    }


    private void setModel(BranchModel model) {
        _model = model;
    }

    private BranchModel getModel() {
        return _model;
    }



    /**
     * Adds 0.002 to each switched-on branch's leaf percent until it reaches 1, about 500 calls,
     * stopping at switched-off branches; returns true while anything in the subtree grew.
     */
    private boolean _growLeaf(BranchModel model) {
        if (model.isOff()) return false;
        boolean grow = false;
        if (model._l_percent < 1.0f) {
            model._l_percent += .002f;
            grow = true;
        }
        for (BranchModel child : model.getChildren()) {
            if (_growLeaf(child)) grow = true;
            else if (!grow) grow = false;
        }
        return grow;
    }


    /**
     * Walks one path chosen by a coin flip at each fork, incrementing disease until a switched-off
     * branch or a leaf; every path returns false.
     */
    private boolean _incDisease(BranchModel model) {
        if (model.isOff()) return false;

        model.incDisease();
        if (model.getChildren().size() == 1) return _incDisease(model.getChildren().get(0));
        else if (model.getChildren().size() == 2) {
            BranchModel left = model.getChildren().get(0);
            BranchModel right = model.getChildren().get(1);
            if (Math.random() < .5) return _incDisease(left);
            else return _incDisease(right);
        }
        return false;
    }

    /**
     * Switches on the first switched-off branch found, trying a random side first at each fork and
     * the other if that side is fully on; returns false once the whole tree is on.
     */
    private boolean _grow(BranchModel model) {
        if (model.isOff()) {
            model.setOn();
            return true;
        }
        if (model.getChildren().size() == 1) return _grow(model.getChildren().get(0));
        else if (model.getChildren().size() == 2) {
            BranchModel left = model.getChildren().get(0);
            BranchModel right = model.getChildren().get(1);
            if (Math.random() < .5) return _grow(left) || _grow(right);
            else return _grow(right) || _grow(left);
        }
        return false;
    }


    public int countSteps() {
        if (_model != null) return _model.countSteps();
        return 0;
    }


    public void grow(int newCoeff) {
        // ----- Borne ------
        if (newCoeff < 0) {
            _incDisease(getModel());
            // Stop le son:
            if (_soundId >= 0) {
                _growingSound.stop(_soundId);
                _soundId = -2;
            }

        } else if (newCoeff > 0) {
            // Play growing sound
            if (_soundId < 0)  _soundId = _growingSound.play();

            // ----- Grow ------

            if (_coeff < 1.0f) {
                _coeff += 0.002f;
            }

            if (_continue) {
                _continue = _grow(getModel());
            }


            if (_continueLeaf ) {
                _continueLeaf = _growLeaf(getModel());
            }
        } else if (_soundId >= 0) {
            // Zero forgets the sound id but stops playback only when _growingSoundCanStop is set,
            // which the constructor leaves false.
            if (_growingSoundCanStop) _growingSound.stop(_soundId);
            _soundId = -2;
        }
    }

    public void stopSounds() {
        _growingSound.stop();
    }

    public void dispose() {
        _growingSound.dispose();
    }


}
