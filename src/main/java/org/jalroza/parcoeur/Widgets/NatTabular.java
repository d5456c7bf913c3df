/*
 * Scrollable, clipped list with a title bar: root rows and their direct sub-rows stack from the
 * top down, fade in row by row and scroll with pan and fling gestures. Every add, whether on the
 * table or on a node, reruns updateY, which stores each row's unscrolled y and the content height.
 * Gestures set the scroll offset and velocity; act applies and clamps them and hides off-screen
 * rows; draw places and tints rows, decays the fling and renders them inside a scissor.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

public class NatTabular extends Group {

    private final static float DURATION = 1f;

    /**
     * Represents a node in a tree. Each node can have children nodes.
     */
    public static class Node {
        Node parent;
        NatTabular tree;
        float y, alpha = 0.8f;
        final Array<Node> children = new Array(0);
        Actor _actor;


        /**
         * @param actor Cannot be null.
         */
        public Node (Actor actor) {
            if (actor == null) throw new IllegalArgumentException("actor cannot be null.");
            _actor = actor;
        }



        /**
         * The parent must already belong to a table, since its tree reference is passed on and
         * used here; a sub-row's actor joins the table's group and draw later indents it 20
         * pixels.
         */
        public void add (Node node) {
            node.parent = this;
            node.tree = tree;
            children.add(node);
            tree.addActor(node._actor);

            tree.updateY();
        }

        Array<Node> getChildren () {
            return children;
        }

        public Actor getActor() {
            return _actor;
        }

    }

    private final Array<Node> _children = new Array();
    private Node _currentNode = null;
    private final float _height, _width;
    private float _childrenHeight = 0;
    private final NatRectangle _bgTop;

    private final Rectangle _main, _scissorsBounds = new Rectangle();
    /**
     * _deltaY is the scroll offset added to every stored y; _velocityY is the fling speed that act
     * turns into offset and draw decays.
     */
    private float _deltaY, _velocityY;

    private final Label _title;

    public NatTabular(final String title, float x, float y, float w, float h, Skin skin) {
        super();

        _height = h;
        _width = w;
        _bgTop = new NatRectangle(0, _height+10,  _width, 40, Color.valueOf("55aabbaa"));
        NatRectangle bg = new NatRectangle(0, 0, _width, _height+5, Color.valueOf("55aabbaa"));

        _main = new Rectangle(0, 0,  w, _height+5);

        addActor(_bgTop);
        addActor(bg);

        this.setPosition(x, y);

        this.setTouchable(Touchable.enabled);
        this.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                // Gestures scroll only when the content is taller than the list; a pan drags
                // directly and cancels any fling in progress.
                if (_childrenHeight > _height) _velocityY = velocityY;
                else _velocityY = 0;
            }


            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                if (_childrenHeight > _height) {
                    _velocityY = 0;
                    _deltaY += deltaY;
                } else _velocityY = 0;
            }

        });


        _title = new Label(title, skin);

        _title.setPosition(80, _height+14);
        addActor(_title);
    }

    /**
     * Each row takes the running y, then its height is subtracted. For _height 300, a 50-high row,
     * its 30-high sub-row and a second 50-high row get y 300, 250 and 220, and the content height
     * is 300 - 170 = 130.
     */
    private void updateY() {
        float y = 0;

        _childrenHeight = 0;
        y = _height;

        for (Node child : _children) {
            child.y = y;
            y -= child._actor.getHeight();
            child._actor.setPosition(0, child.y + _deltaY);

            for (Node subChild : child.getChildren()) {
                subChild.y = y;
                y -= subChild._actor.getHeight();
                subChild._actor.setPosition(0, subChild.y + _deltaY);
            }

        }
        _childrenHeight = _height - y;
    }

    @Override
    public void act (float delta) {
        super.act(delta);


        Node previousChild = null;
        for (final Node child : _children) {
            if (previousChild != null && previousChild.alpha <= .5f) {
                // Fade in doesn't start until the previous node is half faded in.
            } else if (child.alpha < 1) {
                // At 0.4 per second, a row goes from 0.8 to 1 in half a second.
                child.alpha += delta * 0.4f / DURATION;
                if (child.alpha > 1) child.alpha = 1;
            }
            // Sub-nodes fade in at the same pace as their row.
            for (Node subChild : child.getChildren()) {
                subChild.alpha = Math.min(1, subChild.alpha + delta * 0.4f / DURATION);
            }
            previousChild = child;


            // Only root rows are tested here: a row is hidden when its scrolled y is below -30 or
            // above the list height.
            if (child.y + _deltaY < -30 || child.y + _deltaY > _height) {
                child._actor.setVisible(false);
            } else {
                child._actor.setVisible(true);
            }


        }

        // Dragging
        _deltaY += _velocityY * 0.1f * delta; // as time passed
        // Bottom
        if (_deltaY > _childrenHeight - _height - 30) {
            // The offset is capped 30 past the scroll range and floored at -30; the floor is
            // checked last, so content 100 high in a 300 list gets a cap of -230 that the floor
            // lifts back to -30.
            _deltaY = _childrenHeight - _height - 30;
            _velocityY = 0;
        }
        if (_deltaY < -30) {
            _deltaY = -30;
            _velocityY = 0;
        }
    }


    @Override
    public void draw (Batch batch, float parentAlpha) {

        for (final Node child : _children) {

            Actor childActor = child._actor;
            // Positions are reapplied each frame from stored y plus offset, and the fade alpha
            // goes into the actor colour; sub-rows below are indented 20 pixels.
            childActor.setPosition(0, child.y + _deltaY);
            childActor.setColor(1, 1, 1, child.alpha);

            for (final Node subchild : child.getChildren()) {
                Actor subchildActor = subchild._actor;
                subchildActor.setPosition(20, subchild.y + _deltaY);
                subchildActor.setColor(1, 1, 1, subchild.alpha);
            }

            // This runs once per root row, so the fling slows by one unit per row each frame.
            if (_velocityY > 0) {
                _velocityY -= 1f;
                if (_velocityY < 0) _velocityY = 0;
            } else if (_velocityY < 0) {
                _velocityY += 1f;
                if (_velocityY > 0) _velocityY = 0;
            }
        }

        applyTransform(batch, computeTransform());

        getStage().calculateScissors(_main, _scissorsBounds);
        // Flushing first keeps earlier batched draws out of the clip; the flush before popping
        // commits the rows while the clip is still set.
        batch.flush();

        if (ScissorStack.pushScissors(_scissorsBounds)) {
            drawChildren(batch, parentAlpha);
            batch.flush();
            ScissorStack.popScissors();
        }

        // The header lies above the clipped area, so it is drawn again once the scissor is popped.
        _bgTop.draw(batch, parentAlpha);
        _title.draw(batch, parentAlpha);


        resetTransform(batch);
    }


    public void add (Node node) {
        node.parent = null;
        node.tree = this;
        _children.add(node);
        addActor(node._actor);
        node._actor.setWidth(_width);

        updateY();
    }

    public Array<Node> getRootNodes () {
        return _children;
    }


    // Getters


    public String getTitle() {
        return _title.getText().toString();
    }


}
