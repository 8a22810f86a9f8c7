package unnamed;

/**
 * A download gave no usable subtitle.
 */
class SubtitleException extends DownloadException {
}
