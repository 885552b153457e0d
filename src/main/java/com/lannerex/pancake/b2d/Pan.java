/*
 * Draws the pan image and drives a matching kinematic Box2D box that moves with the velocities set
 * by up and down. Each act call clamps the body's angle, height and horizontal position to fixed
 * ranges, stopping it at a limit. It then moves and rotates the image to follow the body.
 */
package com.lannerex.pancake.b2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lannerex.pancake.Assets;
import com.lannerex.pancake.Settings;

public class Pan extends Image {

    public static final String TAG = Pan.class.getName();

    /**
     * The image is 220 px wide but the box only 128 px, so the extra 92 px of image extend left of
     * the box and do not collide.
     */
    private static final float imgWidth = WorldStage.pixelToPhysicsUnit(220);
    private static final float width = WorldStage.pixelToPhysicsUnit(128);
    private static final float height = WorldStage.pixelToPhysicsUnit(20);
    private static final float maxAngle = MathUtils.PI / 10f; // 18 deg
    private static final float minAngle = -4f * MathUtils.PI / 180f; // -4 deg
    /**
     * The box centre starts right of the world's middle by width/2.5, which is 51.2 px, and may
     * move 32 px further right.
     */
    private static final float minX = Settings.B2D_W_WIDTH / 2f + width / 2.5f;
    private static final float maxX = minX + WorldStage.pixelToPhysicsUnit(32);
    private static final float maxY = WorldStage.pixelToPhysicsUnit(283);
    private static final float minY = WorldStage.pixelToPhysicsUnit(251);
    private Body body;

    public Pan(World world) {
        super(Assets.getIstance().gameskin.getDrawable("pan"));
        createBody(world);
        body.setUserData(TAG);
    }

    protected void createBody(World world) {
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width / 2f, height / 2f);
        BodyDef bdf = new BodyDef();
        // Kinematic, so gravity and contacts never move it; only the velocities from up and down
        // do, which is why act must stop it at the limits.
        bdf.type = BodyDef.BodyType.KinematicBody;
        bdf.position.x = minX;
        bdf.position.y = minY;
        bdf.angle = minAngle;
        body = world.createBody(bdf);
        FixtureDef fdf = new FixtureDef();
        fdf.shape = shape;
        fdf.friction = 0.8f;
        fdf.restitution = 0.0f;
        body.createFixture(fdf);
        shape.dispose();
        setSize(imgWidth, height);
        // The pivot is the box centre, 220 - 64 = 156 px from the image's left edge, so the image
        // rotates about the same point as the body.
        setOrigin(imgWidth - width / 2f, height/ 2f);
        setRotation(body.getAngle() * MathUtils.radDeg);
        setPosition(body.getPosition().x - getOriginX(),
                body.getPosition().y - height / 2f);
    }

    @Override
    public void act(float delta){
        super.act(delta);
        // An angle overshoot zeroes only the spin, while a height or x overshoot zeroes both
        // linear components, so hitting a height limit also stops sideways motion.
        if(body.getAngle() < minAngle){
            body.setAngularVelocity(0);
            body.setTransform(body.getPosition().x, body.getPosition().y, minAngle);
        } else if(body.getAngle() > maxAngle){
            body.setAngularVelocity(0);
            body.setTransform(body.getPosition().x, body.getPosition().y, maxAngle);
        }

        if(body.getPosition().y < minY){
            body.setLinearVelocity(0, 0);
            body.setTransform(body.getPosition().x, minY, body.getAngle());
        } else if(body.getPosition().y > maxY){
            body.setLinearVelocity(0, 0);
            body.setTransform(body.getPosition().x, maxY, body.getAngle());
        }

        if(body.getPosition().x < minX){
            body.setLinearVelocity(0, 0);
            body.setTransform(minX, body.getPosition().y, body.getAngle());
        } else if(body.getPosition().x > maxX){
            body.setLinearVelocity(0, 0);
            body.setTransform(maxX, body.getPosition().y, body.getAngle());
        }

        setRotation(body.getAngle() * MathUtils.radDeg);
        setPosition(body.getPosition().x - getOriginX(),
                body.getPosition().y - height / 2f);
    }

    public void up(){
        // At 6 rad/s the 22° range, about 0.38 rad, is crossed in roughly 0.064 s, just under four
        // 1/60 s steps.
        body.setAngularVelocity(6f);
        body.setLinearVelocity(1.2f, 6.4f);
    }

    public void down(){
        body.setAngularVelocity(-6f);
        body.setLinearVelocity(-1.2f, -6.4f);
    }

}
