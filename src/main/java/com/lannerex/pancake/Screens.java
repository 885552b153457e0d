/*
 * Singleton, created on first access, that holds one instance of each screen and uses the SCREEN_
 * constants as array indices. setScreen hands the chosen screen to the running libGDX Game, which
 * is written with its full name because Game here refers to the game screen class.
 */
package com.lannerex.pancake;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.lannerex.pancake.screen.Game;
import com.lannerex.pancake.screen.Splash;

public class Screens {

    /*
    * Constants */
    public static final int SCREEN_SPLASH = 0;
    public static final int SCREEN_GAME = 1;

    private static Screens instance;

    private Screen[] screens;

    public static Screens getIstance(){
        if(instance == null){
            instance = new Screens();
        }
        return instance;
    }

    public void init(){
        // Array order must match the constants, with index 0 for Splash and 1 for Game; until init
        // runs, setScreen and dispose find no array.
        screens = new Screen[]{new Splash(), new Game()};
    }

    public void setScreen(int screenId){
        ((com.badlogic.gdx.Game) Gdx.app.getApplicationListener()).setScreen(screens[screenId]);
    }

    public void dispose(){
        for(Screen screen : screens){
            screen.dispose();
        }
    }
}
