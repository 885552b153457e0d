/*
 * Contract each platform implements so that shared game code can share, show ads and use game
 * services such as sign-in, leaderboard scores and achievements.
 */
package com.lannerex.pancake;

public interface IPlatformHandler {

    /*
    * Share */
    static final int SHARE_GOOGLE = 1;
    static final int SHARE_FACEBOOK = 2;
    static final int SHARE_TWITTER = 3;


    /*
    * Ads */
    void showAds();

    void hideAds();

    void showInterstitial();


    /*
    * Games services */
    boolean getSignedIn();

    void login();

    void submitScore(String leaderboardId, long score);

    void getLeaderboard(String id);

    void unlockAchievement(String id);

    void getAchievements();
}
