/*
 * Runs the Box2D world behind the game and hosts its actors in one scene2d stage whose camera is
 * sized in physics units, so bodies and images share coordinates. It steps the world at a fixed
 * rate and only then lets actors update. As the world's contact listener, it adds up points from
 * Pancake.processScore when the pan's body touches the pancake's middle segment. Touches raise and
 * lower the pan until the pancake reports game over.
 */
package com.lannerex.pancake.b2d;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.lannerex.pancake.Assets;
import com.lannerex.pancake.Settings;

public class WorldStage extends Stage implements ContactListener {
    private World world;
    private double accumulator;

    private Image arm;
    private Pan pan;
    private Pancake pancake;

    private int score;

    public WorldStage(Viewport viewport){
        super(viewport);
        // The camera shows B2D_W_WIDTH by B2D_W_HEIGHT physics units centred on that area, so
        // actors placed in physics units land on screen.
        this.getCamera().viewportWidth = Settings.B2D_W_WIDTH;
        this.getCamera().viewportHeight = Settings.B2D_W_HEIGHT;
        this.getCamera().position.set(this.getCamera().viewportWidth / 2, this.getCamera().viewportHeight / 2, 0);
        this.getCamera().update();

        // The true argument lets resting bodies sleep.
        world = new World(Settings.B2D_GRAVITY, true);
        world.setContactListener(this);
        createBodies();

        this.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                if(!pancake.isGameOver()) {
                    pan.up();
                    arm.setDrawable(Assets.getIstance().gameskin.getDrawable("arm2"));
                }
                // Returning true claims the touch, so this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                if(!pancake.isGameOver()) {
                    pan.down();
                    arm.setDrawable(Assets.getIstance().gameskin.getDrawable("arm1"));
                }
            }
        });
    }

    private void createBodies(){
        pan = new Pan(world);
        addActor(pan);

        arm = new Image(Assets.getIstance().gameskin.getDrawable("arm1"));
        arm.setSize(pixelToPhysicsUnit(arm.getWidth()), pixelToPhysicsUnit(arm.getHeight()));
        arm.setPosition(pixelToPhysicsUnit(68), pixelToPhysicsUnit(229));
        addActor(arm);

        pancake = new Pancake(world);
        addActor(pancake);
    }

    @Override
    public void beginContact(Contact contact) {
        // Matches only when fixture A's body carries Pan.TAG and fixture B's body carries
        // Pancake.TAG (the middle segment). The null checks skip untagged bodies.
        if(contact.getFixtureA().getBody().getUserData() != null
                && contact.getFixtureA().getBody().getUserData().equals(Pan.TAG)
                && contact.getFixtureB().getBody().getUserData() != null
                && contact.getFixtureB().getBody().getUserData().equals(Pancake.TAG)){
            score += pancake.processScore();
        }
    }

    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    @Override
    public void act(float delta) {
        // fixed 60 Hz physics step
        accumulator += delta;
        // Time left over below one step carries into the next frame. At 60 Hz, a 0.04 s frame runs
        // two steps and keeps about 0.0067 s.
        while(accumulator >= Settings.B2D_TIME_STEP){
            world.step(Settings.B2D_TIME_STEP, Settings.B2D_VELOCITY_ITER, Settings.B2D_POSITION_ITER);
            accumulator -= Settings.B2D_TIME_STEP;
        }
        // Actors act after the steps, so Pancake copies the newest body poses.
        super.act(delta);
    }

    @Override
    public void draw() {
        super.draw();
    }

    @Override
    public void dispose() {
        // The stage goes first: clearing it cancels a held touch, whose touchUp still moves the pan's
        // body.
        super.dispose();
        world.dispose();
    }

    public void resize(int width, int height){
        getViewport().update(width, height);
        // After the viewport update, the camera size is reset to the viewport's world size in
        // physics units and recentred on the physics area.
        getCamera().viewportWidth = pixelToPhysicsUnit(getViewport().getWorldWidth());
        getCamera().viewportHeight = pixelToPhysicsUnit(getViewport().getWorldHeight());
        getCamera().position.set(Settings.B2D_W_WIDTH / 2, Settings.B2D_W_HEIGHT / 2, 0);
        getCamera().update();
    }

    /**
     * Divides by B2D_PIXEL_PER_METER, while physicsUnitToPixel multiplies by it, so each undoes
     * the other.
     */
    public static float pixelToPhysicsUnit(float value){
        return value / Settings.B2D_PIXEL_PER_METER;
    }

    public static float physicsUnitToPixel(float value){
        return Settings.B2D_PIXEL_PER_METER * value;
    }

    public boolean isGameOver(){
        return pancake.isGameOver();
    }

    /**
     * The sum of every processScore result since this stage was built.
     */
    public int getScore() { return score; }
}
