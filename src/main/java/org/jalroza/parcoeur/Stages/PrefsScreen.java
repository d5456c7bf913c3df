/*
 * Lays out the screen from the top down with a running y coordinate. Each title and each box takes
 * the current _y and then moves it 50 lower, and an extra 40 separates the two groups. Each group
 * is a ButtonGroup, so checking one box unchecks the others, and the box whose value equals the
 * stored one starts checked. A listener writes and flushes the preference as soon as a box becomes
 * checked.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Preferences stage that is also the Screen: the keypad layout ("kbdLayout", 1 puts the keys 0 to
 * 4 on the lower row) and the seconds a question may take ("responseTime"), each stored when
 * chosen.
 */
class PrefsScreen extends BackToMenuScreen {
    /**
     * Each value gets one box, and the value itself is what gets stored under "responseTime".
     */
    private final static int[] RESPONSE_TIMES = {5, 10, 15, 20};

    private float _y;

    PrefsScreen(ParCoeurGame game, Viewport viewport, Skin skin) {
        super(game, viewport);
        I18NBundle bundle = game.getBundle();
        _y = game.getBgLandscape().getHeight() - 100;

        addTitle(bundle.get("kbdLayout"), skin);
        ButtonGroup<CheckBox> layouts = new ButtonGroup<>();
        // getInteger with no default gives 0 when nothing is stored, so the layout 0 box matches
        // on a first run.
        int layout = game.getPreferences().getInteger("kbdLayout");
        for (int i = 0; i < 2; i++) addChoice(layouts, bundle.get("kbdLayout-" + i), "kbdLayout", i, layout, skin);

        _y -= 40;
        addTitle(bundle.get("responseTime"), skin);
        ButtonGroup<CheckBox> times = new ButtonGroup<>();
        // getResponseTime falls back to 10, so the 10-second box matches before any choice is
        // stored.
        for (int t : RESPONSE_TIMES) addChoice(times, bundle.format("seconds", t), "responseTime", t, game.getResponseTime(), skin);
    }

    private void addTitle(String text, Skin skin) {
        Label title = new Label(text, skin);
        title.setPosition(20, _y);
        addActor(title);
        _y -= 50;
    }

    /**
     * One box of a group, checked when the preference holds value; checking it stores value.
     */
    private void addChoice(ButtonGroup<CheckBox> group, String text, final String key, final int value, int current, Skin skin) {
        final Preferences prefs = _game.getPreferences();
        final CheckBox box = new CheckBox(text, skin);
        box.setPosition(40, _y);
        _y -= 50;
        group.add(box);
        // The box is checked before the listener is added, so showing the current choice does not
        // write it back.
        if (value == current) box.setChecked(true);
        box.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // changed also fires when the group unchecks the former choice; only the box that
                // becomes checked stores its value.
                if (box.isChecked()) {
                    prefs.putInteger(key, value);
                    _game.savePreferences();
                }
            }
        });
        addActor(box);
    }
}
