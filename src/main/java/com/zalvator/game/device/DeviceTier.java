/*
 * Rates hardware as LOW, MID or HIGH, once from total RAM and once from the GL renderer string.
 * classify combines the two by taking the lower, so the weaker side decides. gpuTier first picks a
 * family with gpuFamily. For Adreno and Mali it then reads the model number from the string, and
 * it uses fixed answers for the other families.
 */
package com.zalvator.game.device;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Hardware tiering. Inputs: total RAM in MB plus the GL_RENDERER string. */
public final class DeviceTier {

    private DeviceTier() { }

    /**
     * These are ordered integers, so Math.min in classify picks the weaker tier.
     */
    public static final int LOW = 0, MID = 1, HIGH = 2;

    public static String name(int tier) {
        // Any value other than 0 or 2 prints as MID.
        return tier == HIGH ? "HIGH" : tier == LOW ? "LOW" : "MID";
    }

    public static int ramTier(long totalMb, boolean isLowRamDevice) {
        // The low-RAM flag forces LOW; an unknown size (0 or negative) gives MID.
        if (isLowRamDevice || totalMb <= 0) return isLowRamDevice ? LOW : MID;
        if (totalMb < 3584) return LOW;    // below 3.5 GB
        if (totalMb < 7168) return MID;    // 3.5 - 7 GB
        return HIGH;                       // 7 GB and up
    }

    public static String gpuFamily(String rendererRaw) {
        // Lowercases with Locale.ROOT so matching does not depend on the device locale.
        String r = rendererRaw == null ? "" : rendererRaw.toLowerCase(Locale.ROOT);
        if (r.contains("adreno")) return "adreno";
        if (r.contains("mali") || r.contains("immortalis")) return "mali";
        if (r.contains("powervr") || r.contains("img ")) return "powervr";
        if (r.contains("xclipse") || r.contains("samsung")) return "xclipse";
        return "other";
    }

    /**
     * Takes the first three-digit run after "adreno", e.g. "adreno (tm) 740" gives 740.
     */
    private static final Pattern ADRENO =
            Pattern.compile("adreno[^0-9]*([0-9]{3})");
    private static final Pattern MALI_G =
            Pattern.compile("mali-?g([0-9]{2,3})");

    public static int gpuTier(String rendererRaw) {
        String r = rendererRaw == null ? "" : rendererRaw.toLowerCase(Locale.ROOT);
        switch (gpuFamily(r)) {
            case "adreno": {
                Matcher m = ADRENO.matcher(r);
                if (!m.find()) return MID;
                int n = Integer.parseInt(m.group(1));
                // e.g. 740 and 660 give HIGH, 710 and 620 give MID, 610 gives LOW.
                if (n >= 730 || (n >= 650 && n < 700)) return HIGH; // 730+/650-699
                if (n >= 615) return MID;                            // 615-649, 700-729
                return LOW;
            }
            case "mali": {
                if (r.contains("immortalis")) return HIGH;
                Matcher m = MALI_G.matcher(r);
                // A Mali string without a G number gives LOW.
                if (!m.find()) return LOW;
                int n = Integer.parseInt(m.group(1));
                // Two or three digits are captured, so "mali-g710" gives 710 (HIGH), "mali-g78"
                // gives 78 (MID) and "mali-g57" gives 57 (LOW).
                if (n >= 700) return HIGH;
                if (n >= 68) return MID;
                return LOW;
            }
            case "xclipse":
                return HIGH;
            case "powervr":
                return r.contains("bxm") ? MID : LOW;
            default:
                // Unknown families, including an empty renderer, give MID.
                return MID;
        }
    }

    public static int classify(long totalMb, boolean isLowRamDevice, String rendererRaw) {
        // e.g. 3719 MB (MID) with an Adreno 740 (HIGH) gives MID.
        return Math.min(ramTier(totalMb, isLowRamDevice), gpuTier(rendererRaw));
    }
}
