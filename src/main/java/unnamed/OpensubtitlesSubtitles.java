/*
 * Holds the fields of one subtitle search result and exposes read-only getters and a toString. No
 * code here assigns the fields, so they keep Java defaults (null or 0) unless something sets them
 * by reflection.
 */
package unnamed;

class OpensubtitlesSubtitles {
	private String LanguageName;
	private long MovieByteSize;
	private String MovieHash;
	private String MovieKind;
	private String MovieReleaseName;
	private String MovieYear;
	
	private String SeriesEpisode;
	private String SeriesSeason;
	private String SubDownloadLink;
	
	private int SubDownloadsCnt;
	private String SubFileName;
	private String SubFormat;
	private int SubSize;

	/**
	 * This field and every field below it have no getter; toString is the only code that reads
	 * them.
	 */
	private String SubEncoding;
	private String Score;
	private String SubHash;
	private String SubLanguageID;
	private String ISO639;
	
	private String MovieName;
	private String ZipDownloadLink;
	private String IDMovieImdb;

	public String getLanguageName() {
		return LanguageName;
	}

	public long getMovieByteSize() {
		return MovieByteSize;
	}

	public String getMovieHash() {
		return MovieHash;
	}

	public String getMovieKind() {
		return MovieKind;
	}

	public String getMovieReleaseName() {
		return MovieReleaseName;
	}

	public String getMovieYear() {
		return MovieYear;
	}

	public String getSeriesEpisode() {
		return SeriesEpisode;
	}

	public String getSeriesSeason() {
		return SeriesSeason;
	}

	public String getSubDownloadLink() {
		return SubDownloadLink;
	}

	public int getSubDownloadsCnt() {
		return SubDownloadsCnt;
	}

	public String getSubFileName() {
		return SubFileName;
	}

	public String getSubFormat() {
		return SubFormat;
	}

	public int getSubSize() {
		return SubSize;
	}

	/**
	 * Lists every field in its own order and quotes numeric values as well. For example,
	 * MovieByteSize='0' and SubSize='0' are quoted, while SubDownloadsCnt stays unquoted.
	 */
	@Override
	public String toString() {
		return "OpensubtitlesSubtitles{"
				+ "MovieName='" + MovieName + '\''
				+ ", SubDownloadLink='" + SubDownloadLink + '\''
				+ ", ZipDownloadLink='" + ZipDownloadLink + '\''
				+ ", MovieHash='" + MovieHash + '\''
				+ ", MovieByteSize='" + MovieByteSize + '\''
				+ ", SubFileName='" + SubFileName + '\''
				+ ", SubSize='" + SubSize + '\''
				+ ", SubHash='" + SubHash + '\''
				+ ", SubLanguageID='" + SubLanguageID + '\''
				+ ", SubFormat='" + SubFormat + '\''
				+ ", MovieReleaseName='" + MovieReleaseName + '\''
				+ ", IDMovieImdb='" + IDMovieImdb + '\''
				+ ", MovieYear='" + MovieYear + '\''
				+ ", ISO639='" + ISO639 + '\''
				+ ", LanguageName='" + LanguageName + '\''
				+ ", SeriesSeason='" + SeriesSeason + '\''
				+ ", SeriesEpisode='" + SeriesEpisode + '\''
				+ ", MovieKind='" + MovieKind + '\''
				+ ", SubEncoding='" + SubEncoding + '\''
				+ ", Score='" + Score + '\''
				+ ", SubDownloadsCnt=" + SubDownloadsCnt
				+ '}';
	}
}
