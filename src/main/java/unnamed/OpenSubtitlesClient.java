/*
 * Searches for subtitles through a Retrofit service with a Gson converter and turns the returned
 * records into Subtitle objects. The constructor builds the service once. resolve encodes the
 * query, runs the request with the credentials' user agent, and maps the body, wrapping any
 * failure in a ResourceException.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OpenSubtitlesClient implements ResourceLoader {
  private final OpenSubtitlesCredentials credentials;
  private OpenSubtitlesService service;
  private Retrofit retrofit;

  /**
   * Null credentials are rejected before the service is built, so every instance has credentials
   * for the user agent it sends.
   */
  public OpenSubtitlesClient(OpenSubtitlesCredentials credentials) throws LinkedStringItem {
    if (credentials == null) {
      throw new LinkedStringItem("Credentials must be supplied");
    }
    this.credentials = credentials;
    initService();
  }

  private List<Subtitle> toSubtitles(List<OpensubtitlesSubtitles> subtitles) {
    List<Subtitle> output = new ArrayList<>();
    for (OpensubtitlesSubtitles sub: subtitles) {
      // The release name is used as the title, falling back to the subtitle file name when the
      // release name is null or empty.
      output.add(Subtitle.create(
          SubtitleSource.OPENSUBTITLES, sub.getMovieHash(), sub.getMovieByteSize(),
          TextUtils.isEmpty(sub.getMovieReleaseName()) ? sub.getSubFileName() : sub.getMovieReleaseName(), sub.getMovieKind(),
          sub.getMovieYear(), sub.getSeriesEpisode(), sub.getSeriesSeason(),
          sub.getLanguageName(), sub.getSubDownloadLink(), sub.getSubFileName(),
          sub.getSubFormat(), sub.getSubSize(), sub.getSubDownloadsCnt()
      ));
    }
    return output;
  }

  private void initService() {
    Retrofit.Builder builder = new Retrofit.Builder();
    builder.baseUrl(SubtitleUrls.getOpenSubtitlesSearchUrl());
    builder.addConverterFactory(GsonConverterFactory.create());
    retrofit = builder.build();
    service = retrofit.create(OpenSubtitlesService.class);
  }

  private List<OpensubtitlesSubtitles> fetchResults(SubtitleQuery criteria) throws IOException, HttpStatusException {
    String query = QueryEncoder.encode(criteria);
    // execute() runs the call synchronously on the calling thread.
    Response<List<OpensubtitlesSubtitles>> response = service.search(credentials.getUserAgent(), query).execute();
    int status = response.code();

    String message = "Got response from opensubtitles.org " + status;

    // Any status other than 200, including other 2xx codes, raises HttpStatusException with the
    // status and the reason message.
    if (status != 200) {
      throw new HttpStatusException(status, response.message());
    }

    return response.body();
  }

  @Override
  public List<Subtitle> resolve(SubtitleQuery criteria) throws ResourceException {
    try {
      // Checked and unchecked exceptions alike are wrapped, so callers see only ResourceException.
      return toSubtitles(fetchResults(criteria));
    } catch (Exception e) {
      throw new ResourceException(e);
    }
  }

  @Override
  public boolean accepts(OpenSubtitlesCredentials credentials) {
    return false;
  }
}
