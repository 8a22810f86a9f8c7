/*
 * Subtitle source that reports accepted credentials and resolves queries into subtitles.
 */
package unnamed;

import java.util.List;

public interface ResourceLoader {

    boolean accepts(OpenSubtitlesCredentials credentials);

    List<Subtitle> resolve(SubtitleQuery subtitles) throws ResourceException;

}
