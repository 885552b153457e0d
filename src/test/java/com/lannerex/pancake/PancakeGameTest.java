/*
 * Runs PancakeGame end to end on a live LWJGL3 application that is started once for the whole
 * class on its own daemon thread. Every step that touches libGDX state goes through onGl, which
 * posts a Callable to the GL thread and blocks for its result, so screens, stages and Box2D worlds
 * are only touched there. The game's platform handler is a dynamic proxy that appends each call to
 * the shared calls list and then forwards it to one PlatformHandlerStandIn, so tests can assert
 * the exact sequence of platform calls. Input is simulated through the InputMultiplexer, whose
 * first processor is the UI stage and whose second is the WorldStage. Preferences persist across
 * tests, so each test writes the values it depends on.
 */
package com.lannerex.pancake;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.lannerex.pancake.b2d.Pan;
import com.lannerex.pancake.b2d.Pan2;
import com.lannerex.pancake.b2d.Pancake;
import com.lannerex.pancake.b2d.WorldStage;
import com.lannerex.pancake.screen.Game;
import com.lannerex.pancake.stubs.PlatformHandlerStandIn;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs the game as the launcher does, on the LWJGL3 backend in a real window (under Xvfb), and drives
 * its screens and input on the GL thread.
 */
public class PancakeGameTest {

    /**
     * Shared by every test; once a test calls login() on it, it stays signed in for the rest of
     * the class, because no method here resets signedIn.
     */
    private static final PlatformHandlerStandIn standIn = new PlatformHandlerStandIn();
    /** Platform calls, as "name arguments", recorded on their way to the stand-in. */
    private static final List<String> calls = new ArrayList<>();
    /**
     * Runs the blocking Lwjgl3Application, so the JUnit thread stays free to post work and wait on
     * it.
     */
    private static Thread appThread;
    /**
     * Written on the application thread and read on the JUnit thread in closeGame, hence volatile.
     */
    private static volatile Throwable appFailure;

    @BeforeClass
    public static void startGame() throws Exception {
        // Each call is recorded before forwarding: getSignedIn() becomes "getSignedIn", and
        // submitScore(id, 5) becomes "submitScore [id, 5]". Arrays.toString supplies the brackets,
        // and no-argument calls get no suffix.
        IPlatformHandler recorder = (IPlatformHandler) Proxy.newProxyInstance(IPlatformHandler.class.getClassLoader(),
                new Class<?>[]{IPlatformHandler.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return method.invoke(standIn, args);
                });
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(Settings.V_WIDTH, Settings.V_HEIGHT);
        // A fresh temporary directory means the score and "setting" preferences start empty and
        // never touch the user's real ones.
        config.setPreferencesConfig(java.nio.file.Files.createTempDirectory("pancake-prefs").toString(), Files.FileType.Absolute);
        appThread = new Thread(() -> {
            try {
                // Any Throwable from the run, including one thrown while closing, is kept so that
                // closeGame can report it.
                new Lwjgl3Application(new PancakeGame(recorder), config);
            } catch (Throwable t) {
                appFailure = t;
            }
        });
        // A daemon thread lets the JVM exit even if the window never closes.
        appThread.setDaemon(true);
        appThread.start();
        // The splash loads the atlases and then switches to the Game screen by itself.
        for (int i = 0; i < 300 && !(Gdx.app != null && onGl(() -> screen() instanceof Game)); i++) {
            Thread.sleep(100);
        }
        assertTrue("the splash never switched to the Game screen", onGl(() -> screen() instanceof Game));
    }

    @AfterClass
    public static void closeGame() throws Exception {
        // exit() ends the loop on the application thread. The join then waits up to 20 s, and any
        // failure stored during shutdown is rethrown here.
        Gdx.app.exit();
        appThread.join(20000);
        assertFalse(appThread.isAlive());
        if (appFailure != null) throw new AssertionError("closing failed", appFailure);
    }

    /** Leaves a fresh Game screen in the ready state for the next test. */
    @After
    public void freshGame() throws Exception {
        onGl(() -> { Screens.getIstance().setScreen(Screens.SCREEN_GAME); return null; });
    }

