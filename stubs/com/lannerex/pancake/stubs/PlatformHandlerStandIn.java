package com.lannerex.pancake.stubs;

import com.badlogic.gdx.Gdx;
import com.lannerex.pancake.IPlatformHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's ad and game services (ads, sign-in, leaderboards, achievements), which
 * are not rebuilt here. Each call is logged; leaderboards keep the best submitted score in memory.
 * Nothing in the game calls login(), so only a caller's own login() signs in.
 */
public class PlatformHandlerStandIn implements IPlatformHandler {

    public static final String TAG = PlatformHandlerStandIn.class.getName();

    private boolean signedIn;
    private final Map<String, Long> leaderboards = new HashMap<String, Long>();

    @Override
    public void showAds() {
        Gdx.app.log(TAG, "showAds");
    }

    @Override
    public void hideAds() {
        Gdx.app.log(TAG, "hideAds");
    }

    @Override
    public void showInterstitial() {
        Gdx.app.log(TAG, "showInterstitial");
    }

    @Override
    public boolean getSignedIn() {
        Gdx.app.log(TAG, "getSignedIn: " + signedIn);
        return signedIn;
    }

    @Override
    public void login() {
        Gdx.app.log(TAG, "login");
        signedIn = true;
    }

    @Override
    public void submitScore(String leaderboardId, long score) {
        Gdx.app.log(TAG, "submitScore " + leaderboardId + ": " + score);
        Long kept = leaderboards.get(leaderboardId);
        if(kept == null || kept < score){
            leaderboards.put(leaderboardId, score);
        }
    }

    @Override
    public void getLeaderboard(String id) {
        Long kept = leaderboards.get(id);
        Gdx.app.log(TAG, "getLeaderboard " + id + ": " + (kept == null ? "no score" : kept));
    }

    @Override
    public void unlockAchievement(String id) {
        Gdx.app.log(TAG, "unlockAchievement " + id);
    }

    @Override
    public void getAchievements() {
        Gdx.app.log(TAG, "getAchievements");
    }
}
