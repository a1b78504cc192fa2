/*
 * Collects memory, GPU, CPU and build facts once through probe and rates the device with
 * DeviceTier. Each probe runs in its own guard, so one that fails keeps its defaults (zero, empty
 * string, MID tier) and the others still run. probe reads memory from ActivityManager first. It
 * then opens a throwaway EGL context to read the GL strings and work out compressed texture
 * formats, and scans sysfs for the top CPU clock. Last, it passes RAM, the low-RAM flag and the
 * renderer to DeviceTier.classify. toString logs every field along with the separate RAM and GPU
 * tiers.
 */
package com.zalvator.game.device;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/** Device profile, probed once. All probes are best effort and never throw. */
public final class DeviceProfile {

    private static final String TAG = "AMRP-Device";

    /**
     * Both are in MiB after integer division, and both stay 0 if the memory probe fails.
     */
    public long totalMb;
    public long availMb;
    public boolean lowRam;
    /**
     * Holds the large-heap class from getLargeMemoryClass, not the normal per-app heap class.
     */
    public int memoryClassMb;
    public String gpuRenderer = "", gpuVendor = "", glVersion = "";
    /**
     * Slash-joined format list such as "ETC2/ASTC", "none" when the GPU probe finishes without
     * finding any, or "" when the probe stops early.
     */
    public String compressed = "";
    public int cores;
    public int maxFreqMhz;
    public int sdk;
    public String model = "";
    /**
     * Stays MID only until probe overwrites it with the classify result.
     */
    public int tier = DeviceTier.MID;

