package com.gardelia.video.castitall.download;

/**
 * One download as stored in the database. Its constructor marks it as a non-header row. Status and
 * sizes are fixed when built, so fresh values need a reload by id.
 */
public class DownloadItem extends DownloadRow {
  private String description;
  private long id;
  private String path;
  private String title;
  private String mimeType;
  private String posterUrl;
  private DownloadStatus status;
  private final String key;
  private long totalSize;
  private long downloadedSize;
  private DownloadType source = null;
  
  public DownloadItem(long id, String path, String title, DownloadType source, String desc, String mimeType, String posterURI, DownloadStatus stat, String key, long totalSize, long downloadedSize) {
    super(false);
    this.id = id;
    this.path = path;
    this.title = title;
    this.description = desc;
    this.mimeType = mimeType;
    this.posterUrl = posterURI;
    this.status = stat;
    // key is final and cannot change after construction.
    this.key = key;
    this.totalSize = totalSize;
    this.downloadedSize = downloadedSize;
    this.source = source;
  }
  
  public long getTotalSize() {
    return totalSize;
  }
  
  public DownloadType getSource() {
    return source;
  }
  
  public String getKey() {
    return key;
  }
  
  public String getPath() {
    return path;
  }
  
  public String getDescription() {
    return description;
  }
  
  public long getId() {
    return id;
  }
  
  public String getPosterUrl() {
    return posterUrl;
  }
  
  public DownloadStatus getStatus() {
    return status;
  }
  
  public long getDownloadedSize() {
    return downloadedSize;
  }
  
  public String getTitle() {
    return title;
  }
  
  public String getMimeType() {
    return mimeType;
  }
}
