/*
 * Label whose preferred height is 10 units more than the standard label's.
 */
package org.jalroza.parcoeur.Widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class NatLabel extends Label {
    public NatLabel(CharSequence text, Skin skin) {
        super(text, skin);
    }

    @Override
    public float getPrefHeight() {
        return super.getPrefHeight() + 10;
    }
}
