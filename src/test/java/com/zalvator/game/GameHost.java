package com.zalvator.game;

import android.content.Context;

import com.zalvator.launcher.util.GameData;
import com.zalvator.stubs.PictureServer;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The host's part in tests: what a phone's setup and the engine do around the app. */
public final class GameHost {

    public static final File ENGINE_DIR = new File(System.getProperty("engine.dir", "target/engine"));
    private static final File LOG = new File(System.getenv("ENGINE_LOG"));
    private static PictureServer pictures;

    private GameHost() {}

    /** Copies the stand-in game libraries into GameData.libDir, as the setup does on a phone. */
    public static void installEngine(Context context) throws IOException {
        File dir = new File(GameData.libDir(context));
        dir.mkdirs();
        for (String lib : GameData.GAME_LIBS) {
            Files.copy(new File(ENGINE_DIR, lib).toPath(), new File(dir, lib).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The engine libraries installed and loaded, as SAMP has them. */
    public static void loadEngine(Context context) throws IOException {
        installEngine(context);
        GameData.loadNativeLibraries();
    }

    /** Everything SAMP's start needs from the host: libraries, playable media, picture server. */
    public static void prepare(Context context) throws IOException {
        installEngine(context);
        playableMedia();
        pictures();
    }

    /** The shadow player plays any source for one second. */
    public static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The stand-in picture server, with the https picture address pointed at it in this JVM
     * (once: a JVM takes one URL handler factory).
     */
    public static synchronized PictureServer pictures() throws IOException {
        if (pictures == null) {
            PictureServer server = new PictureServer(Files.createTempDirectory("pictures").toFile());
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            return new URL("http", "127.0.0.1", server.port(), u.getPath())
                                    .openConnection();
                        }
                    });
            pictures = server;
        }
        return pictures;
    }

    /** Static fields (constants aside) set back to their defaults: they live on between tests. */
    public static void resetAll(Class<?>... owners) {
        try {
            for (Class<?> owner : owners) {
                for (Field f : owner.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    Object none = null;
                    if (t == boolean.class) none = false;
                    else if (t == long.class) none = 0L;
                    else if (t == int.class) none = 0;
                    f.set(null, none);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field's value, of an object or (given a class) a static one. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Where the engine log stands now. */
    public static long logMark() {
        return LOG.length();
    }

    /** What the stand-in engine received since the mark, one call a line. */
    public static String logSince(long mark) throws IOException {
        byte[] all = LOG.exists() ? Files.readAllBytes(LOG.toPath()) : new byte[0];
        return new String(all, (int) Math.min(mark, all.length), (int) Math.max(0, all.length - mark),
                StandardCharsets.ISO_8859_1);
    }
}
