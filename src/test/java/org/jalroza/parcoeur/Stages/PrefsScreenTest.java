/*
 * Tests that the keyboard layout and response time chosen on the preferences screen take effect in
 * the next exercise. It also checks that they reach the stored preferences file and are shown
 * again when the screen reopens. The defaults are layout 0 and 10 s.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrefsScreenTest extends HeadlessGame {

    /**
     * Builds the checkbox label the way the bundle formats "seconds", so it matches the text on
     * screen.
     */
    private String seconds(int t) {
        return game.getBundle().format("seconds", t);
    }

    @Test
    void theChosenLayoutAndResponseTimeHoldInTheNextExerciseAndAfterARestart() {
        click(button(text("prefs")));
        assertInstanceOf(PrefsScreen.class, game.getScreen());
        assertTrue(checkBox(text("kbdLayout-0")).isChecked());
        assertTrue(checkBox(seconds(10)).isChecked());
        // Checking a layout or a time unchecks the previous choice in the same group.
        click(checkBox(text("kbdLayout-1")));
        click(checkBox(seconds(20)));
        assertFalse(checkBox(text("kbdLayout-0")).isChecked());
        assertFalse(checkBox(seconds(10)).isChecked());
        back();

        start("Multiplication", text("mult-6"));
        // With layout 1, the keys 0 to 4 sit at y 80 and the keys 5 upward at y 160.
        assertEquals(80, button("0").getY(), "keys 0 to 4 on the lower row");
        assertEquals(160, button("5").getY());
        // 19.5 s in, the question is still open; at 20.1 s it has timed out under the chosen 20 s.
        render(19.5f);
        assertTrue(exercise().isActive(), "20 s to answer");
        render(0.6f);
        assertFalse(exercise().isActive());
        back();

        // A fresh HeadlessPreferences loads "parcoeur" from the .prefs/ folder. This shows the
        // choices were written to the file, not only kept in the running game.
        Preferences stored = new HeadlessPreferences("parcoeur", ".prefs/");
        assertEquals(1, stored.getInteger("kbdLayout"));
        assertEquals(20, stored.getInteger("responseTime"));
        click(button(text("prefs")));
        assertTrue(checkBox(text("kbdLayout-1")).isChecked());
        assertTrue(checkBox(seconds(20)).isChecked());
        assertFalse(checkBox(seconds(10)).isChecked());
    }
}
