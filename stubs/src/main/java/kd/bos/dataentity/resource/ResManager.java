/* Stand-in for the platform: the stand-in has no language packs, so every text is its default. */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType) {
        return text;
    }
}
