/*
 * Builds the whole history list once, in the constructor, from the stored preferences. Each key
 * that starts with "hist-" becomes a row, titled by the bundle text for the rest of the key. Each
 * "start:duration" entry in its value becomes a child row with the start date and time and the
 * duration in minutes and seconds. A TreeSet visits the keys in sorted order.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.TreeSet;

import org.jalroza.parcoeur.Widgets.NatLabel;
import org.jalroza.parcoeur.Widgets.NatTabular;

/**
 * History stage that is also the Screen: one row for each exercise played, and under it one row
 * for each session (its date and duration), as ParCoeurGame.appendHistory stored them.
 */
class HistScreen extends BackToMenuScreen {
    HistScreen(ParCoeurGame game, Viewport viewport, Skin skin) {
        super(game, viewport);
        I18NBundle bundle = game.getBundle();
        Preferences prefs = game.getPreferences();
        Texture bgLandscape = game.getBgLandscape();

        NatTabular table = new NatTabular(bundle.get("History"), 20, 20, bgLandscape.getWidth() - 40, bgLandscape.getHeight() - 100, skin);
        addActor(table);
        for (String key : new TreeSet<>(prefs.get().keySet())) {
            if (!key.startsWith("hist-")) continue;
            // substring(5) drops the "hist-" prefix, so "hist-chlg-1" is titled by the bundle text
            // for "chlg-1".
            NatTabular.Node row = new NatTabular.Node(new NatLabel(bundle.get(key.substring(5)), skin));
            table.add(row);
            for (String session : prefs.getString(key).split(";")) {
                String[] values = session.split(":");
                long seconds = Long.parseLong(values[1]) / 1000;
                // The start is read as epoch milliseconds by %tF and %<tR. A duration of 95000 ms
                // gives 95 seconds, shown as "1:35".
                String text = String.format("%tF %<tR   %d:%02d", Long.parseLong(values[0]), seconds / 60, seconds % 60);
                row.add(new NatTabular.Node(new Label(text, skin)));
            }
        }
    }
}