    @Test
    public void splashSwitchesToReadyGameScreen() throws Exception {
        // The atlases are already loaded, so one splash frame is enough to switch to the Game
        // screen.
        List<String> texts = onGl(() -> {
            Screens.getIstance().setScreen(Screens.SCREEN_SPLASH);
            screen().render(1 / 60f);
            return screen() instanceof Game ? texts(ui()) : null;
        });
        // The order follows actors(). It includes the captions of the Best, Rate and Total
        // buttons, which sit in the buttons' child Labels.
        assertEquals(Arrays.asList("Tap to start", "Best", "Rate", "Total"), texts);

        // Loading the atlases again from the start, the bar follows the 0-100 progress.
        float highestWhileLoading = onGl(() -> {
            // Disposing and re-initialising Assets makes loading start from zero, so the splash
            // has real progress to show.
            Assets.getIstance().dispose();
            Assets.getIstance().init();
            Screens.getIstance().setScreen(Screens.SCREEN_SPLASH);
            // progressBar is a private field of the splash screen, so it is read by reflection.
            java.lang.reflect.Field bar = screen().getClass().getDeclaredField("progressBar");
            bar.setAccessible(true);
            float highest = 0;
            // The bar is sampled before each frame, because the frame that finishes loading also
            // replaces the screen. The 100000 cap ends a load that never finishes.
            for (int i = 0; i < 100000 && !(screen() instanceof Game); i++) {
                highest = Math.max(highest, ((ProgressBar) bar.get(screen())).getValue());
                screen().render(1 / 60f);
            }
            return highest;
        });
        assertTrue("the bar stayed at " + highestWhileLoading, highestWhileLoading >= 50);
    }

    @Test
    public void tapStartsRoundAndShowsOnlyPositiveStoredScores() throws Exception {
        // Trace: with best 0 and total 5, only the total pair appears after the round's "0"; with
        // best 3 and total 0, only the best pair appears.
        assertEquals(Arrays.asList("0", "total", "5"), onGl(() -> startWith(0, 5)));
        assertEquals(Arrays.asList("0", "best", "3"), onGl(() -> startWith(3, 0)));
    }

    private static List<String> startWith(int best, int total) {
        // Both scores are written before the Game screen is built, so its labels reflect them.
        scorePrefs().putInteger(Settings.PREF_KEY_BEST_SCORE, best).putInteger(Settings.PREF_KEY_TOTAL_SCORE, total).flush();
        Screens.getIstance().setScreen(Screens.SCREEN_GAME);
        tap(240, 375);
        return texts(ui());
    }

    @Test
    public void pressRaisesPanReleaseLowersItAndFlipsScore() throws Exception {
        onGl(() -> {
            tap(240, 375);
            WorldStage world = world();
            // The test relies on this actor order in WorldStage: index 0 is the pan and index 1 is
            // the arm image.
            Image arm = (Image) world.getActors().get(1);
            Actor pan = world.getActors().get(0);
            float restY = pan.getY();

            // Holding the touch for 10 frames should show the raised-arm drawable and lift the pan
            // above its rest height.
            input().touchDown(240, 375, 0, 0);
            render(10);
            assertEquals(Assets.getIstance().gameskin.getDrawable("arm2"), arm.getDrawable());
            assertTrue(pan.getY() > restY);
            // Thirty frames after release are expected to bring the pan back to restY within 1e-4.
            input().touchUp(240, 375, 0, 0);
            render(30);
            assertEquals(Assets.getIstance().gameskin.getDrawable("arm1"), arm.getDrawable());
            assertEquals(restY, pan.getY(), 1e-4f);

            // Up to 20 flips, stopping at the first point or when the pancake is dropped; the
            // score must then show in a UI label.
            for (int i = 0; i < 20 && world.getScore() == 0 && !world.isGameOver(); i++) {
                flip();
            }
            assertTrue(world.getScore() > 0);
            assertTrue(texts(ui()).contains(String.valueOf(world.getScore())));
            return null;
        });
    }

