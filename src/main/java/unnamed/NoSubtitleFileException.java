/*
 * SubtitleException whose message reports that a package held no subtitle file.
 */
package unnamed;

class NoSubtitleFileException extends SubtitleException {
    @Override
    public String getMessage() {
        return "No Subtitles file was found inside the package";
    }
}
