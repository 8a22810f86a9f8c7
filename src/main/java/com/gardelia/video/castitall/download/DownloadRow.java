/*
 * Base list row; each subclass constructor fixes its header flag once.
 */
package com.gardelia.video.castitall.download;

public abstract class DownloadRow {
  private boolean header = false;
  protected DownloadRow(boolean isHeader) {
    header = isHeader;
  }
  public boolean isHeader() {
    return header;
  }
}
