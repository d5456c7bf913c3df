/*
 * Drill-down list that shows one level of nodes at a time in a clipped, scrollable area under a
 * title bar with a back button. Clicking a node that has children, or the back button, swaps the
 * shown level through updateCurrentArray, which replaces the rows' actors in the group, makes them
 * transparent and restarts the row-by-row fade. _active gates fading, scrolling and row placement,
 * freezing the list while a swap is pending. Pan and fling gestures drive the scroll offset
 * _deltaY and velocity shared by act and draw.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;

public class NatTree extends Group {

    private final static float DURATION = 1f;

    /**
     * Represents a node in a tree. Each node can have children nodes.
     */
    public static class Node {
        Node parent;
        NatTree tree;
        /**
         * alpha starts at 0 so each shown level fades in; y is fixed when the node is added and
         * only shifted by the scroll offset.
         */
        float y, alpha = 0;
        final Array<Node> children = new Array(0);
        Actor _actor;
        /**
         * Disabled nodes draw grey at half alpha and ignore the drill-down click.
         */
        private boolean enabled = true;

        /**
         * @param actor Cannot be null.
         */
        public Node (Actor actor) {
            if (actor == null) throw new IllegalArgumentException("actor cannot be null.");
            _actor = actor;
        }

        public void setEnabled(boolean enabled){ this.enabled = enabled;}
        boolean isEnabled(){ return this.enabled;}

        /**
         * The parent must already be in a tree, since tree._height places the first child. Each
         * later child sits below its previous sibling, so 40-high children in a 300-high tree get
         * y 300, 260 and 220.
         */
        public void add (Node node) {
            node.parent = this;
            node.tree = tree;
            Node previousChild = children.size > 0 ? children.get(children.size - 1) : null;
            node.y = previousChild != null ? previousChild.y - node._actor.getHeight() : tree._height;
            children.add(node);

            final Node self = this;

            // The listener sits on this node's actor, so only nodes that have received a child
            // open a level when clicked.
            _actor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (self.enabled) {
                        tree._active = false;
                        tree._title.setColor(1, 1, 1, 0);
                        if (_actor instanceof Label) tree._title.setText(((Label) _actor).getText());
                        // The title starts 20 above the clicked row's on-screen y, appears at once
                        // and slides to its header spot over 3 seconds.
                        tree._title.setPosition(0, self.y + tree._deltaY + 20);
                        tree._title.addAction(Actions.parallel(Actions.alpha(1), Actions.moveTo(80, tree._height+14, 3f)));
                        tree.updateCurrentArray(children);
                        tree._currentNode = self;
                    }
                }
            });
        }

        public Array<Node> getChildren () {
            return children;
        }

        public Actor getActor() {
            return _actor;
        }
    }

    private final Array<Node> _children = new Array();
    /**
     * The level on screen; it is the same object as _children only at the top level, which act and
     * draw test by reference.
     */
    private Array<Node> _currentArray = _children;
    private Node _currentNode = null;
    private final float _height, _width;
    private float _childrenHeight = 0;
    private final NatRectangle _bgTop;

    private final Rectangle _main, _scissorsBounds = new Rectangle();
    private float _deltaY, _velocityY;
    /**
     * While false, act skips fading and scrolling and draw stops repositioning rows;
     * updateCurrentArray sets it back to true.
     */
    private boolean _active = true;

    private Label _title;
    private final Button _backButton;

    public NatTree (float x, float y, float w, float h, Skin skin) {
        super();

        _height = h;
        _width = w;
        _bgTop = new NatRectangle(0, _height+10,  _width, 40, Color.valueOf("55aabbaa"));
        NatRectangle bg = new NatRectangle(0, 0, _width, _height+5, Color.valueOf("55aabbaa"));

        _main = new Rectangle(0, 0,  w, _height+5);

        addActor(_bgTop);
        addActor(bg);

        _backButton = new Button(skin.getDrawable("tree-back"), skin.getDrawable("tree-back"));

        _backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                _active = false;
                _title.setColor(1, 1, 1, 0);

                Array<Node> backArray;
                Actor backActor;
                Node backParent;
                // The button shows only off the top level, reached through a node click that set
                // _currentNode; a node with no parent leads back to the root list.
                if (_currentNode.parent != null) {
                    backActor = _currentNode.parent._actor;
                    backParent = _currentNode.parent;
                    backArray = backParent.children;

                } else {
                    backActor = null;
                    backArray = _children;
                    backParent = null;
                }
                if (backActor != null) {
                    if (backActor instanceof Label) _title.setText(((Label) backActor).getText());
                } else {
                    _title.setText("Par Coeur");
                }

                _title.setColor(Color.valueOf("ffffff00"));
                final Array<Node> children = backArray;
                final Node parent = backParent;
                // In a parallel action the run step fires on the title's first act, so the level
                // swaps at once while the title fades in over one second.
                _title.addAction(Actions.parallel(Actions.alpha(1, 1), Actions.run(new Runnable() {
                    public void run () {
                        updateCurrentArray(children);
                        _currentNode = parent;
                    }
                })));
            }
        });

        this.setPosition(x, y);

        this.setTouchable(Touchable.enabled);
        this.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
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

        _backButton.setPosition(10, 20+_height);
        _title = new Label("Par Coeur", skin);

        _title.setPosition(80, _height+14);
        addActor(_backButton);
        addActor(_title);
    }


    @Override
    public void act (float delta) {
        super.act(delta);

        _backButton.setVisible(_children != _currentArray);

        if (_active) {

            Node previousChild = null;
            for (final Node child : _currentArray) {
                if (previousChild != null && previousChild.alpha <= .5f) {
                    // Fade in doesn't start until the previous node is half faded in.
                } else if (child.alpha < 1) {
                    // At 0.4 per second a row needs 2.5 seconds to reach full alpha, and the next
                    // row starts once this one passes 0.5, about 1.25 seconds later.
                    child.alpha += delta * 0.4f / DURATION;
                    if (child.alpha > 1) child.alpha = 1;
                }
                previousChild = child;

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
                // Capped 30 past the scroll range and floored at -30; the floor is checked last,
                // so a level shorter than the list rests at -30.
                _deltaY = _childrenHeight - _height - 30;
                _velocityY = 0;
            }
            if (_deltaY < -30) {
                _deltaY = -30;
                _velocityY = 0;
            }
        }
    }


    @Override
    public void draw (Batch batch, float parentAlpha) {

        if (_active) {
            for (int i = 0, n = _currentArray.size; i < n; i++) {
                final Node child = _currentArray.get(i);

                Actor childActor = child._actor;
                childActor.setPosition(0, child.y + _deltaY);

                float alpha = child.alpha;
                if (!child.isEnabled()) {
                    childActor.setColor(.5f, .5f, .5f, alpha/2);
                } else {
                    childActor.setColor(1, 1, 1, alpha);
                }

                // Runs once per shown row, so the fling slows by one unit per row each frame.
                if (_velocityY > 0) {
                    _velocityY -= 1f;
                    if (_velocityY < 0)
                        _velocityY = 0;
                } else if (_velocityY < 0) {
                    _velocityY += 1f;
                    if (_velocityY > 0)
                        _velocityY = 0;
                }
            }
        }

        applyTransform(batch, computeTransform());

        getStage().calculateScissors(_main, _scissorsBounds);
        // Flushing before the push keeps earlier draws out of the clip; the flush before the pop
        // commits the rows while the clip is still set.
        batch.flush();

        if (ScissorStack.pushScissors(_scissorsBounds)) {
            drawChildren(batch, parentAlpha);
            batch.flush();
            ScissorStack.popScissors();
        }

        _bgTop.draw(batch, parentAlpha);
        _title.draw(batch, parentAlpha );
        if (_currentArray != _children) {
            // The button lies above the clip at _height+20, so it is drawn here, fading with the
            // first row of the level, which must exist.
            _backButton.draw(batch, parentAlpha * _currentArray.get(0).alpha);
        }


        resetTransform(batch);
    }


    /**
     * Root nodes are stacked below the previous root using their stored y, and each adds its
     * height to the scroll range.
     */
    public void add (Node node) {
        node.parent = null;
        node.tree = this;
        Node previousChild = _children.size > 0 ? _children.get(_children.size - 1): null;
        node.y = previousChild != null ? previousChild.y - node._actor.getHeight() : _height;
        _children.add(node);
        addActor(node._actor);
        // Placed at once using the current scroll offset and stretched to the list width.
        node._actor.setPosition(0, node.y + _deltaY);
        node._actor.setWidth(_width);
        _childrenHeight += node._actor.getHeight();
    }

    /**
     * Old rows leave the group before new ones join, each cleared to transparent with alpha 0 so
     * act fades them in turn; the scroll range becomes the sum of heights, three 60-high rows
     * giving 180, while _deltaY carries over.
     */
    private void updateCurrentArray (Array<Node> nodes) {
        for (Node node : _currentArray) {
            node._actor.remove();
        }
        _currentArray = nodes;
        float nodeY = 0;
        for (final Node node : nodes) {
            final Actor child = node._actor;
            child.setColor(Color.CLEAR);
            addActor(child);
            child.setWidth(_width);
            child.setPosition(0, node.y + _deltaY);
            nodeY += child.getHeight();
            node.alpha = 0;
        }
        _childrenHeight = nodeY;
        _currentArray = nodes;
        _active = true;
    }

    /**
     * Returns the level currently shown, which is the root list only at the top level.
     */
    public Array<Node> getRootNodes () {
        return _currentArray;
    }


    // Getters


    public String getTitle() {
        return _title.getText().toString();
    }


}
