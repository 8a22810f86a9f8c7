/*
 * A list row that marks itself as a header and carries only a title.
 */
package com.gardelia.video.castitall.download;

public class DownloadHeader  extends DownloadRow {
  
  private final String title;
  
  protected DownloadHeader(String title) {
    super(true);
    this.title =  title;
  }
  
  public String getTitle() {
    return title;
  }

}