    public static DeviceProfile probe(Context ctx) {
        DeviceProfile p = new DeviceProfile();
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Truncates, e.g. 3,900,000,000 bytes / 1,048,576 = 3719 MB.
            p.totalMb = mi.totalMem / (1024 * 1024);
            p.availMb = mi.availMem / (1024 * 1024);
            p.lowRam = am.isLowRamDevice();
            p.memoryClassMb = am.getLargeMemoryClass();
        } catch (Throwable t) { Log.w(TAG, "memory info: " + t); }
        try {
            // probeGpu returns early and leaves the GPU strings empty when EGL setup fails; this
            // guard only catches thrown errors.
            probeGpu(p);
        } catch (Throwable t) { Log.w(TAG, "GPU probe: " + t); }
        p.cores = Runtime.getRuntime().availableProcessors();
        // Passes the core count so the sysfs scan covers the same cpu indices.
        p.maxFreqMhz = maxCpuFreqMhz(p.cores);
        p.sdk = Build.VERSION.SDK_INT;
        String soc = "";
        // The SOC fields exist only from Android 12 (API S), so older devices get no SOC part in
        // the model string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) try {
            soc = " soc " + Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL;
        } catch (Throwable ignored) { }
        p.model = Build.MANUFACTURER + " " + Build.MODEL
                + " (" + Build.DEVICE + ", " + Build.HARDWARE + soc + ")";
        // An empty renderer, left by a failed GPU probe, rates as MID, so the combined tier is
        // then at most MID.
        p.tier = DeviceTier.classify(p.totalMb, p.lowRam, p.gpuRenderer);
        Log.i(TAG, p.toString());
        return p;
    }

    @Override
    public String toString() {
        // Recomputes the RAM and GPU tiers separately so the log shows which side limited the
        // combined tier.
        return "device " + model + ", Android " + sdk
                + ", RAM " + totalMb + " MB (available " + availMb + " MB, low-RAM "
                + lowRam + ", heap class " + memoryClassMb + " MB), GPU \""
                + gpuRenderer + "\" (" + gpuVendor + ", " + glVersion
                + ", formats " + compressed + "), CPU " + cores + " cores up to "
                + maxFreqMhz + " MHz -> tier " + DeviceTier.name(tier)
                + " (RAM " + DeviceTier.name(DeviceTier.ramTier(totalMb, lowRam))
                + ", GPU " + DeviceTier.name(DeviceTier.gpuTier(gpuRenderer)) + ")";
    }

    /** Throwaway 1x1 pbuffer context on the default display solely to read the GPU
     *  renderer/vendor/version/extensions. */
    private static void probeGpu(DeviceProfile p) {
        EGLDisplay dpy = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (dpy == EGL14.EGL_NO_DISPLAY) return;
        int[] ver = new int[2];
        // A false return ends the probe before any context exists, so the finally block below is
        // not entered.
        if (!EGL14.eglInitialize(dpy, ver, 0, ver, 1)) return;
        // Starts at the "none" sentinels so the finally block destroys only what was actually
        // created.
        EGLContext ctx = EGL14.EGL_NO_CONTEXT;
        EGLSurface surf = EGL14.EGL_NO_SURFACE;
        try {
            // Asks for a config that supports both ES 2 rendering and pbuffer surfaces, since that
            // is all the probe needs.
            int[] attribs = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE,
            };
            EGLConfig[] cfg = new EGLConfig[1];
            int[] n = new int[1];
            // n[0] counts matching configs; zero means no usable config, and the method returns
            // with the strings empty.
            if (!EGL14.eglChooseConfig(dpy, attribs, 0, cfg, 0, 1, n, 0) || n[0] < 1) return;
            int[] ctxAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            ctx = EGL14.eglCreateContext(dpy, cfg[0], EGL14.EGL_NO_CONTEXT, ctxAttribs, 0);
            if (ctx == EGL14.EGL_NO_CONTEXT) return;
            // A 1x1 pbuffer is the smallest surface that lets the context be made current.
            int[] surfAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            surf = EGL14.eglCreatePbufferSurface(dpy, cfg[0], surfAttribs, 0);
            if (surf == EGL14.EGL_NO_SURFACE) return;
            // glGetString reads from the current context, so the strings can only be read after
            // this call succeeds.
            if (!EGL14.eglMakeCurrent(dpy, surf, surf, ctx)) return;

            p.gpuRenderer = nz(GLES20.glGetString(GLES20.GL_RENDERER));
            p.gpuVendor = nz(GLES20.glGetString(GLES20.GL_VENDOR));
            p.glVersion = nz(GLES20.glGetString(GLES20.GL_VERSION));
            String ext = nz(GLES20.glGetString(GLES20.GL_EXTENSIONS));
            List<String> f = new ArrayList<>();
            // ES 3.x requires ETC2, so the version string alone is enough to report it.
            if (p.glVersion.contains("OpenGL ES 3") || ext.contains("GL_OES_compressed_ETC2"))
                f.add("ETC2");
            if (ext.contains("texture_compression_astc")) f.add("ASTC");
            // Substring checks match the extension names whatever their GL_EXT_, GL_OES_ or vendor
            // prefix.
            if (ext.contains("texture_compression_s3tc")
                    || ext.contains("texture_compression_dxt")) f.add("S3TC");
            if (ext.contains("AMD_compressed_ATC_texture")
                    || ext.contains("ATI_texture_compression_atitc")) f.add("ATC");
            if (ext.contains("IMG_texture_compression_pvrtc")) f.add("PVRTC");
            // e.g. an "OpenGL ES 3.2" device with an astc extension gives "ETC2/ASTC".
            p.compressed = f.isEmpty() ? "none" : String.join("/", f);
        } finally {
            // Unbinds first so the surface and context can really be freed; this runs on every
            // early return after initialization too.
            EGL14.eglMakeCurrent(dpy, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            if (surf != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(dpy, surf);
            if (ctx != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(dpy, ctx);
        }
    }

    /** Highest cpuinfo_max_freq over the first cores from sysfs, MHz; 0 if unreadable. */
    private static int maxCpuFreqMhz(int cores) {
        int best = 0;
        // Clamps the scan to 1..16 cores: 0 reported cores still reads cpu0, and 32 reads only
        // cpu0 to cpu15.
        for (int i = 0, n = Math.min(Math.max(cores, 1), 16); i < n; i++) {
            try (BufferedReader r = new BufferedReader(new FileReader(
                    "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"))) {
                String s = r.readLine();
                // The file holds kHz, e.g. 2841600 becomes 2841 MHz; missing files and unparsable
                // text for a core are skipped.
                if (s != null) best = Math.max(best, (int) (Long.parseLong(s.trim()) / 1000));
            } catch (Throwable ignored) { }
        }
        return best;
    }

    /**
     * Turns null GL strings into "" so the contains checks above cannot throw.
     */
    private static String nz(String s) { return s == null ? "" : s; }
}
