package kd.bos.dataentity.resource;

/** Host stand-in (resource lookup): returns the given text. */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
