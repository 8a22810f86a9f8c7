package unnamed;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Retrofit service for the subtitle search: the encoded query is appended to the base URL as it is.
 */
interface OpenSubtitlesService {
    @GET("{query}")
    Call<List<OpensubtitlesSubtitles>> search(@Header("User-Agent") String userAgent, @Path(value = "query", encoded = true) String query);
}
