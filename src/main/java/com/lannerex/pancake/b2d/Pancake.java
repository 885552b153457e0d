/*
 * Builds a chain of ten box-shaped physics bodies joined edge to edge, and mirrors it with scene2d
 * images so it draws as one pancake. The constructor calls createBody before making images,
 * because every image takes its starting pose from a body. Each act call copies body poses into
 * the segment images and places one joint image between each pair of neighbours. It also latches
 * gameOver once the middle segment falls too low or leaves the world's width.
 */
package com.lannerex.pancake.b2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lannerex.pancake.Assets;
import com.lannerex.pancake.Settings;

public class Pancake extends Group {
    public static final String TAG = Pancake.class.getName();

    private final static float width = WorldStage.pixelToPhysicsUnit(8);
    private final static float height = WorldStage.pixelToPhysicsUnit(12);
    private final static float halfWidth = width / 2;
    private final static float halfHeight = height / 2;
    private final static float jointWidth = WorldStage.pixelToPhysicsUnit(16);
    private final static float jointHeight = WorldStage.pixelToPhysicsUnit(12);
    private final static float halfJointWidth = jointWidth / 2;
    private final static float halfJointHeight = jointHeight / 2;

    private final static int lenght = 10;
    /**
     * The fifth of ten segments. Only this body gets TAG as user data, so it alone triggers
     * contact scoring and the game-over test.
     */
    private final static int middleIndex = 4;
    private final static float minY = WorldStage.pixelToPhysicsUnit(100);

    private Body[] segments;
    private Image[] segmentsImg;

    private Vector2 joinstAngle;
    private Image[] jointsImg;

    private boolean gameOver;
    private float lastRotation;

    public Pancake(World world){
        createBody(world);

        segmentsImg = new Image[lenght];
        for (int i = 0; i < segments.length; i++) {
            Image image = new Image(Assets.getIstance().gameskin.getDrawable("pancake"));
            image.setSize(width, height);
            image.setOrigin(halfWidth, halfHeight);
            image.setRotation(MathUtils.radiansToDegrees * segments[i].getAngle());
            image.setPosition(segments[i].getPosition().x - halfWidth, segments[i].getPosition().y - halfHeight);
            segmentsImg[i] = image; addActor(segmentsImg[i]);
        }

        // Scratch vector reused for every joint angle, so no Vector2 is allocated per joint per
        // frame.
        joinstAngle = new Vector2();

        jointsImg = new Image[lenght - 1];
        for (int i = 0; i < jointsImg.length; i++) {
            Image image = new Image(Assets.getIstance().gameskin.getDrawable("pancake-joint"));
            image.setSize(jointWidth, jointHeight);
            image.setOrigin(halfJointWidth, halfJointHeight);
            // Rotation is the angle in degrees of the vector from segment i to segment i+1, and
            // the image is centred on the midpoint of the two centres.
            image.setRotation(joinstAngle.set(segments[i + 1].getPosition().x, segments[i + 1].getPosition().y)
                    .sub(segments[i].getPosition().x, segments[i].getPosition().y).angle());
            image.setPosition((segments[i].getPosition().x + segments[i + 1].getPosition().x) / 2 - halfJointWidth
                    , (segments[i].getPosition().y + segments[i + 1].getPosition().y) / 2 - halfJointHeight);
            jointsImg[i] = image; addActor(jointsImg[i]);
        }
    }

    protected void createBody(World world) {
        segments = new Body[lenght];

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Bodies start level, the first 16 pixels right of the world's centre. The same BodyDef is
        // reused and moved one width per body, so neighbouring boxes touch.
        bodyDef.position.x = Settings.B2D_W_WIDTH / 2 + WorldStage.pixelToPhysicsUnit(16);
        bodyDef.position.y = WorldStage.pixelToPhysicsUnit(352);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width / 2, height / 2);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 0.01f;
        fixtureDef.friction = 0.1f;
        fixtureDef.restitution = 0;

