/*
 * The same pan as Pan, but its Box2D shape is a trapezoid whose body origin sits at the shape's
 * lower left, not its centre. Its limits are tighter: -4° to 20° of tilt, 8 px of height travel
 * and 32 px sideways. act clamps the body to those ranges each frame and then moves the image
 * after it.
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

public class Pan2 extends Image {

    public static final String TAG = Pan2.class.getName();

    private static final float width = WorldStage.pixelToPhysicsUnit(128);
    private static final float height = WorldStage.pixelToPhysicsUnit(20);
    private static final float imgWidth = WorldStage.pixelToPhysicsUnit(220);
    private static final float imgOriginX = imgWidth - width;
    private static final float maxAngle = 20f * MathUtils.PI / 180f; // 20 deg
    private static final float minAngle = -4f * MathUtils.PI / 180f; // -4 deg
    /**
     * The x range runs from 16 px left of the world's middle to 16 px right of it.
     */
    private static final float minX = Settings.B2D_W_WIDTH / 2f - WorldStage.pixelToPhysicsUnit(16);
    private static final float maxX = minX + WorldStage.pixelToPhysicsUnit(32);
    private static final float maxY = WorldStage.pixelToPhysicsUnit(254);
    private static final float minY = WorldStage.pixelToPhysicsUnit(246);
    /**
     * Vertices are fractions of the 128 px width; times 128 they give (0,20), (127.52,20),
     * (116.32,0) and (11.04,0) px, a 20 px tall shape that is wider on top than at the bottom.
     */
    private static final float[] verticesConsts = {
            0f, 0.15625f,
            0.99625f, 0.15625006f,
            0.90875006f, 0f,
            0.08625001f, 0f};
    private Body body;

    public Pan2(World world) {
        super(Assets.getIstance().gameskin.getDrawable("pan"));
        createBody(world);
        body.setUserData(TAG);
    }

    protected void createBody(World world) {
        float[] vertices = new float[verticesConsts.length];
        // Each fraction is scaled to pixels and then to physics units; x and y both use 128, which
        // is why 0.15625 gives the 20 px height.
        for (int i = 0; i < verticesConsts.length; i++) {
            vertices[i] = WorldStage.pixelToPhysicsUnit(verticesConsts[i] * 128f);
        }
        PolygonShape shape = new PolygonShape();
        // The vertices are local coordinates, so the body position is the shape's bottom-left
        // bounding corner and the body rotates about it.
        shape.set(vertices);
        BodyDef bdf = new BodyDef();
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
        // The fixture keeps its own copy of the shape, so the native shape can be freed here.
        shape.dispose();
        setSize(imgWidth, height);
        // The pivot is 220 - 128 = 92 px from the image's left, on its bottom edge, matching the
        // body origin; the colliding part covers image x from about 92 to 220.
        setOrigin(imgOriginX, 0);
        setRotation(body.getAngle() * MathUtils.radDeg);
        setPosition(body.getPosition().x - imgOriginX, body.getPosition().y);
    }

    @Override
    public void act(float delta){
        super.act(delta);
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
        setPosition(body.getPosition().x - imgOriginX, body.getPosition().y);
    }

    public void up() {
        body.setAngularVelocity(6f);
        // Compared with Pan's (1.2, 6.4), this gives less lift and more sideways speed; at 6 rad/s
        // the 24° span, about 0.42 rad, takes roughly 0.07 s.
        body.setLinearVelocity(1.4f, 3f);
    }

    public void down(){
        body.setAngularVelocity(-6f);
        body.setLinearVelocity(-1.4f, -3f);
    }
}
