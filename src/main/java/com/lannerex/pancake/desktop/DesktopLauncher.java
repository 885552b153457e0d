/*
 * Starts the game on the desktop in an LWJGL3 window titled "Pancake", sized to the game's virtual
 * width and height, and gives PancakeGame a PlatformHandlerStandIn as its platform handler.
 */
package com.lannerex.pancake.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.lannerex.pancake.PancakeGame;
import com.lannerex.pancake.Settings;
import com.lannerex.pancake.stubs.PlatformHandlerStandIn;

public class DesktopLauncher {

    public static void main(String[] args){
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Pancake");
        config.setWindowedMode(Settings.V_WIDTH, Settings.V_HEIGHT);
        // The Lwjgl3Application constructor runs the game loop on this thread and returns only
        // after the window closes.
        new Lwjgl3Application(new PancakeGame(new PlatformHandlerStandIn()), config);
    }
}
