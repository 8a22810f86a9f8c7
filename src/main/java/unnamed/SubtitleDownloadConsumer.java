/*
 * Second step of a download. Given the download info, it makes sure the subtitle cache folder
 * exists and downloads the file into it with the headers from the click handler. The saved File
 * goes to SavedFileConsumer and any error goes to DownloadErrorConsumer.
 */
package unnamed;

import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.io.File;
import java.util.Map;
import io.reactivex.functions.Consumer;

class SubtitleDownloadConsumer implements Consumer<SubtitleDownloadInfo> {
    final SubtitleClickHandler subtitleClickHandler;
    final Map<String, String> headers;

    SubtitleDownloadConsumer(SubtitleClickHandler subtitleClickHandler, Map<String, String> headers) {
        this.subtitleClickHandler = subtitleClickHandler;
        this.headers = headers;
    }

    @Override
    public void accept(SubtitleDownloadInfo subtitleDownloadInfo) throws LinkedStringItem, DownloadException {

        PlaybackController.getInstance((PlaybackControl) null).supportsSrtSubtitles();
        File outputFolder = SubtitlesManager.getSubtitleCacheDir();
        // The return value is ignored; a folder that already exists is fine.
        outputFolder.mkdirs();
        SubtitleApi.download(headers, subtitleDownloadInfo, outputFolder)
                .observeOn(MainThreadScheduler.get())
                .subscribe(new SavedFileConsumer(this, subtitleDownloadInfo), new DownloadErrorConsumer(this));

    }

}
