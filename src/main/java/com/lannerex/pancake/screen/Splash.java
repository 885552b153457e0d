/*
 * Shows a loading screen with a centered splash image and a progress bar, polling Assets every
 * frame and switching to the game screen once loading completes. show builds the stage and actors,
 * render mirrors the loader's progress onto the bar, and hide disposes the stage, so show must run
 * again before any later render.
 */
package com.lannerex.pancake.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.lannerex.pancake.Assets;
import com.lannerex.pancake.Screens;
import com.lannerex.pancake.Settings;
import com.lannerex.pancake.b2d.ColorHelper;

public class Splash implements Screen {

    private Stage stage;
    private ProgressBar progressBar;
    private int progress;

    @Override
    public void show() {

        stage = new Stage();
        stage.setViewport(new FitViewport(Settings.V_WIDTH, Settings.V_HEIGHT));

        Image splashImage = new Image(Assets.getIstance().uiskin.getDrawable("splash"));
        // Centers the image horizontally in the virtual width and puts its top edge 32 units below
        // the virtual top.
        splashImage.setPosition(
                (Settings.V_WIDTH - splashImage.getWidth()) / 2,
                Settings.V_HEIGHT - splashImage.getHeight() - 32f);
        stage.addActor(splashImage);

        // The 0 to 100 range matches the percentage computed in render, and the step of 10 snaps
        // shown values, so 47 displays as 50.
        progressBar = new ProgressBar(0, 100, 10, false, Assets.getIstance().uiskin);
        progressBar.setPosition(splashImage.getX(), 100f);
        progressBar.setSize(splashImage.getWidth(), 44f);
        progressBar.setAnimateDuration(0.01f);
        progressBar.setColor(new Color(0.3f, 0.3f, 0.3f, 1));
        stage.addActor(progressBar);

    }

    @Override
    public void render(float delta) {

        // A finished load forces exactly 100, the value the switch check below waits for.
        if (Assets.getIstance().update()) {
            progress = 100;
        } else {
            // For example, a progress of 0.474 gives 47.4, which rounds to 47.
            progress = Math.round(Assets.getIstance().getProgress() * 100);
        }
        progressBar.setValue(progress);

        stage.act();
        Gdx.gl.glClearColor(ColorHelper.LIGHT_GRAY.r, ColorHelper.LIGHT_GRAY.g, ColorHelper.LIGHT_GRAY.b, ColorHelper.LIGHT_GRAY.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();

        // Checked after drawing, so the full bar is rendered once before the screen changes.
        if (progress == 100) {
            Screens.getIstance().setScreen(Screens.SCREEN_GAME);
        }
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, false);
        // Moves the camera to fixed coordinates after the viewport update, since the update was
        // told not to center it.
        stage.getViewport().getCamera().position.set(240f, 375f, 0);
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
        // The null check lets dispose run again, for example after hide already called it, without
        // disposing the stage twice.
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        Gdx.input.setInputProcessor(null);
    }

}
