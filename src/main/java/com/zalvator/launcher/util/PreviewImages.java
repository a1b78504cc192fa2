/*
 * Keeps an on-disk cache of preview PNGs for skin and vehicle model ids, on canvases at most 256
 * pixels a side. A lazily created singleton starts one daemon worker thread and, when first
 * created, copies the bundled skin pictures into the cache unless previews/bundled.v already holds
 * the current bundle version. request() returns the cache path at once and, when the file is
 * absent, puts the model on the priority queue; start() releases a one-time scan that queues the
 * other missing models for prefetch. The worker takes models one at a time: priority first, then
 * prefetch, then a delayed retry of failed ones. All queue and counter state is guarded by lock,
 * and callers wake the worker through notifyAll.
 */
package com.zalvator.launcher.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.TreeSet;

/**
 * Keeps the cache of skin and vehicle preview PNGs filled: installs the bundled
 * skin pictures and downloads the missing ones on a background thread, with
 * pictures requested by the game going first.
 */
public final class PreviewImages {

    private static final String TAG = "PreviewImages";
    private static final int TIMEOUT_MS = 10_000;
    private static final String BUNDLED = "amrp/previews/skins";
    private static final String BUNDLED_VERSION = "qamis-1";

    /**
     * Created on the first get() and kept for the rest of the process; its constructor starts the
     * worker thread.
     */
    private static PreviewImages instance;

    private final File filesDir;
    /**
     * Guards the queues, the failed set and every counter below; request() and start() wake the
     * worker by calling notifyAll on it.
     */
    private final Object lock = new Object();
    /**
     * Models the game asked for; next() serves them before anything else, even while a backoff
     * pause is running.
     */
    private final ArrayDeque<Integer> priority = new ArrayDeque<>();
    private final ArrayDeque<Integer> prefetch = new ArrayDeque<>();
    /**
     * Failed models wait here until the prefetch queue is empty, then move back into it in one
     * batch; being a set, it holds each id once, in ascending order.
     */
    private final TreeSet<Integer> failed = new TreeSet<>();
    private boolean prefetchQueued = false;
    /**
     * Wall-clock time before which next() serves no prefetch or retry; set on the third failure in
     * a row and at each retry round.
     */
    private long pauseUntil = 0;
    private int failuresInRow = 0;
    private int retryRound = 0;
    private int downloaded = 0;
    private int failures = 0;
    private int alreadyStored = 0;
    private boolean summaryLogged = false;

    private PreviewImages(File filesDir) {
        this.filesDir = filesDir;
        Thread t = new Thread(this::run, "PreviewImages");
        // A daemon thread, so the endless worker loop does not keep the process alive.
        t.setDaemon(true);
        t.start();
    }

    private static synchronized PreviewImages get(Context ctx) {
        if (instance == null) {
            instance = new PreviewImages(ctx.getApplicationContext().getFilesDir());
            // Runs on the caller's thread while the class lock is held, so the first get() pays
            // for the whole copy.
            instance.installBundled(ctx.getApplicationContext().getAssets());
        }
        return instance;
    }

