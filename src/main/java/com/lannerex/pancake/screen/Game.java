/*
 * Runs one round of the game as a libGDX screen, with a world stage for play and a UI stage drawn
 * over it. show counts entries in preferences to decide when to show an interstitial, builds both
 * stages and the ready screen, and routes input to the UI stage before the world stage. The first
 * touch on the world stage switches from ready to running. From then on, render steps the world
 * and pulses the score label whenever points rise. On game over it stores best and total scores,
 * submits them when signed in, and calls setScreen with SCREEN_GAME. hide disposes both stages.
 */
package com.lannerex.pancake.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lannerex.pancake.Assets;
import com.lannerex.pancake.PancakeGame;
import com.lannerex.pancake.Screens;
import com.lannerex.pancake.Settings;
import com.lannerex.pancake.b2d.ColorHelper;
import com.lannerex.pancake.b2d.WorldStage;

public class Game implements Screen {
    private WorldStage worldstage;
    private Stage uistage;

    /**
     * READY shows the ready UI and keeps physics frozen. RUNNING starts on the first world touch
     * and lasts until the screen ends.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_RUNNING = 2;
    private int state;

    private Preferences scorePrefs;

    private Image readyImage;
    private Label readyLabel;

    private Group buttonsGroup;

    /**
     * Last score shown on the label. render compares it with the world stage's score to detect a
     * rise.
     */
    private int score;
    private Label scoreLabel;

    private Table totalScoreTable;
    private Table bestScoreTable;