        //create the bodies
        for (int i = 0; i < segments.length; i++) {
            segments[i] = world.createBody(bodyDef);
            segments[i].createFixture(fixtureDef);
            bodyDef.position.x += width;
        }
        // The fixtures keep their own copies of the shape, so the native shape can be freed here.
        shape.dispose();

        //create the border around
        DistanceJointDef distanceJointDef = new DistanceJointDef();
        // Anchors sit on the outer edges of the first and last segment. With first centre x0, the
        // left edge is x0 - w/2 and the last right edge is x0 + 9.5w, a gap of ten widths, so
        // length = width * lenght equals the rest distance and holds the span.
        distanceJointDef.localAnchorA.x = -width / 2;
        distanceJointDef.localAnchorB.x = width / 2;
        distanceJointDef.length = width * (lenght);
        distanceJointDef.bodyA = segments[0];
        distanceJointDef.bodyB = segments[lenght - 1];
        world.createJoint(distanceJointDef);
        //joint between segments
        RevoluteJointDef revJointDef = new RevoluteJointDef();
        // Each revolute joint pins the right edge of segment i to the left edge of segment i+1,
        // and the two may bend at most 10 degrees either way.
        revJointDef.localAnchorA.x = width / 2;
        revJointDef.localAnchorB.x = -width / 2;
        revJointDef.enableLimit = true;
        revJointDef.lowerAngle = -10 * MathUtils.degreesToRadians;
        revJointDef.upperAngle = 10 * MathUtils.degreesToRadians;

        for (int i = 0; i < segments.length - 1; i++) {
            revJointDef.bodyA = segments[i];
            revJointDef.bodyB = segments[i + 1];
            world.createJoint(revJointDef);
        }

        segments[middleIndex].setUserData(TAG);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // gameOver is only ever set to true, so once the middle segment reaches minY or its x
        // leaves 0..B2D_W_WIDTH, the round stays over.
        if(segments[middleIndex].getPosition().y <= minY
                || (segments[middleIndex].getPosition().x < 0 || segments[middleIndex].getPosition().x > Settings.B2D_W_WIDTH)){
            gameOver = true;
        }

        for (int i = 0; i < segmentsImg.length; i++) {
            segmentsImg[i].setRotation(MathUtils.radiansToDegrees * segments[i].getAngle());
            segmentsImg[i].setPosition(segments[i].getPosition().x - halfWidth, segments[i].getPosition().y - halfHeight);
        }
        for (int i = 0; i < jointsImg.length; i++) {
            jointsImg[i].setRotation(joinstAngle.set(segments[i + 1].getPosition().x, segments[i + 1].getPosition().y)
                    .sub(segments[i].getPosition().x, segments[i].getPosition().y).angle());
            jointsImg[i].setPosition((segments[i].getPosition().x + segments[i + 1].getPosition().x) / 2 - halfJointWidth
                    , (segments[i].getPosition().y + segments[i + 1].getPosition().y) / 2 - halfJointHeight);
        }
    }

    public boolean isGameOver(){
        return gameOver;
    }

    /**
     * Runs from WorldStage.beginContact while the world steps, before this act call, so it reads
     * the rotation set in the previous frame.
     */
    public int processScore(){
        // Counts half turns from the unwrapped rotation in degrees. From lastRotation 0, a
        // rotation of 370 gives 2.06 and so 2, 89 gives 0.49 and so 0, and exactly 90 rounds to 1.
        int tmpScore = Math.round( Math.abs(segmentsImg[middleIndex].getRotation() - lastRotation) / 180);
        if(tmpScore > 3){
            //cheating ?
            Gdx.app.log(TAG,"Rotation: " + segmentsImg[middleIndex].getRotation() + " - Last Rotation: " + lastRotation);
        }

        // lastRotation moves only when points were given, so small turns keep adding up across
        // contacts until they reach the rounding threshold.
        if(tmpScore > 0){
            lastRotation = segmentsImg[middleIndex].getRotation();
        }

        return tmpScore;
    }
}
