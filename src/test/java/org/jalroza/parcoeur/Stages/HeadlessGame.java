/*
 * Sets up a headless libGDX once per JVM. Its GL is a Mockito mock on which shaders always compile
 * and programs always link, and user.home points to a temporary directory, so the preferences are
 * written there. Before each test the "parcoeur" preferences are cleared and flushed, and a new
 * ParCoeurGame is created, which opens the menu. The helpers act as a user would: they find actors
 * by type and text in the current screen's stage, fire touch events at their centres after one
 * more frame, and advance time in 0.1 s frames.
 */
package org.jalroza.parcoeur.Stages;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.jalroza.parcoeur.Widgets.NatCheckBox;
import org.jalroza.parcoeur.Widgets.NatDigit;
import org.junit.jupiter.api.BeforeEach;
import org.mockito.ArgumentCaptor;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Test helper: a headless libGDX with a mocked GL, preferences in a temporary home, and a new
 * ParCoeurGame on empty preferences for each test, driven through its screens as a user does.
 */
abstract class HeadlessGame {
    static final File HOME;

    static {
        try {
            HOME = Files.createTempDirectory("parcoeur-test").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set before the headless application is built, so that the preferences it opens are
        // stored under the temporary home.
        System.setProperty("user.home", HOME.getPath());
        System.setProperty("java.awt.headless", "true");
        new HeadlessApplication(new ApplicationAdapter() {}).setLogLevel(Application.LOG_ERROR);
        // The mock answers id 1 for each shader and program, so batches and stages can build their
        // shader programs without a real GL.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Puts 1 into the buffer only when compile status is queried, and 0 for any other
        // parameter; the link-status query below works the same way.
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, i.<Integer>getArgument(1) == GL20.GL_COMPILE_STATUS ? 1 : 0))
                .when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, i.<Integer>getArgument(1) == GL20.GL_LINK_STATUS ? 1 : 0))
                .when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        Gdx.gl = Gdx.gl20 = gl;
    }

    ParCoeurGame game;

    @BeforeEach
    void startGame() {
        // Flushed as well as cleared, so that the stored file is emptied too and no score, history
        // or setting from an earlier test remains.
        Gdx.app.getPreferences("parcoeur").clear();
        Gdx.app.getPreferences("parcoeur").flush();
        game = new ParCoeurGame();
        game.create();
    }

    Stage stage() {
        return (Stage) game.getScreen();
    }

    BaseMathScreen exercise() {
        return (BaseMathScreen) game.getScreen();
    }

    void render(float seconds) {
        // The time is only approximate: frames are always 0.1 s long, so render(1) gives about ten
        // frames.
        for (float t = 0; t < seconds; t += 0.1f) game.getScreen().render(0.1f);
    }

    void renderUntil(BooleanSupplier done, float maxSeconds) {
        for (float t = 0; !done.getAsBoolean(); t += 0.1f) {
            // Fails once more than maxSeconds of 0.1 s frames have passed without done becoming
            // true.
            if (t > maxSeconds) fail("still waiting after " + maxSeconds + " s");
            game.getScreen().render(0.1f);
        }
    }

    void back() {
        // Sends BACK straight to the stage's keyUp, the same key code that the desktop launcher
        // maps Escape to.
        stage().keyUp(Input.Keys.BACK);
    }

    /**
     * Touches the stage at the actor's centre, as drawn by one more frame: whatever is hit there
     * gets the touch.
     */
    void click(Actor actor) {
        // One frame is rendered first, so layouts and actions are up to date before the hit test.
        game.getScreen().render(0.1f);
        Stage stage = actor.getStage();
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Actor target = stage.hit(p.x, p.y, true);
        assertNotNull(target, "nothing to touch at " + p);
        // The hit must land on the actor or one of its children; if another actor covers the
        // point, the test fails instead of firing the touch there.
        assertTrue(target.isDescendantOf(actor), "the touch at " + p + " lands on " + target);
        // touchDown and then touchUp at the same stage point make a complete tap for the hit
        // actor's listeners.
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setStage(stage);
            event.setType(type);
            event.setStageX(p.x);
            event.setStageY(p.y);
            target.fire(event);
        }
    }

    /**
     * Drags a list up by dy.
     */
    void scroll(Actor list, float dy) {
        // Starts 100 units above the list's bottom, at mid-width. y moves by dy after each event,
        // so the drag is at dy and the release at 2·dy. One second of frames then lets the list
        // settle.
        Vector2 p = list.localToStageCoordinates(new Vector2(list.getWidth() / 2, 100));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchDragged, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setStage(list.getStage());
            event.setType(type);
            event.setStageX(p.x);
            event.setStageY(p.y);
            list.fire(event);
            p.y += dy;
        }
        render(1);
    }

    <T extends Actor> List<T> actors(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(stage().getRoot(), type, found);
        return found;
    }

    /**
     * Depth first, each parent before its children and the children in order, so actors lists them
     * in drawing order.
     */
    private static <T extends Actor> void collect(Actor actor, Class<T> type, List<T> found) {
        if (type.isInstance(actor)) found.add(type.cast(actor));
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) collect(child, type, found);
    }

    TextButton button(String text) {
        for (TextButton b : actors(TextButton.class)) if (b.getText().toString().equals(text)) return b;
        throw new AssertionError("no button " + text);
    }

    CheckBox checkBox(String text) {
        for (CheckBox b : actors(CheckBox.class)) if (b.getText().toString().equals(text) && b.hasParent()) return b;
        throw new AssertionError("no box " + text);
    }

    Label label(String text) {
        for (Label l : actors(Label.class)) if (l.getText().toString().equals(text)) return l;
        throw new AssertionError("no label " + text);
    }

    boolean shows(String text) {
        // Labels are searched first, then NatDigit cells, because a text can appear in either.
        for (Label l : actors(Label.class)) if (l.getText().toString().equals(text)) return true;
        for (NatDigit d : actors(NatDigit.class)) if (d.getText().toString().equals(text)) return true;
        return false;
    }

    String text(String key) {
        return game.getBundle().get(key);
    }

    /**
     * From the menu: opens a branch, checks a box and presses START.
     */
    void start(String branchKey, String boxText) {
        // The branch is given one second to open, and a hidden box is scrolled into view by 60
        // before it is clicked.
        click(label(text(branchKey)));
        render(1);
        CheckBox box = checkBox(boxText);
        if (!box.isVisible()) scroll(box.getParent(), 60);
        click(box);
        click(button(text("START")));
    }

    /**
     * The menu tree's back button, to the branch above.
     */
    void treeBack() {
        // Only actors whose class is exactly Button are clicked; subclasses such as TextButton or
        // CheckBox are left out.
        for (Button b : actors(Button.class)) if (b.getClass() == Button.class) click(b);
        render(2);
    }

    /**
     * Types a number on the keypad into the answer cell.
     */
    void type(int number) {
        // One key per decimal digit: 42 presses "4" and then "2".
        for (char c : Integer.toString(number).toCharArray()) click(button(String.valueOf(c)));
    }

    void ok() {
        click(button(text("OK")));
    }

    static int value(NatDigit digit) {
        // Throws NumberFormatException when the cell's text is not an integer.
        return Integer.parseInt(digit.getText().toString());
    }

    /**
     * Answers with answer(), on the keypad, until "wellDone" shows; then the last OK.
     */
    void playToTheEnd(IntSupplier answer) {
        // Capped at 100 answers; the final OK is sent even if "wellDone" never showed.
        for (int i = 0; i < 100 && !shows(text("wellDone")); i++) {
            type(answer.getAsInt());
            ok();
            render(0.1f);
        }
        ok();
    }

    /**
     * The width of the score bar that a menu's box draws under its label.
     */
    static float scoreBarWidth(NatCheckBox box) {
        Batch batch = mock(Batch.class);
        // The mocked batch returns a Color, so that drawing code asking for the batch colour does
        // not get null.
        when(batch.getColor()).thenReturn(new Color());
        box.draw(batch, 1f);
        ArgumentCaptor<Float> width = ArgumentCaptor.forClass(Float.class);
        // Matches only the ten-float draw with a rotation of 0 and takes the width of the first
        // such call as the bar's width.
        verify(batch, atLeastOnce()).draw(any(TextureRegion.class), anyFloat(), anyFloat(), anyFloat(), anyFloat(),
                width.capture(), anyFloat(), anyFloat(), anyFloat(), eq(0f));
        return width.getAllValues().get(0);
    }
}