    /**
     * Installs the skin pictures bundled in the APK once per bundle version.
     */
    private void installBundled(AssetManager assets) {
        try {
            // If the marker's content matches BUNDLED_VERSION, this bundle was already installed
            // and the copy is skipped entirely.
            File mark = new File(PreviewImageRules.root(filesDir), "bundled.v");
            if (mark.isFile() && BUNDLED_VERSION.equals(new String(readAll(
                    new FileInputStream(mark)), StandardCharsets.UTF_8).trim())) {
                return;
            }
            String[] names = assets.list(BUNDLED);
            if (names == null) return;
            for (String n : names) {
                if (!n.endsWith(".png")) continue;
                int model;
                try {
                    // The name without ".png" must parse as an id, e.g. "105.png" gives 105;
                    // file() then returns null for ids outside the skin and vehicle ranges.
                    model = Integer.parseInt(n.substring(0, n.length() - 4));
                } catch (NumberFormatException e) {
                    continue; // not named after a model id
                }
                File f = PreviewImageRules.file(filesDir, model);
                if (f == null) continue;
                byte[] body;
                try (InputStream in = assets.open(BUNDLED + "/" + n)) {
                    body = readAll(in);
                }
                Bitmap bmp = BitmapFactory.decodeByteArray(body, 0, body.length);
                String err = save(bmp, f);
                Log.i(TAG, "preview image: skin " + model + " from the app"
                        + (err == null ? "" : ": " + err));
            }
            // The marker is written only after the whole loop succeeds; any exception skips it, so
            // the install is tried again on the next process start.
            File dir = mark.getParentFile();
            if (dir != null) dir.mkdirs();
            try (FileOutputStream o = new FileOutputStream(mark)) {
                o.write(BUNDLED_VERSION.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            // a cache fill must never take the game down
            Log.e(TAG, "preview images: bundled pictures: " + t);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream it is given, so each caller passes a fresh stream.
        try (InputStream i = in) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            int n;
            while ((n = i.read(chunk)) > 0) b.write(chunk, 0, n);
            return b.toByteArray();
        }
    }

    /** releases the prefetch of all missing pictures */
    public static void start(Context ctx) {
        PreviewImages p = get(ctx);
        synchronized (p.lock) {
            // Only the first call takes effect; later calls return without notifying.
            if (p.prefetchQueued) return;
            p.prefetchQueued = true;
            p.lock.notifyAll();
        }
    }

    /**
     * Path of the cached picture for a model, or null if the model has none.
     * A missing picture is queued ahead of the prefetch.
     */
    public static String request(Context ctx, int modelId) {
        PreviewImages p = get(ctx);
        File f = PreviewImageRules.file(p.filesDir, modelId);
        if (f == null) return null;
        // A picture appears only after save() renames it into place, so a model still being
        // written may be queued again; the worker's exists() check then skips it.
        if (!f.exists()) p.enqueueFirst(modelId);
        // The path is returned even when the file does not exist yet; it appears there once the
        // download succeeds.
        return f.getAbsolutePath();
    }

    private void enqueueFirst(int modelId) {
        synchronized (lock) {
            // Dropping the id from prefetch and failed keeps the priority entry from being
            // followed by a second download.
            prefetch.remove(Integer.valueOf(modelId));
            failed.remove(Integer.valueOf(modelId));
            if (!priority.contains(modelId)) {
                priority.addLast(modelId);
                Log.i(TAG, "preview image: " + PreviewImageRules.kindName(modelId)
                        + " " + modelId + " requested by the game");
            }
            lock.notifyAll();
        }
    }

    /** strictly sequential transfers; failures are retried later with backoff */
    private void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        boolean listed = false;
        try {
            while (true) {
                if (!listed) {
                    // Before the scan, the worker blocks until start() or a request arrives;
                    // priority requests can be served before any scan has run.
                    synchronized (lock) {
                        while (!prefetchQueued && priority.isEmpty()) lock.wait();
                    }
                    if (isPrefetchQueued()) {
                        queueMissing();
                        listed = true;
                    }
                }
                Integer next = next(listed);
                if (next == null) continue;
                File f = PreviewImageRules.file(filesDir, next);
                // Skipped entries leave every counter unchanged.
                if (f == null || f.exists()) continue; // no source or already stored
                String err = fetch(next, f);
                synchronized (lock) {
                    if (err == null) {
                        downloaded++;
                        failuresInRow = 0;
                    } else {
                        failures++;
                        failed.add(next);
                        // Backoff example: the third failure in a row gives retryDelayMs(1) = 30
                        // s, the fourth 60 s, and from the eighth on the shift is capped at 5, so
                        // 960 s is cut to the 10-minute cap; any success resets the streak.
                        if (++failuresInRow >= 3) {
                            pauseUntil = System.currentTimeMillis()
                                    + PreviewImageRules.retryDelayMs(failuresInRow - 2);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "preview images: worker interrupted");
        } catch (Throwable t) {
            Log.e(TAG, "preview images: worker stopped: " + t);
        }
    }

    private boolean isPrefetchQueued() {
        synchronized (lock) {
            return prefetchQueued;
        }
    }

    /** queues every model with a source whose picture is not stored yet */
    private void queueMissing() {
        int pending = 0;
        int stored = 0;
        // Covers ids 0 to 611; ids 312 to 399 map to no file and are skipped.
        for (int model = 0; model <= PreviewImageRules.VEHICLE_MAX; model++) {
            File f = PreviewImageRules.file(filesDir, model);
            if (f == null) continue;
            if (f.exists()) {
                stored++;
            } else {
                synchronized (lock) {
                    // Ids already waiting in priority are not queued twice, but they still count
                    // as pending.
                    if (!priority.contains(model)) prefetch.addLast(model);
                    pending++;
                }
            }
        }
        synchronized (lock) {
            this.alreadyStored = stored;
        }
        Log.i(TAG, "preview images: prefetch " + pending + " missing, "
                + stored + " already stored in " + PreviewImageRules.root(filesDir));
    }

    private Integer next(boolean listed) throws InterruptedException {
        synchronized (lock) {
            if (!priority.isEmpty()) return priority.pollFirst();
            // the prefetch starts only after the missing pictures have been listed
            if (!listed && prefetchQueued) return null;
            long now = System.currentTimeMillis();
            if (now < pauseUntil) {
                // notifyAll from a request ends this wait early, and returning null lets the loop
                // check priority first.
                lock.wait(pauseUntil - now);
                return null;
            }
            if (!prefetch.isEmpty()) return prefetch.pollFirst();
            if (!failed.isEmpty()) {
                // retryRound is never reset: round 1 waits 30 s, round 2 60 s, and from round 6 on
                // 10 minutes.
                retryRound++;
                Log.i(TAG, "preview images: " + failed.size()
                        + " failed, retried in "
                        + (PreviewImageRules.retryDelayMs(retryRound) / 1000) + " s");
                prefetch.addAll(failed);
                failed.clear();
                pauseUntil = now + PreviewImageRules.retryDelayMs(retryRound);
                return null;
            }
            // Logged once, the first time both the prefetch queue and the failed set are empty
            // after the scan.
            if (listed && !summaryLogged) {
                summaryLogged = true;
                Log.i(TAG, "preview images: prefetch done, " + downloaded + " downloaded, "
                        + alreadyStored + " already stored, " + failures + " failures (retried)");
            }
            // An untimed wait; only enqueueFirst() or start() wakes it.
            lock.wait();
            return null;
        }
    }

    /** null on success, otherwise the short failure reason */
    private String fetch(int modelId, File f) {
        String what = PreviewImageRules.kindName(modelId) + " " + modelId;
        String err;
        try {
            err = download(modelId, f);
        } catch (IOException e) {
            // Transfer and decode errors become the reason string, so one bad picture never ends
            // the worker; OutOfMemoryError is caught because whole bodies and bitmaps are held in
            // memory.
            err = e.getClass().getSimpleName() + (e.getMessage() != null ? ": " + e.getMessage() : "");
        } catch (RuntimeException | OutOfMemoryError e) {
            err = e.toString();
        }
        // model.png.err holds the last failure reason and is deleted on success.
        File errFile = PreviewImageRules.errorFile(f);
        if (err == null) {
            errFile.delete();
            Log.i(TAG, "preview image: " + what + " downloaded (" + f.length() + " bytes)");
        } else {
            Log.w(TAG, "preview image: " + what + " failed (" + err + ")");
            try (OutputStream o = new FileOutputStream(errFile)) {
                o.write(err.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the .err marker is diagnostic only
            }
        }
        return err;
    }

    private String download(int modelId, File f) throws IOException {
        // url() is not null here because run() passes only ids for which file() exists, and both
        // use the same ranges.
        URL u = new URL(PreviewImageRules.url(modelId));
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        byte[] body;
        int len;
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("User-Agent", "AMRP-Android");
            int code = c.getResponseCode();
            if (code != 200) return "HTTP " + code;
            ByteArrayOutputStream buf = new ByteArrayOutputStream(64 << 10);
            try (InputStream in = c.getInputStream()) {
                byte[] chunk = new byte[16 << 10];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                    // Reading stops once the body passes MAX_BYTES (2097152), so checkDownload
                    // rejects it as too large without the rest being read.
                    if (buf.size() > PreviewImageRules.MAX_BYTES) break; // checkDownload rejects
                }
            }
            body = buf.toByteArray();
            len = body.length;
        } finally {
            c.disconnect();
        }
        String bad = PreviewImageRules.checkDownload(modelId, body, len);
        if (bad != null) return bad;
        // Bytes that pass the checks can still fail to decode; save() then reports "undecodable
        // picture".
        return save(BitmapFactory.decodeByteArray(body, 0, len), f);
    }

    /**
     * Scales the picture centered onto its canvas and stores it as PNG, written to a
     * .part file first and renamed into place once it checks out. Recycles src.
     * Returns null on success, otherwise the failure reason.
     */
    private static String save(Bitmap src, File f) throws IOException {
        if (src == null) return "undecodable picture";
        // Example: a 640x480 source meets neither ratio test, so the canvas is 256x256; the scale
        // is min(0.4, 0.533) = 0.4, giving 256x192 drawn at y = 32. A 200x400 source gets a
        // 128x256 canvas and fills it.
        int[] canvas = PreviewImageRules.canvasSize(src.getWidth(), src.getHeight());
        int[] fit = PreviewImageRules.fitSize(src.getWidth(), src.getHeight(), canvas[0], canvas[1]);
        int cw = canvas[0];
        int ch = canvas[1];
        Bitmap out = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
        int x = (cw - fit[0]) / 2;
        int y = (ch - fit[1]) / 2;
        new Canvas(out).drawBitmap(src, null,
                new Rect(x, y, x + fit[0], y + fit[1]),
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // src is recycled here even when a later step fails, so callers must not use it after
        // save() returns.
        src.recycle();
        File dir = f.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            out.recycle();
            return "cannot create " + dir;
        }
        File part = PreviewImageRules.partFile(f);
        boolean ok;
        try (FileOutputStream o = new FileOutputStream(part)) {
            ok = out.compress(Bitmap.CompressFormat.PNG, 100, o);
            // The bytes are synced to disk before the rename makes the file visible under its
            // final name.
            o.getFD().sync();
        } finally {
            out.recycle();
        }
        // looksValid() asks for at least 64 bytes, at most MAX_BYTES and a PNG signature.
        if (!ok || !looksValid(part)) {
            part.delete();
            return "PNG encode failed";
        }
        // The final name appears only through this rename, so the exists() checks elsewhere never
        // see a half-written picture.
        if (!part.renameTo(f)) {
            part.delete();
            return "cannot rename " + part.getName();
        }
        return null;
    }

    /**
     * Minimal PNG validation before the .part becomes visible: size bounds and the
     * complete eight-byte signature.
     */
    private static boolean looksValid(File png) {
        byte[] head = new byte[8];
        int n;
        try (InputStream in = new FileInputStream(png)) {
            n = in.read(head);
        } catch (IOException e) {
            return false;
        }
        // Math.max turns the -1 that read() returns for an empty file into 0, which fails the
        // signature check.
        return PreviewImageRules.storedLooksValid(head, Math.max(n, 0), png.length());
    }
}