    @Override
    public void show() {
        Preferences userPrefs = Gdx.app.getPreferences("setting");
        if(!userPrefs.contains("interstitial_count")){
            userPrefs.putInteger("interstitial_count", 1);
        }
        else {
            userPrefs.putInteger("interstitial_count", userPrefs.getInteger("interstitial_count") + 1);
        }

        // Interstitials show when the count reaches 10 and 15. At 15 it resets to 0, so the next
        // show makes it 1 and the cycle repeats every fifteen shows. A missing key starts the
        // count at 1.
        if(userPrefs.getInteger("interstitial_count") == 10
                || userPrefs.getInteger("interstitial_count") == 15) {
            PancakeGame.platformHandler.showInterstitial();

            if(userPrefs.getInteger("interstitial_count") >= 15){
                userPrefs.putInteger("interstitial_count", 0);
            }
        }
        userPrefs.flush();

        // Best and total scores are kept in their own preferences, read here and updated in
        // gameOver.
        scorePrefs = Gdx.app.getPreferences(Settings.PREF_KEY_ROOT_SCORE);

        worldstage = new WorldStage(new ExtendViewport(Settings.V_WIDTH, Settings.V_HEIGHT));
        uistage = new Stage(new ExtendViewport(Settings.V_WIDTH, Settings.V_HEIGHT));
        state = STATE_READY;

        // The stage was just created, so this is its starting score.
        score = worldstage.getScore();
        worldstage.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only in READY does this listener stop the event and return true. While running
                // it returns false, leaving touches to the world stage's own pan listener.
                boolean stop = false;
                if(state == STATE_READY){
                    event.stop();
                    stop = true;

                    state = STATE_RUNNING;
                    readyImage.remove();
                    readyLabel.remove();
                    buttonsGroup.remove();
                    createScoreLabel();

                    // Each panel appears only when a positive value is already stored, so a
                    // first-ever round shows neither.
                    if(scorePrefs.contains(Settings.PREF_KEY_BEST_SCORE) && scorePrefs.getInteger(Settings.PREF_KEY_BEST_SCORE) > 0) {
                        createBestScoreTable();
                    }

                    if(scorePrefs.contains(Settings.PREF_KEY_TOTAL_SCORE) && scorePrefs.getInteger(Settings.PREF_KEY_TOTAL_SCORE) > 0) {
                        createTotalScoreTable();
                    }
                }
                return stop;
            }
        });

        // uistage goes first: a touch that a UI actor handles, such as a button press, is not
        // passed on to the world stage, so pressing a button does not start the round.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(uistage);
        multiplexer.addProcessor(worldstage);
        Gdx.input.setInputProcessor(multiplexer);

        // The ready label is placed relative to the ready image, so the image must exist first.
        createReadyImage();
        createReadyLabel();
        createButtonsGroup();
    }

    private void createBestScoreTable(){
        bestScoreTable = new Table();
        bestScoreTable.setBackground(Assets.getIstance().uiskin.getDrawable("yellow-patch"));
        Label headerLabel = new Label("best", Assets.getIstance().uiskin.get("label-24", Label.LabelStyle.class));
        headerLabel.setColor(ColorHelper.BROWN);
        bestScoreTable.add(headerLabel);
        bestScoreTable.row();

        Label scoreLabel = new Label(String.valueOf(scorePrefs.getInteger(Settings.PREF_KEY_BEST_SCORE)), Assets.getIstance().uiskin.get("label-32", Label.LabelStyle.class));
        scoreLabel.setColor(ColorHelper.GRAY);
        scoreLabel.setAlignment(Align.center);
        bestScoreTable.add(scoreLabel).size(88, 52);
        bestScoreTable.align(Align.center);
        bestScoreTable.setSize(104, 104);
        bestScoreTable.setPosition(32, Settings.V_HEIGHT - bestScoreTable.getHeight() - 48);
        uistage.addActor(bestScoreTable);
    }

    private void createTotalScoreTable(){
        totalScoreTable = new Table();
        totalScoreTable.setBackground(Assets.getIstance().uiskin.getDrawable("yellow-patch"));
        Label headerLabel = new Label("total", Assets.getIstance().uiskin.get("label-24", Label.LabelStyle.class));
        headerLabel.setColor(ColorHelper.BROWN);
        totalScoreTable.add(headerLabel);
        totalScoreTable.row();

        Label scoreLabel = new Label(String.valueOf(scorePrefs.getInteger(Settings.PREF_KEY_TOTAL_SCORE)), Assets.getIstance().uiskin.get("label-32", Label.LabelStyle.class));
        scoreLabel.setColor(ColorHelper.GRAY);
        scoreLabel.setAlignment(Align.center);
        // Shrinks a wide total to fit the 88-unit cell. For example, a label 132 wide gets a scale
        // of 88 / 132 ≈ 0.67.
        if(scoreLabel.getWidth() > 88){
            scoreLabel.setFontScale(88 / scoreLabel.getWidth());
        }
        totalScoreTable.add(scoreLabel).size(88, 64);
        totalScoreTable.align(Align.center);
        totalScoreTable.setSize(104, 104);
        totalScoreTable.setPosition(Settings.V_WIDTH - totalScoreTable.getWidth() - 32, Settings.V_HEIGHT - totalScoreTable.getHeight() - 48);
        uistage.addActor(totalScoreTable);
    }

    private void createScoreLabel(){
        scoreLabel = new Label(String.valueOf(score), Assets.getIstance().uiskin.get("label-96", Label.LabelStyle.class));
        scoreLabel.setColor(ColorHelper.DARK_GRAY);
        scoreLabel.setAlignment(Align.center);

        Container<Label> containerScore = new Container<Label>();
        // Transform must be on for the scale actions in render to change how the container draws.
        // Origin (128, 32) keeps the pulse centred horizontally and anchored low in the 256 by 128
        // box.
        containerScore.setTransform(true);
        containerScore.setActor(scoreLabel);
        containerScore.setSize(256, 128);
        containerScore.setOrigin(128, 32);
        containerScore.setPosition((Settings.V_WIDTH - containerScore.getWidth()) / 2, Settings.V_HEIGHT - containerScore.getHeight() - 32);
        uistage.addActor(containerScore);
    }

    private void createReadyImage(){
        readyImage = new Image(Assets.getIstance().uiskin.getDrawable("ready"));
        readyImage.setPosition((Settings.V_WIDTH - readyImage.getWidth()) / 2, 570);
        uistage.addActor(readyImage);
    }

    private void createReadyLabel(){
        readyLabel = new Label("Tap to start", Assets.getIstance().uiskin.get("label-48", Label.LabelStyle.class));
        readyLabel.setPosition((Settings.V_WIDTH - readyLabel.getWidth()) / 2, readyImage.getY() - 72);
        readyLabel.setColor(ColorHelper.DARK_GRAY);
        uistage.addActor(readyLabel);
    }

    private void createButtonsGroup(){
        buttonsGroup = new Group();

        ImageTextButton bestButton = createButton("Best","leaderboard");
        bestButton.setPosition(20, 100);
        bestButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PancakeGame.platformHandler.getLeaderboard(Settings.LEADERBOARD_ID_BEST);
                event.stop();
            }
        });
        buttonsGroup.addActor(bestButton);

        ImageTextButton rateButton = createButton("Rate", "rate");
        rateButton.setPosition(bestButton.getRight() + 16, 100);
        rateButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.lannerex.pancake.android");
                event.stop();
            }
        });
        buttonsGroup.addActor(rateButton);

        ImageTextButton totalButton = createButton("Total", "leaderboard");
        totalButton.setPosition(rateButton.getRight() + 16, 100);
        totalButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PancakeGame.platformHandler.getLeaderboard(Settings.LEADERBOARD_ID_TOTAL);
                event.stop();
            }
        });
        buttonsGroup.addActor(totalButton);

        uistage.addActor(buttonsGroup);
    }

    private ImageTextButton createButton(String label, String icon){
        // Copies the skin's button style, so setting the icon and font colour leaves the shared
        // skin style unchanged.
        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle(Assets.getIstance().uiskin.get("button", ImageTextButton.ImageTextButtonStyle.class));
        buttonStyle.imageUp = Assets.getIstance().uiskin.getDrawable(icon);
        buttonStyle.imageDown = Assets.getIstance().uiskin.getDrawable(icon);
        buttonStyle.fontColor = ColorHelper.YELLOW;
        return new ImageTextButton(label, buttonStyle);
    }

    @Override
    public void render(float delta) {
        // Physics and the score check run only while running, so during READY the world stays
        // still while the UI still draws.
        if(state == STATE_RUNNING) {
            worldstage.act(delta);
            if(score < worldstage.getScore()){
                scoreLabel.setText(String.valueOf(worldstage.getScore()));
                // Scales the label's container up by 0.4 over 0.1 s, then back down over another
                // 0.1 s.
                scoreLabel.getParent().addAction(Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)));
                score = worldstage.getScore();
            }
        }
        uistage.act();

        Gdx.gl.glClearColor(ColorHelper.LIGHT_GRAY.r, ColorHelper.LIGHT_GRAY.g, ColorHelper.LIGHT_GRAY.b, ColorHelper.LIGHT_GRAY.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        worldstage.draw();
        uistage.draw();

        // Game over is checked after drawing, so the final frame reaches the screen before
        // gameOver switches screens.
        if(worldstage.isGameOver()){
            gameOver();
        }
    }

    @Override
    public void resize(int width, int height) {
        worldstage.resize(width, height);

        // false leaves the UI camera where it is, and the next line places it at a fixed point
        // instead.
        uistage.getViewport().update(width, height, false);
        uistage.getCamera().position.set(240, 375, 0);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        // The null checks make a second dispose, such as hide followed by dispose, do nothing to
        // the stages.
        if(worldstage != null){
            worldstage.dispose();
            worldstage = null;
        }

        if(uistage != null){
            uistage.dispose();
            uistage = null;
        }

        // Input is cleared so the multiplexer no longer forwards events to stages that are now
        // disposed.
        Gdx.input.setInputProcessor(null);
    }

    private void gameOver(){
        // Best keeps the larger value, while total adds this round's score even when it is 0.
        if(scorePrefs.getInteger(Settings.PREF_KEY_BEST_SCORE) < score){
            scorePrefs.putInteger(Settings.PREF_KEY_BEST_SCORE, score);
        }
        scorePrefs.putInteger(Settings.PREF_KEY_TOTAL_SCORE, scorePrefs.getInteger(Settings.PREF_KEY_TOTAL_SCORE) + score);
        scorePrefs.flush();

        // Submits the stored best and total, not the round's own score.
        if(PancakeGame.platformHandler.getSignedIn()){
            PancakeGame.platformHandler.submitScore(Settings.LEADERBOARD_ID_BEST, scorePrefs.getInteger(Settings.PREF_KEY_BEST_SCORE));
            PancakeGame.platformHandler.submitScore(Settings.LEADERBOARD_ID_TOTAL, scorePrefs.getInteger(Settings.PREF_KEY_TOTAL_SCORE));
        }

        Screens.getIstance().setScreen(Screens.SCREEN_GAME);
    }
}
