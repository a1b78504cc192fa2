package com.zalvator.launcher.util;

import java.io.File;

/**
 * Pure rules for the preview pictures of skins and vehicles.
 */
public final class PreviewImageRules {

    public static final int CANVAS_SIDE = 256;

    /**
     * Both ranges are inclusive. Models 312 to 399 and anything outside the ranges have no
     * picture.
     */
    public static final int SKIN_MIN = 0;
    public static final int SKIN_MAX = 311;
    public static final int VEHICLE_MIN = 400;
    public static final int VEHICLE_MAX = 611;

    /**
     * 1 KiB and 2 MiB (2,097,152 bytes).
     */
    public static final int MIN_BYTES = 1 << 10;
    public static final int MAX_BYTES = 2 << 20;

    private PreviewImageRules() {}

    public static boolean isSkin(int model) {
        return model >= SKIN_MIN && model <= SKIN_MAX;
    }

    public static boolean isVehicle(int model) {
        return model >= VEHICLE_MIN && model <= VEHICLE_MAX;
    }

    public static boolean hasSource(int model) {
        return isSkin(model) || isVehicle(model);
    }

    /** Cached pictures live under previews/skins and previews/vehicles. */
    public static String kindDir(int model) {
        if (isSkin(model)) return "skins";
        if (isVehicle(model)) return "vehicles";
        return null;
    }

    public static String kindName(int model) {
        if (isSkin(model)) return "skin";
        if (isVehicle(model)) return "vehicle";
        return "model";
    }

    /** download location of a model's picture, or null if there is none */
    public static String url(int model) {
        if (isSkin(model)) {
            return "https://assets.open.mp/assets/images/skins/" + model + ".png";
        }
        if (isVehicle(model)) {
            return "https://assets.open.mp/assets/images/vehiclePictures/Vehicle_" + model + ".jpg";
        }
        return null;
    }

    public static File root(File filesDir) {
        return new File(filesDir, "previews");
    }

    public static File file(File filesDir, int model) {
        String kind = kindDir(model);
        // The name is always .png, because save() re-encodes every picture as PNG, vehicle JPEGs
        // included.
        return kind == null ? null : new File(new File(root(filesDir), kind), model + ".png");
    }

    public static File partFile(File picture) {
        return new File(picture.getPath() + ".part");
    }

    public static File errorFile(File picture) {
        return new File(picture.getPath() + ".err");
    }

    /** skins must arrive as PNG; vehicles may arrive as JPEG or PNG */
    public static boolean isPng(byte[] b, int len) {
        // Full eight-byte PNG signature: 0x89 'P' 'N' 'G' CR LF 0x1A LF.
        return len >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N'
                && b[3] == 'G' && b[4] == '\r' && b[5] == '\n' && b[6] == '\032' && b[7] == '\n';
    }

    public static boolean isJpeg(byte[] b, int len) {
        // A JPEG starts with FF D8 FF.
        return len >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff;
    }

    /**
     * Size and format check for a completed download: null if it is acceptable,
     * otherwise the reason it is not.
     */
    public static String checkDownload(int model, byte[] body, int len) {
        if (!hasSource(model)) return "no picture for model " + model;
        if (body == null || len < MIN_BYTES) {
            // A null body is reported as 0 bytes.
            return "too small (" + (body == null ? 0 : len) + " bytes)";
        }
        if (len > MAX_BYTES) return "too large (" + len + " bytes)";
        if (isSkin(model) && !isPng(body, len)) return "not a PNG file";
        // Vehicles pass when they are either JPEG or PNG.
        if (isVehicle(model) && !isJpeg(body, len) && !isPng(body, len)) {
            return "not a JPEG file";
        }
        return null;
    }

    /** sanity check of a stored picture: plausible size and a PNG signature */
    public static boolean storedLooksValid(byte[] head, int headLen, long fileSize) {
        // This bound is 64 bytes, not MIN_BYTES, because it checks the re-encoded canvas written
        // by save(), not a raw download.
        return fileSize >= 64 && fileSize <= MAX_BYTES && isPng(head, headLen);
    }

    /** canvas by source shape: tall 128x256, wide 256x128, otherwise 256x256 */
    public static int[] canvasSize(int w, int h) {
        if (w <= 0 || h <= 0) return new int[] { CANVAS_SIDE, CANVAS_SIDE };
        // Tall when h/w >= 1.5, for example 100x150 gives 128x256.
        if (h * 2 >= w * 3) return new int[] { CANVAS_SIDE / 2, CANVAS_SIDE };
        // Wide when w/h >= 1.5, for example 300x200 gives 256x128.
        if (w * 2 >= h * 3) return new int[] { CANVAS_SIDE, CANVAS_SIDE / 2 };
        return new int[] { CANVAS_SIDE, CANVAS_SIDE };
    }

    /** scales the source to fit the canvas while keeping its aspect ratio */
    public static int[] fitSize(int w, int h, int canvasW, int canvasH) {
        if (w <= 0 || h <= 0) return new int[] { canvasW, canvasH };
        // Example: 300x200 onto 256x128 gives scale = min(0.853, 0.64) = 0.64, so 192x128.
        double scale = Math.min((double) canvasW / w, (double) canvasH / h);
        return new int[] {
                Math.max(1, Math.min(canvasW, (int) Math.round(w * scale))),
                Math.max(1, Math.min(canvasH, (int) Math.round(h * scale)))
        };
    }

    /** 30 s doubling per failure, capped at 10 min; 0 for no failures */
    public static long retryDelayMs(int failuresInRow) {
        if (failuresInRow <= 0) return 0;
        // 1 failure gives 30 s, then 60, 120, 240 and 480 s. From 6 failures on, 960 s is capped
        // to 600 s.
        long ms = (long) 30000 << Math.min(failuresInRow - 1, 5);
        return Math.min(ms, 10 * 60 * 1000);
    }
}