    @Test
    public void gameOverStoresScoresSubmitsWhenSignedInAndStartsNewRound() throws Exception {
        onGl(() -> {
            // A best of 1000 makes sure the first round cannot raise it, and a total of 7 makes
            // the new total checkable as 7 plus the round's score.
            scorePrefs().putInteger(Settings.PREF_KEY_BEST_SCORE, 1000).putInteger(Settings.PREF_KEY_TOTAL_SCORE, 7).flush();
            // The new rounds' shows stay clear of an interstitial.
            Gdx.app.getPreferences("setting").clear();
            // Clearing here limits the record to this round's platform calls.
            calls.clear();
            int first = playRound();
            assertEquals(1000, scorePrefs().getInteger(Settings.PREF_KEY_BEST_SCORE));
            assertEquals(7 + first, scorePrefs().getInteger(Settings.PREF_KEY_TOTAL_SCORE));
            // While signed out, a finished round only asks getSignedIn and submits nothing.
            assertEquals(Arrays.asList("getSignedIn"), calls);
            assertEquals(Arrays.asList("Tap to start", "Best", "Rate", "Total"), texts(ui()));

            // Resetting best to 0 lets the second round's score become the new best.
            scorePrefs().putInteger(Settings.PREF_KEY_BEST_SCORE, 0).flush();
            // Called directly on standIn rather than through the proxy, so it adds nothing to
            // calls.
            standIn.login();
            calls.clear();
            int second = playRound();
            assertTrue(second > 0);
            int total = 7 + first + second;
            assertEquals(second, scorePrefs().getInteger(Settings.PREF_KEY_BEST_SCORE));
            assertEquals(total, scorePrefs().getInteger(Settings.PREF_KEY_TOTAL_SCORE));
            // While signed in, the best score is submitted before the total, which now equals 7 +
            // first + second.
            assertEquals(Arrays.asList("getSignedIn", "submitScore [" + Settings.LEADERBOARD_ID_BEST + ", " + second + "]",
                    "submitScore [" + Settings.LEADERBOARD_ID_TOTAL + ", " + total + "]"), calls);
            return null;
        });
    }

    /** Flips until the pancake is dropped, and returns the round's score. */
    private static int playRound() {
        tap(240, 375);
        WorldStage world = world();
        // Up to 40 flips until the pancake is dropped.
        for (int i = 0; i < 40 && !world.isGameOver(); i++) {
            flip();
        }
        assertTrue(world.isGameOver());
        // The game over must have put a new WorldStage in the multiplexer. The score is read from
        // the old stage, which still holds the finished round.
        assertTrue(world != world());
        return world.getScore();
    }

    @Test
    public void interstitialOnTenthAndFifteenthShowThenCountAgain() throws Exception {
        List<Integer> shows = onGl(() -> {
            // Clearing "setting" restarts the show counter that decides interstitials.
            Gdx.app.getPreferences("setting").clear();
            List<Integer> interstitials = new ArrayList<>();
            for (int show = 1; show <= 25; show++) {
                calls.clear();
                Screens.getIstance().setScreen(Screens.SCREEN_GAME);
                // showInterstitial takes no arguments, so it is recorded as its bare name.
                if (calls.contains("showInterstitial")) interstitials.add(show);
            }
            return interstitials;
        });
        // Interstitials come on the 10th and 15th shows, and then ten shows later on the 25th.
        assertEquals(Arrays.asList(10, 15, 25), shows);
    }

