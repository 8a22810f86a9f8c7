package unnamed;

import java.util.List;

public interface ResourceLoader {

    boolean accepts(OpenSubtitlesCredentials credentials);

    List<ResourceResponse> resolve(SubtitlesSearchCriteria subtitles) throws ResourceException;

}
