/*
 * Shared help popup made of a rectangle background and a wrapped label, shown through one static
 * instance. get creates the instance on first use, or restarts it for new text. It then fades in
 * while rising 20 units over 2 s, holds for duration seconds, and fades out while sinking back.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class NatHelpBox extends Group {
    private static NatHelpBox INSTANCE;

    private final Label _label;
    private final NatRectangle _bg;

    private NatHelpBox(float x, float y, float width, float height, CharSequence text, Skin skin) {
        _label = new Label(text, skin);
        _label.setWrap(true);
        setBounds(x, y, width, height);
        _label.setBounds(10, 10, width - 20, height - 20);
        _bg = new NatRectangle(0, 0, width, height, Color.valueOf("3db990aa"), Color.YELLOW);
        // Alpha starts at 0, so the box stays hidden until the fade-in.
        addAction(Actions.alpha(0));
        addActor(_bg);
        addActor(_label);

    }

    /**
     * A call made while the same text is still animating returns the instance untouched and
     * ignores the new bounds and duration.
     */
    public static NatHelpBox get(float x, float y, float width, float height, float duration, CharSequence text, Skin skin) {
        if (INSTANCE == null) {
            INSTANCE = new NatHelpBox(x, y, width, height, text, skin);
            INSTANCE.addAction(Actions.sequence(
                            Actions.parallel(Actions.alpha(1, 2), Actions.moveBy(0, 20, 2)),
                            Actions.delay(duration),
                            Actions.parallel(Actions.alpha(0, 2), Actions.moveBy(0, -20, 2))
                    )
            );
        } else if (INSTANCE.getActions().size == 0 || !text.toString().equals(INSTANCE._label.getText().toString())) {
            // Clearing first stops the old sequence from running alongside the new one, where both
            // moveBy steps would shift the box.
            if (INSTANCE.getActions().size > 0)
                INSTANCE.getActions().clear();
            INSTANCE._label.setText(text);
            INSTANCE._label.setWrap(true);
            // The bounds are reset so that a box interrupted mid-rise starts again from the given
            // position. Its alpha fades in from whatever value it had.
            INSTANCE.setBounds(x, y, width, height);
            INSTANCE._label.setBounds(10, 10, width - 20, height - 20);
            INSTANCE._bg.setBounds(0,0,width,height);
            INSTANCE.addAction(Actions.sequence(
                            Actions.parallel(Actions.alpha(1, 2), Actions.moveBy(0, 20, 2)),
                            Actions.delay(duration),
                            Actions.parallel(Actions.alpha(0, 2), Actions.moveBy(0, -20, 2))
                    )
            );
        }

        return INSTANCE;

    }
}
