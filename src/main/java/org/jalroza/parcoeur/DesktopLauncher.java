/*
 * Starts the game on the desktop through the LWJGL3 backend in a 480 by 800 window. The
 * application is subclassed only to install an input whose key mapping reports Escape as BACK, so
 * screens that handle BACK in keyUp, such as those that return to the menu, can be left without a
 * hardware back key.
 */
package org.jalroza.parcoeur;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import org.jalroza.parcoeur.Stages.ParCoeurGame;
import org.lwjgl.glfw.GLFW;

/**
 * Desktop start: a portrait window the size of the landscape; Escape stands for Android's BACK.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Par Coeur");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new ParCoeurGame(), config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DefaultLwjgl3Input(window) {
                    @Override
                    public int getGdxKeyCode(int lwjglKeyCode) {
                        // Only Escape is remapped; every other GLFW key goes through the backend's
                        // usual translation.
                        if (lwjglKeyCode == GLFW.GLFW_KEY_ESCAPE) return Input.Keys.BACK;
                        return super.getGdxKeyCode(lwjglKeyCode);
                    }
                };
            }
        };
    }
}
