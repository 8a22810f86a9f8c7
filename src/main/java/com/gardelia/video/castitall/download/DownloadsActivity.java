/*
 * Shows the saved downloads. reloadList reads them from CastDatabase, sorts active ones first,
 * then failed, then complete, puts a header row before the failed and complete groups, and hands
 * the rows to a DownloadsAdapter, wrapped in a MoPub ad adapter unless the user is premium. Row
 * actions come through actionListener: it deletes the record and shows an undo bar, and the cancel
 * or delete work is finished only when the bar closes some way other than undo. Between onResume
 * and onPause, managerListener receives DownloadManager2 events and either rebuilds the list or
 * re-reads one row.
 */
package com.gardelia.video.castitall.download;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.ExtraInfoMediaInfo;
import com.gardelia.video.castitall.PlaybackLauncher;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.ViewProvider;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.queue.QueueHelper;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.google.android.material.snackbar.Snackbar;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.FormatUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ColorResolver;
import unnamed.ThumbnailServlet;

public class DownloadsActivity
  extends BaseDrawerActivity
  implements ViewProvider
{
  private static final String TAG2 = DownloadsActivity.class.getSimpleName();
  /**
   * Wraps adapter with native ad slots; it is null for premium users and destroyed before each
   * replacement in reloadList.
   */
  private MoPubRecyclerAdapter adAdapter;
  private DownloadsAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * Number of poster rows that fit the screen height, set in onCreate and used in reloadList as
   * the ad repeat interval.
   */
  private int rowCount;
  /**
   * Row view of the item last opened, returned by getView; cleared on resume, pause and stop so an
   * old view is not handed out later.
   */
  private View clickedView;
  private CheckableImageButton castIconButton;
  // The latest row action's bar: the app's SnackbarManager holds a bar that waits behind another
  // only weakly, so without this a garbage collection could drop it and its dismissal never run.
  private Snackbar undoSnackbar;
  /**
   * Passed to each DownloadsAdapter that reloadList builds. The three removal actions follow one
   * pattern: delete the record, then show an undo bar whose action restores the record and
   * rebuilds the list, while any further work waits until the bar is dismissed.
   */
  private DownloadActionListener actionListener = new DownloadActionListener()
  {
    public MoPubRecyclerAdapter getAdapter()
    {
      return DownloadsActivity.this.adAdapter;
    }

    public void onItemRemoved(DownloadItem downloadItem)
    {
      // No bar appears when removeDownload returns false, for example when the database delete
      // fails or reloadList has not built an adapter yet.
      if (DownloadsActivity.this.removeDownload(downloadItem))
      {
        // Duration 0 is Snackbar.LENGTH_LONG; the bar is anchored to the coordinator view so it
        // lays out with the list.
        Snackbar snackbar = Snackbar.make(DownloadsActivity.this.findViewById(R.id.coordinator), R.string.download_removed, 0).setAction(R.string.undo_button, new View.OnClickListener()
        {
          public void onClick(View paramAnonymousView)
          {
            // Undo passes the removed item to CastDatabase.copyDownload and then rebuilds the
            // list, so the item reappears in its sorted place and under its group header.
            CastDatabase.copyDownload(downloadItem);
            DownloadsActivity.this.reloadList();
          }
        }).setActionTextColor(ColorResolver.getColor(DownloadsActivity.this, R.color.color_accent));
        // Both callbacks only call the base methods, so a plain removal does nothing more when its
        // bar closes.
        snackbar.setCallback(new Snackbar.Callback() {

          @Override
          public void onDismissed(Snackbar snackbar, int event)
          {
            super.onDismissed(snackbar, event);
          }

          @Override
          public void onShown(Snackbar snackbar)
          {
            super.onShown(snackbar);
          }
        });
        // The message text is forced to white, and long messages are ellipsized rather than
        // wrapped.
        TextView snackbarTV = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTV.setTextColor(Color.WHITE);
        UiUtils.ellipsizeSnackbar(snackbar);
        DownloadsActivity.this.undoSnackbar = snackbar;
        snackbar.show();
      }
    }

    public void onOpen(final DownloadItem downloadItem, View paramAnonymousView)
    {
      DownloadsActivity.this.setClickedOnView(paramAnonymousView);
      WebVideo localWebVideo = DownloadsActivity.this.toVideoItem(downloadItem);
      // toVideoItem adds a single source, the local file, so index 0 is that file and its path is
      // what gets played.
      PlaybackLauncher.playVideo(DownloadsActivity.this, localWebVideo, localWebVideo.getOtherSource(0).getSource(), false, localWebVideo.getPageUrl(), localWebVideo.getTitle());
    }

    public void onQueue(final DownloadItem paramAnonymousDownloadItem)
    {
      // Builds the same media info as onOpen and adds it to the queue instead of starting
      // playback.
      QueueHelper.INSTANCE.addToQueue(DownloadsActivity.this, DownloadsActivity.this.toPlaybackItem(DownloadsActivity.this.toVideoItem(paramAnonymousDownloadItem)));
    }

    public void onItemCancelled(final DownloadItem paramAnonymousDownloadItem)
    {
      if (DownloadsActivity.this.removeDownload(paramAnonymousDownloadItem))
      {
        Snackbar localSnackbar = Snackbar.make(DownloadsActivity.this.findViewById(R.id.coordinator), R.string.download_removed, 0).setAction(R.string.undo_button, new View.OnClickListener()
        {
          public void onClick(View paramAnonymous2View)
          {
            CastDatabase.copyDownload(paramAnonymousDownloadItem);
            DownloadsActivity.this.reloadList();
          }
        }).setActionTextColor(ColorResolver.getColor(DownloadsActivity.this, R.color.color_accent));
        localSnackbar.setCallback(new Snackbar.Callback()
        {
          public void onDismissed(Snackbar paramAnonymousSnackbar, int paramAnonymousInt)
          {
            super.onDismissed(paramAnonymousSnackbar, paramAnonymousInt);
            // Event 1 is Snackbar's action-click event, so undo skips this; a timeout, swipe or
            // replacement by another bar calls resumeDownload for the item.
            if (paramAnonymousInt != 1)
              DownloadManager2.getInstance(DownloadsActivity.this).resumeDownload(paramAnonymousDownloadItem);
          }

          public void onShown(Snackbar paramAnonymousSnackbar)
          {
            super.onShown(paramAnonymousSnackbar);
          }
        });
        TextView localTextView = (TextView)localSnackbar.getView().findViewById(R.id.snackbar_text);
        // -1 is Color.WHITE as an int, the same colour the other bars use.
        localTextView.setTextColor(-1);
        UiUtils.ellipsizeSnackbar(localSnackbar);
        DownloadsActivity.this.undoSnackbar = localSnackbar;
        localSnackbar.show();
      }
    }

    public void onPlay(final DownloadItem downloadItem)
    {
      WebVideo localWebVideo = DownloadsActivity.this.toVideoItem(downloadItem);
      PlaybackLauncher.openWithExternalPlayer(DownloadsActivity.this, localWebVideo, localWebVideo.getOtherSource(0));
    }

    public void onToggleDownload(final DownloadItem downloadItem)
    {
      // Only a running, unpaused download is cancelled; any other state, including paused, failed
      // or complete, goes to startDownload.
      if ((downloadItem.getStatus() == DownloadStatus.DOWNLOADING) && (!DownloadManager2.getInstance(DownloadsActivity.this).isPaused(downloadItem)))
        DownloadManager2.getInstance(DownloadsActivity.this).cancelDownload(downloadItem);
      else
        DownloadManager2.getInstance(DownloadsActivity.this).startDownload(downloadItem);
    }

    public void onItemDeleted(final DownloadItem downloadItem)
    {
      // The path is read before the record is removed, so the dismissal callback can still reach
      // the file.
      final String filePath = downloadItem.getPath();
      if (DownloadsActivity.this.removeDownload(downloadItem))
      {
        Snackbar localSnackbar = Snackbar.make(DownloadsActivity.this.findViewById(R.id.coordinator), R.string.download_removed, 0).setAction(R.string.undo_button, new View.OnClickListener()
        {
          public void onClick(View paramAnonymousView)
          {
            CastDatabase.copyDownload(downloadItem);
            DownloadsActivity.this.reloadList();
          }
        }).setActionTextColor(ColorResolver.getColor(DownloadsActivity.this, R.color.color_accent));
        localSnackbar.setCallback(new Snackbar.Callback()
        {
          public void onDismissed(Snackbar paramAnonymousSnackbar, int paramAnonymousInt)
          {
            super.onDismissed(paramAnonymousSnackbar, paramAnonymousInt);
            // The file is deleted only when the bar closes other than by undo (event 1), so undo
            // can restore a record whose file is still on disk.
            if (paramAnonymousInt != 1)
            {
              String str = DownloadsActivity.TAG2;
              StringBuilder localStringBuilder = new StringBuilder();
              localStringBuilder.append("Deleting download ");
              localStringBuilder.append(filePath);
              localStringBuilder.append(" because of dimiss ");
              localStringBuilder.append(paramAnonymousInt);
              // File.delete returns false instead of throwing when the file is already gone.
              new File(filePath).delete();
              DownloadManager2.getInstance(DownloadsActivity.this).resumeDownload(downloadItem);
            }
          }

          public void onShown(Snackbar paramAnonymousSnackbar)
          {
            super.onShown(paramAnonymousSnackbar);
          }
        });
        TextView localTextView = (TextView)localSnackbar.getView().findViewById(R.id.snackbar_text);
        localTextView.setTextColor(-1);
        UiUtils.ellipsizeSnackbar(localSnackbar);
        DownloadsActivity.this.undoSnackbar = localSnackbar;
        localSnackbar.show();
      }
    }

  };
  private View emptyView;
  private int adFrequency = 1;

  /**
   * Uses the path of the item's first source as the media URL, with the page URL and title that
   * toVideoItem set.
   */
  private ExtraInfoMediaInfo toPlaybackItem(WebVideo item) {
      ExtraInfoMediaInfo mediaInfo = PlaybackLauncher.createMediaInfo(this, item,  item.getOtherSource(0).getSource(), item.getPageUrl(), item.getTitle());
      return mediaInfo;
  }
  
  /**
   * Builds a playable item for a local download. The MIME type comes from the file extension, the
   * media type from that MIME type or the file name, and the thumbnail URL from ThumbnailServlet
   * at its maximum size. The file name becomes the title, and File.length reports 0 when the file
   * is missing.
   */
  private WebVideo toVideoItem(DownloadItem downloadItem) {
    
    final File file = new File(downloadItem.getPath());
    String fileName = file.getName();
    String filePath = file.getAbsolutePath();
    
    String mimeType = MediaUtils.getMimeFromExtension(FileUtils.getFileExtension(filePath));
    MediaInfo.MediaType type = MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mimeType, filePath);
    
    int maxThumbnailSize = ThumbnailServlet.getMaxThumbnailSize();
    String thumbnailUrl = ThumbnailServlet.buildThumbnailUrl(file.getAbsolutePath(), maxThumbnailSize, true);
    
    WebVideo videoItem = new WebVideo(type, thumbnailUrl, false, null, file.getName(), "downloadactivity");
    videoItem.addSource(filePath, mimeType, file.length());
    return videoItem;
  }
  
  /**
   * An event carries an item whose status was fixed when it was built, so the row is re-read by
   * id. Nothing happens when the record is gone or no adapter exists yet.
   */
  private void refreshItem(DownloadItem downloadItem)
  {
    if (downloadItem == null)
      return;
    DownloadItem item = CastDatabase.getDownload(downloadItem.getId());
    //Reload the item from the database
    if(adapter != null && item != null)
      adapter.updateItemDelayed(item);
  }
  
  /**
   * Deletes the database record first and then updates the list. Returns true only when the delete
   * succeeded and both the adapter and the item exist.
   */
  private boolean removeDownload(DownloadItem downloadItem) {
    boolean delete = CastDatabase.deleteDownload(downloadItem);
    if(delete) 
    {
      if(adapter != null) {
        if(downloadItem != null) {
          // With rows [Completed header, item] the count is 2, and a rebuild drops both rows; with
          // one active item and no header the count is 1, and the rebuild shows the empty view.
          if(adapter.getItemCount() <= 2){
            //Probably it was the last download item, let's call to refresh the ui to remove the headers
            reloadList();
          }
          else {
            adapter.removeItem(downloadItem);
          }
          delete = true;
        }
        else {
          delete = false;
        }
      }
      else {
        delete = false;
      }
    }
    return delete;
  }
  
  private void destroyAdAdapter()
  {
    if (this.adAdapter != null)
      this.adAdapter.destroy();
  }

  protected int getBannerContainer()
  {
    return R.id.drawer_layout;
  }

  protected int getBannerLayoutId()
  {
    return -1;
  }

  protected int getLayoutId()
  {
    return R.layout.downloads_layout;
  }

  protected int getToolbarId()
  {
    return R.id.toolbar;
  }

  public RecyclerView getRecyclerView()
  {
    return this.recyclerView;
  }

  /**
   * Rebuilds everything from the database and replaces both adapters instead of patching them. It
   * runs on every resume, on completion or failure, and after undo.
   */
  public void reloadList()
  {
    List<DownloadItem> downloadItems = CastDatabase.getDownloadsRemovingMissing();
    // Orders active downloads first, then FAILED, then COMPLETE. Within a group the updated times
    // go to FormatUtils.compareLongs with item2's first. Example: DOWNLOADING, COMPLETE, FAILED
    // sorts to DOWNLOADING, FAILED, COMPLETE.
    Collections.sort(downloadItems, new Comparator<DownloadItem>()
    {
        public int compare(DownloadItem item1, DownloadItem item2)
        {
            DownloadStatus status2 = item2.getStatus();
            DownloadStatus status1 = item1.getStatus();
            int res = 0;
            // Each of the four tests catches one pair from different groups; falling through all
            // of them means both items share a group.
            if ((status1 != DownloadStatus.COMPLETE) || (status2 == DownloadStatus.COMPLETE))
            {
                if ((status2 != DownloadStatus.COMPLETE) || (status1 == DownloadStatus.COMPLETE))
                {
                    if ((status1 != DownloadStatus.FAILED) || ((status2 == DownloadStatus.COMPLETE) || (status2 == DownloadStatus.FAILED)))
                    {
                        if ((status2 != DownloadStatus.FAILED) || ((status1 == DownloadStatus.COMPLETE) || (status1 == DownloadStatus.FAILED)))
                            res = FormatUtils.compareLongs(item2.getUpdated(), item1.getUpdated());
                        else
                            res = -1;
                    }
                    else
                        res = 1;
                }
                else
                    res = -1;
            }
            else
                res = 1;
            return res;
        }
    });
    // Because the list is sorted, the first FAILED item and the first COMPLETE item start their
    // groups, so each group gets one header; active downloads get none.
    boolean firstFailedOrCompleteItemAdded = false;
    boolean firstCompleteItemAdded = false;
    List<DownloadRow> rows = new ArrayList<DownloadRow>();
    for (DownloadItem item : downloadItems) {
      if(!firstFailedOrCompleteItemAdded && item.getStatus() == DownloadStatus.FAILED) {
        rows.add(new DownloadHeader(getString(R.string.failed_download_list_header)));
        firstFailedOrCompleteItemAdded = true;
      }
      else if(!firstCompleteItemAdded && item.getStatus() == DownloadStatus.COMPLETE) {
        rows.add(new DownloadHeader(getString(R.string.completed_download_list_header)));
        firstCompleteItemAdded = true;
      }
      rows.add(item);
    }
    // The plain adapter is set first and is replaced below by the ad wrapper when ads are shown.
    adapter = new DownloadsAdapter(this, rows, this.actionListener);
    this.recyclerView.setAdapter(adapter);
    if (!isPremium())
    {
      MoPubNativeAdPositioning.MoPubClientPositioning localMoPubClientPositioning = new MoPubNativeAdPositioning.MoPubClientPositioning();
      // First ad at position 1, then one every rowCount times adFrequency positions; with rowCount
      // 8 and adFrequency 1, an ad repeats every 8 positions.
      localMoPubClientPositioning.addFixedPosition(1);
      localMoPubClientPositioning.enableRepeatingPositions(rowCount * adFrequency);
      // The previous ad adapter is destroyed before a new one wraps the fresh adapter.
      destroyAdAdapter();
      this.adAdapter = new MoPubRecyclerAdapter(this, this.adapter, localMoPubClientPositioning);
      AdRendererFactory.registerAdapterRenderers(this.adAdapter, R.layout.list_native_ad_layout_generic, R.id.native_ad_title, R.id.native_ad_text, R.id.native_privacy_information_icon_image, R.id.native_ad_icon_image, R.id.native_call_to_action, R.layout.list_native_ad_layout_facebook, R.layout.list_native_ad_layout_admob, R.id.native_ad_choices_relative_layout, R.layout.list_native_ad_layout_inmobi, R.id.inmobi_native_main_image, R.id.inmobi_primary_ad_view_layout);
      recyclerView.setAdapter(this.adAdapter);
      getApp().prepareNativeAds();
      PinkiePie.DianePie();
    }
    else {
      // For premium users the list shows the plain adapter, and any earlier ad wrapper is
      // destroyed and dropped.
      recyclerView.setAdapter(this.adapter);
      destroyAdAdapter();
      this.adAdapter = null;
    }
    // Headers are added only before items, so rows is empty exactly when the database returned no
    // downloads.
    if(rows.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      
    }
    else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  public View getView()
  {
    return this.clickedView;
  }

  protected CheckableImageButton getMiniButton()
  {
    return this.castIconButton;
  }

  protected MiniController getMiniController()
  {
    return (MiniController)findViewById(R.id.mini_controller);
  }

  protected int isInterstitialReady()
  {
    return R.id.nav_drawer_items;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The empty view and the list are swapped by reloadList according to whether any rows exist.
    this.recyclerView = ((RecyclerView)findViewById(R.id.downloads_list));
    emptyView = findViewById(R.id.downloads_empty);
    int margin = UiUtils.dpToPx(8);
    Point screenSize = BitmapUtils.getScreenSize();
    int spaceConsumed = UiUtils.dpToPx(320) + margin;
    double initialValue = Math.floor(screenSize.x / spaceConsumed);
    int posterWhite = getResources().getDimensionPixelSize(R.dimen.downloads_poster_size_without_margin);
    // Poster rows that fit the screen height: 1920 px over a 240 px poster gives 8. Integer
    // division drops the remainder.
    this.rowCount = screenSize.y / posterWhite;
    UiUtils.isTablet(this);
    this.recyclerView.setLayoutManager(new RecyclerViewLinearLayout(this));
    this.adFrequency = 1;
    this.castIconButton = (CheckableImageButton)findViewById(R.id.cast_icon);
  }

  protected void onDestroy()
  {
    if (this.recyclerView != null)
    {
      // The item animator and adapter are detached from the list before the references are
      // dropped, and the ad adapter is destroyed.
      this.recyclerView.setItemAnimator(null);
      this.recyclerView.setAdapter(null);
      this.recyclerView = null;
    }
    this.adapter = null;
    destroyAdAdapter();
    this.adAdapter = null;
    super.onDestroy();
    this.clickedView = null;
  }

  protected void onPause()
  {
    super.onPause();
    // Paired with addListener in onResume, so manager events reach this list only while the
    // activity is in the foreground.
    DownloadManager2.getInstance(this).removeListener(managerListener);
    clickedView = null;
  }

  public void onRequestPermissionsResult(int requestCode, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    // Request code 3 is handled here unless the helper still marks it as pending; a granted result
    // redraws every row. Other codes go to the base class.
    if ((requestCode == 3) && (!markInterstitialShown().hasPendingPermission(requestCode)))
      PermissionUtils.handleRequestPermissionsResult(this, new PermissionUtils.PermissionCallback()
      {
        public void onResult(boolean paramAnonymousBoolean)
        {
          if ((paramAnonymousBoolean) && (DownloadsActivity.this.adapter != null))
            DownloadsActivity.this.adapter.notifyDataSetChanged();
        }
      }
      , requestCode, paramArrayOfString, paramArrayOfInt);
    else
      super.onRequestPermissionsResult(requestCode, paramArrayOfString, paramArrayOfInt);
  }

  protected void onResume()
  {
    super.onResume();
    markInterstitialShown().selectMenuItem(R.id.nav_downloads);
    // reloadList runs on every resume, so changes made while the activity was hidden show up.
    DownloadManager2.getInstance(this).addListener(managerListener);
    reloadList();
    this.clickedView = null;
  }

  protected void onStop()
  {
    super.onStop();
    clickedView = null;
  }

  /**
   * This override never hides ads; premium status is checked separately in reloadList.
   */
  protected boolean shouldHideAds()
  {
    return false;
  }

  public void refreshUi()
  {
    super.refreshUi();
  }

  /**
   * Completion and failure move an item into another group and may need a new header, so the whole
   * list is rebuilt. Start, pause and progress change only one row, so that row is re-read in
   * place.
   */
  private DownloadManager2.DownloadListener2 managerListener = new DownloadManager2.DownloadListener2()
  {
    public void onCompleted(DownloadItem paramAnonymousDownloadItem)
    {
      DownloadsActivity.this.reloadList();
    }

    public void onFailed(DownloadItem paramAnonymousDownloadItem, Throwable paramAnonymousThrowable)
    {
      DownloadsActivity.this.reloadList();
    }

    public void onPaused(DownloadItem downloadItem, long paramAnonymousLong1, long paramAnonymousLong2)
    {
      refreshItem(downloadItem);
    }

    public void onProgress(DownloadItem downloadItem, long paramAnonymousLong1, long paramAnonymousLong2)
    {
      refreshItem(downloadItem);
    }

    public void onStarted(DownloadItem downloadItem)
    {
      refreshItem(downloadItem);
    }
  };

  /**
   * onOpen calls this before playback so that getView can return the tapped row view.
   */
  public void setClickedOnView(View paramView)
  {
    this.clickedView = paramView;
  }

  /**
   * Row actions that actionListener implements; getAdapter returns the ad wrapper, which is null
   * for premium users.
   */
  public static abstract interface DownloadActionListener
  {
    public abstract MoPubRecyclerAdapter getAdapter();

    public abstract void onItemRemoved(DownloadItem paramDownloadItem);

    public abstract void onOpen(DownloadItem paramDownloadItem, View paramView);

    public abstract void onQueue(DownloadItem paramDownloadItem);

    public abstract void onItemCancelled(DownloadItem paramDownloadItem);

    public abstract void onPlay(DownloadItem paramDownloadItem);

    public abstract void onToggleDownload(DownloadItem paramDownloadItem);

    public abstract void onItemDeleted(DownloadItem paramDownloadItem);
  }
}
