/*
 * Entry point of the game. The constructor stores the platform handler in a static field that any
 * class can read. create turns on debug logging, initialises Assets before Screens and opens the
 * splash screen, and dispose releases the screens before the assets.
 */
package com.lannerex.pancake;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

public class PancakeGame extends Game {

    public static IPlatformHandler platformHandler;

    public PancakeGame(IPlatformHandler platformHandler){
        PancakeGame.platformHandler = platformHandler;
    }

    @Override
    public void create(){

        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        Assets.getIstance().init();
        Screens.getIstance().init();
        Screens.getIstance().setScreen(Screens.SCREEN_SPLASH);
    }

    @Override
    public void render(){
        super.render();
    }

    @Override
    public void dispose(){
        Screens.getIstance().dispose();
        Assets.getIstance().dispose();
    }
}