    @Test
    public void buttonsOpenLeaderboardsAndStorePage() throws Exception {
        List<String> opened = new ArrayList<>();
        Net net = Gdx.net;
        // Gdx.net is swapped for a proxy that records each call's first argument and returns true,
        // so no browser is opened.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            opened.add(method.getName() + " " + args[0]);
            return true;
        });
        try {
            onGl(() -> {
                calls.clear();
                for (String label : new String[]{"Best", "Rate", "Total"}) {
                    click(label);
                }
                return null;
            });
        } finally {
            // Restored in finally so that later tests keep the real Net.
            Gdx.net = net;
        }
        // Best and Total go through the platform handler, while Rate reaches Gdx.net only.
        assertEquals(Arrays.asList("getLeaderboard [" + Settings.LEADERBOARD_ID_BEST + "]",
                "getLeaderboard [" + Settings.LEADERBOARD_ID_TOTAL + "]"), calls);
        assertEquals(Arrays.asList("openURI https://play.google.com/store/apps/details?id=com.lannerex.pancake.android"), opened);
    }

    private static void click(String label) {
        for (Actor actor : actors(ui())) {
            if (actor instanceof ImageTextButton && ((ImageTextButton) actor).getText().toString().equals(label)) {
                // Maps the button's centre from its own coordinates to stage coordinates and then
                // to screen coordinates, so the tap goes through the same input path as a real
                // touch.
                Vector2 at = ui().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
                tap((int) at.x, (int) at.y);
            }
        }
    }

    @Test
    public void processScoreRoundsHalfTurnsAndMovesLastRotationOnlyOnScore() throws Exception {
        List<Integer> scores = onGl(() -> {
            World world = new World(Settings.B2D_GRAVITY, true);
            Pancake pancake = new Pancake(world);
            // Child 4 is the pancake part whose rotation processScore reads.
            Actor middle = pancake.getChildren().get(4);
            List<Integer> result = new ArrayList<>();
            // Expected 0, 1, 0, 2. 80 scores 0. 100 then scores 1, which shows the first call left
            // the last rotation in place. Repeating 100 scores 0 once it has moved, and 460 scores
            // 2.
            for (float rotation : new float[]{80, 100, 100, 460}) {
                middle.setRotation(rotation);
                result.add(pancake.processScore());
            }
            world.dispose();
            return result;
        });
        assertEquals(Arrays.asList(0, 1, 0, 2), scores);
    }

    @Test
    public void pancakeGameOverBelowMinYOrOutsideWorldWidth() throws Exception {
        List<Boolean> over = onGl(() -> {
            List<Boolean> result = new ArrayList<>();
            // y exactly 1 already counts as over while 1.01 does not, and x just below 0 or just
            // past the world width also ends the round.
            float[][] positions = {{2.4f, 1f}, {2.4f, 1.01f}, {-0.01f, 3f}, {Settings.B2D_W_WIDTH + 0.01f, 3f}};
            for (float[] position : positions) {
                // Each position gets its own World, because Pancake creates its bodies in the
                // world it is given.
                World world = new World(Settings.B2D_GRAVITY, true);
                Pancake pancake = new Pancake(world);
                body(world, Pancake.TAG).setTransform(position[0], position[1], 0);
                // act(0) runs the game-over check without advancing time.
                pancake.act(0);
                result.add(pancake.isGameOver());
                world.dispose();
            }
            return result;
        });
        assertEquals(Arrays.asList(true, false, true, true), over);
    }

    @Test
    public void pansClampAngleAndPositionAndStop() throws Exception {
        onGl(() -> {
            World world = new World(Settings.B2D_GRAVITY, true);
            Pan pan = new Pan(world);
            Body body = body(world, Pan.TAG);
            pan.up();
            // up() is checked against the upper limits by pushing 4 beyond them; down() is checked
            // against the lower limits by pushing 4 below.
            assertClamped(pan, body, 4f, 2.83f, 3.232f, MathUtils.PI / 10f);
            pan.down();
            assertClamped(pan, body, -4f, 2.51f, 2.912f, -4f * MathUtils.degRad);

            Pan2 pan2 = new Pan2(world);
            body = body(world, Pan2.TAG);
            pan2.up();
            assertClamped(pan2, body, 4f, 2.54f, 2.56f, 20f * MathUtils.degRad);
            pan2.down();
            assertClamped(pan2, body, -4f, 2.46f, 2.24f, -4f * MathUtils.degRad);
            world.dispose();
            return null;
        });
    }

    /** Moves the body past its limits (outward is the sign of beyond) and checks that act() stops it at them. */
    private static void assertClamped(Actor pan, Body body, float beyond, float y, float x, float angle) {
        // The same offset is added to x, y and angle, so a single call checks all three limits at
        // once.
        body.setTransform(x + beyond, y + beyond, angle + beyond);
        pan.act(0);
        assertEquals(x, body.getPosition().x, 1e-4f);
        assertEquals(y, body.getPosition().y, 1e-4f);
        assertEquals(angle, body.getAngle(), 1e-4f);
        // A delta of 0 requires the velocities to be exactly zero, not merely small.
        assertEquals(0, body.getLinearVelocity().len(), 0);
        assertEquals(0, body.getAngularVelocity(), 0);
    }

    @Test
    public void beginContactCountsOnlyPanThenPancake() throws Exception {
        List<Integer> scores = onGl(() -> {
            WorldStage stage = new WorldStage(new ExtendViewport(480, 750));
            ((Group) stage.getActors().get(2)).getChildren().get(4).setRotation(180);
            World world = new World(Settings.B2D_GRAVITY, true);
            Fixture pan = fixture(world, Pan.TAG), pancake = fixture(world, Pancake.TAG);
            List<Integer> result = new ArrayList<>();
            // Only the last pair scores: pancake then pan, Pan2 then pancake, and pan then an
            // untagged body all leave the score at 0.
            Fixture[][] pairs = {{pancake, pan}, {fixture(world, Pan2.TAG), pancake}, {pan, fixture(world, null)}, {pan, pancake}};
            for (Fixture[] pair : pairs) {
                // An anonymous Contact with address 0 overrides both fixture getters, so
                // beginContact sees the chosen pair without any native contact behind it.
                stage.beginContact(new Contact(world, 0) {
                    @Override
                    public Fixture getFixtureA() { return pair[0]; }

                    @Override
                    public Fixture getFixtureB() { return pair[1]; }
                });
                result.add(stage.getScore());
            }
            stage.dispose();
            world.dispose();
            return result;
        });
        assertEquals(Arrays.asList(0, 0, 0, 1), scores);
    }

    private static Fixture fixture(World world, String tag) {
        // Builds a 2 by 2 box (setAsBox takes half sizes) on a default body whose user data is the
        // tag; a null tag makes an untagged body.
        Body body = world.createBody(new BodyDef());
        body.setUserData(tag);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(1, 1);
        Fixture fixture = body.createFixture(shape, 1);
        shape.dispose();
        return fixture;
    }

    private static Body body(World world, String tag) {
        Array<Body> bodies = new Array<>();
        world.getBodies(bodies);
        for (Body body : bodies) {
            // Finds the body by its user data, the same tag the game's classes set on their
            // bodies.
            if (tag.equals(body.getUserData())) return body;
        }
        throw new AssertionError("no body " + tag);
    }

    /** Runs the call on the GL thread and waits for its result. */
    private static <T> T onGl(Callable<T> call) throws Exception {
        // Waits up to 60 s, so a stuck GL thread fails the test instead of hanging it.
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // The ExecutionException is unwrapped, so an AssertionError raised on the GL thread
            // reaches JUnit as itself.
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw (Exception) e.getCause();
        }
    }

    private static Screen screen() {
        // Fully qualified because the imported Game is the game's screen class, not libGDX's Game.
        return ((com.badlogic.gdx.Game) Gdx.app.getApplicationListener()).getScreen();
    }

    private static void render(int frames) {
        // A fixed 1/60 s step makes frame counts correspond to simulated time, whatever the real
        // frame rate.
        for (int i = 0; i < frames; i++) screen().render(1 / 60f);
    }

    /** Holds the pan up for 10 frames, then lets it down for 60. */
    private static void flip() {
        WorldStage world = world();
        input().touchDown(240, 375, 0, 0);
        render(10);
        input().touchUp(240, 375, 0, 0);
        // Waits up to 60 frames for the pancake to land, ending early if the round is over.
        for (int i = 0; i < 60 && !world.isGameOver(); i++) render(1);
    }

    private static void tap(int x, int y) {
        input().touchDown(x, y, 0, 0);
        input().touchUp(x, y, 0, 0);
    }

    private static InputMultiplexer input() {
        return (InputMultiplexer) Gdx.input.getInputProcessor();
    }

    private static Stage ui() {
        // Index 0 is the UI stage and index 1 is the WorldStage; the helpers below depend on this
        // order.
        return (Stage) input().getProcessors().get(0);
    }

    private static WorldStage world() {
        return (WorldStage) input().getProcessors().get(1);
    }

    private static Preferences scorePrefs() {
        // The same preferences file the game stores best and total scores in.
        return Gdx.app.getPreferences(Settings.PREF_KEY_ROOT_SCORE);
    }

    private static List<String> texts(Stage stage) {
        List<String> texts = new ArrayList<>();
        for (Actor actor : actors(stage)) {
            // Only Label text is collected, which includes labels nested inside buttons.
            if (actor instanceof Label) texts.add(((Label) actor).getText().toString());
        }
        return texts;
    }

    /** Every actor of the stage, parents before their children. */
    private static List<Actor> actors(Stage stage) {
        List<Actor> actors = new ArrayList<>();
        List<Group> groups = new ArrayList<>(Arrays.asList(stage.getRoot()));
        // Groups found along the way are appended to the list being walked by index, so the
        // traversal goes breadth first until no new groups appear.
        for (int i = 0; i < groups.size(); i++) {
            for (Actor child : groups.get(i).getChildren()) {
                actors.add(child);
                if (child instanceof Group) groups.add((Group) child);
            }
        }
        return actors;
    }
}
