/*
 * Constants shared across the game: Box2D step settings, preference keys, world size and gravity,
 * leaderboard ids and the virtual viewport size.
 */
package com.lannerex.pancake;

import com.badlogic.gdx.math.Vector2;
import com.lannerex.pancake.b2d.WorldStage;

public class Settings {

    /*
    * Settings */
    public static final float B2D_SCALE = 0;
    /**
     * A fixed step of 1/60 s, about 0.0167 s.
     */
    public static final float B2D_TIME_STEP = 1f / 60f;
    public static final int B2D_VELOCITY_ITER = 6;
    public static final int B2D_POSITION_ITER = 2;
    public static final int B2D_PIXEL_PER_METER = 100; // 1 meter = 100px
    public static final String ROOT_DIRECTORY = "examplegames/pancake/";
    public static final String PREF_KEY_ROOT_SETTINGS = "settings";
    public static final String PREF_KEY_ROOT_SCORE = "score";
    public static final String PREF_KEY_BEST_SCORE = "bestScore";
    public static final String PREF_KEY_TOTAL_SCORE = "totalScore";


    /*
    * B2D */
    public static final float B2D_W_WIDTH = WorldStage.pixelToPhysicsUnit(480);
    public static final float B2D_W_HEIGHT = WorldStage.pixelToPhysicsUnit(750);
    public static final Vector2 B2D_GRAVITY = new Vector2(0, -9.8f);


    /*
    * Game Services */
    public static final String LEADERBOARD_ID_BEST = "LEADERBOARD_ID_BEST_PLACEHOLDER"; // Leaderboard best
    public static final String LEADERBOARD_ID_TOTAL = "LEADERBOARD_ID_TOTAL_PLACEHOLDER"; // Leaderboard total (global)


    /*
    * Viewport */
    public static final int V_WIDTH = 480;
    public static final int V_HEIGHT = 750;
}
