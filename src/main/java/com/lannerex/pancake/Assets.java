/*
 * Loads and holds the game's graphics in two libGDX skins, through a singleton created on first
 * access. init must run first. It builds the splash image, four sizes of one TrueType font, label
 * styles and the progress bar style right away, so a loading screen can draw at once. It then
 * queues two texture atlases on an AssetManager. While update is polled, getProgress reports the
 * fraction loaded; when loading completes, update builds gameskin from the game atlas and adds the
 * ui atlas regions and a button style to uiskin.
 */
package com.lannerex.pancake;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Assets {

    private static Assets instance;

    private AssetManager manager;
    public Skin gameskin;
    public Skin uiskin;

    public static Assets getIstance(){
        if(instance == null){
            instance = new Assets();
        }
        return instance;
    }

    public void init(){
        manager = new AssetManager();
        gameskin = new Skin();
        uiskin = new Skin();

        loadSplash();
        load();
    }

    private void loadSplash(){
        // SPLASH
        uiskin.add("splash", loadTexture("image/splash.png"));

        // FONTS
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("font/limelight.ttf"));
        // One generator and one parameter object serve all four sizes; only size changes between
        // calls, and the generator is disposed once the fonts exist.
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Mipmaps with a trilinear min filter keep text smooth when it is drawn smaller than its
        // generated size.
        parameter.genMipMaps = true;
        parameter.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.size = 24;
        uiskin.add("font-24", generator.generateFont(parameter));
        parameter.size = 32;
        uiskin.add("font-32", generator.generateFont(parameter));
        parameter.size = 48;
        uiskin.add("font-48", generator.generateFont(parameter));
        parameter.size = 96;
        uiskin.add("font-96", generator.generateFont(parameter));
        generator.dispose();

        // Each style gets its own copy of white, so changing one style's fontColor leaves the
        // other styles and Color.WHITE untouched.
        uiskin.add("label-24", createLabelStyle(uiskin.getFont("font-24"), new Color(Color.WHITE)));
        uiskin.add("label-32", createLabelStyle(uiskin.getFont("font-32"), new Color(Color.WHITE)));
        uiskin.add("label-48", createLabelStyle(uiskin.getFont("font-48"), new Color(Color.WHITE)));
        uiskin.add("label-96", createLabelStyle(uiskin.getFont("font-96"), new Color(Color.WHITE)));

        // PROGRESS BAR
        uiskin.add("progressbar-patch", loadPatch(loadTexture("image/progressbar-patch.9.png"), 14, 20, 9, 9));
        // Nine-patch borders are given as left, right, top and bottom pixels that never stretch:
        // the bar background above keeps 14, 20, 9 and 9, and this knob fill keeps 4 on every
        // side.
        uiskin.add("progressbar-knob-patch", loadPatch(loadTexture("image/progressbar-knob-patch.9.png"), 4, 4, 4, 4));
        uiskin.add("progressbar-knob", loadTexture("image/progressbar-knob.png"));

        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle(uiskin.getDrawable("progressbar-patch"), uiskin.getDrawable("progressbar-knob"));
        // knobBefore fills the track from its start up to the knob, so the filled part grows with
        // the bar's value.
        progressBarStyle.knobBefore = uiskin.getDrawable("progressbar-knob-patch");
        uiskin.add("default-horizontal", progressBarStyle);
    }

    private Texture loadTexture (String image){
        // The true argument makes the texture generate mipmaps.
        Texture texture = new Texture(Gdx.files.internal(image), true);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    private NinePatch loadPatch(Texture texture, int left, int right, int top, int bottom){
        return new NinePatch(texture, left, right, top, bottom);
    }

    private Label.LabelStyle createLabelStyle(BitmapFont font, Color color){
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.fontColor = color;
        return style;
    }

    private void load (){
        manager.load("atlas/game.atlas", TextureAtlas.class);
        manager.load("atlas/ui.atlas", TextureAtlas.class);
    }

    public boolean update(){
        boolean finished = false;
        // manager.update loads part of the queue on each call and returns true only once both
        // atlases are loaded; every call that sees this rebuilds gameskin and re-adds the regions
        // and the button style.
        if(manager.update()){
            gameskin = new Skin(manager.get("atlas/game.atlas", TextureAtlas.class));
            uiskin.addRegions(manager.get("atlas/ui.atlas", TextureAtlas.class));
            // Must come after addRegions, because the button's up drawable is the brown-patch
            // region from the ui atlas.
            uiskin.add("button", createButtonStyle(uiskin.getFont("font-32"), new Color(Color.WHITE)));
            finished = true;
        }
        return finished;
    }

    private ImageTextButton.ImageTextButtonStyle createButtonStyle(BitmapFont font, Color color){
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.font = font;
        style.fontColor = color;
        style.up = uiskin.getDrawable("brown-patch");
        return style;
    }

    /**
     * Fraction of the queued assets loaded so far, from 0 to 1.
     */
    public float getProgress(){
        return manager.getProgress();
    }

    /**
     * The skins dispose the textures and fonts added to them. The textures held only by the two
     * progress bar patches are disposed here. The manager is disposed last.
     */
    public void dispose(){
        uiskin.getPatch("progressbar-patch").getTexture().dispose();
        uiskin.getPatch("progressbar-knob-patch").getTexture().dispose();
        gameskin.dispose();
        uiskin.dispose();
        manager.dispose();
    }
}
