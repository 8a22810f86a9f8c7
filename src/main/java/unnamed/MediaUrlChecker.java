package unnamed;

public class MediaUrlChecker {
    /**
     * Only URLs whose type is video or audio count as supported.
     */
    public static boolean isSupported(String url) {
        MediaUrlType result = MediaUrlType.of(url);
        return result.isVideo() || result.isAudio();
    }
}
