package com.gardelia.video.castitall.download;

/**
 * One download as stored in the database. Its constructor marks it as a non-header row. Status and
 * times are fixed when built, so fresh values need a reload by id.
 */
public class DownloadItem extends DownloadRow {
  private String webPageAddress;
  private long id;
  private String path;
  private String url;
  private String userAgent;
  private String referrer;
  private DownloadStatus status;
  private final String errorMessage;
  private long added;
  private long updated;
  private DownloadType fileType = null;
  
  public DownloadItem(long id, String path, String url, DownloadType fileType, String webPageAddress, String userAgent, String referrer, DownloadStatus status, String errorMessage, long added, long updated) {
    super(false);
    this.id = id;
    this.path = path;
    this.url = url;
    this.webPageAddress = webPageAddress;
    this.userAgent = userAgent;
    this.referrer = referrer;
    this.status = status;
    // errorMessage is final and cannot change after construction.
    this.errorMessage = errorMessage;
    this.added = added;
    this.updated = updated;
    this.fileType = fileType;
  }
  
  public long getAdded() {
    return added;
  }
  
  public DownloadType getFileType() {
    return fileType;
  }
  
  public String getErrorMessage() {
    return errorMessage;
  }
  
  public String getPath() {
    return path;
  }
  
  public String getWebPageAddress() {
    return webPageAddress;
  }
  
  public long getId() {
    return id;
  }
  
  public String getReferrer() {
    return referrer;
  }
  
  public DownloadStatus getStatus() {
    return status;
  }
  
  public long getUpdated() {
    return updated;
  }
  
  public String getUrl() {
    return url;
  }
  
  public String getUserAgent() {
    return userAgent;
  }
}
