/*
 * Reads an M3U playlist file line by line and builds a Playlist of Channels from it. parse creates
 * the playlist, then readLines trims each line and offers it to three regex rules in order. EXTINF
 * lines start a pending entry with title and attributes, EXTGRP lines set a pending group, and a
 * line starting with a stream scheme supplies the URL that turns the pending entry into a Channel.
 * Pending entry and group live in fields shared by the callbacks, so an instance parses one file
 * at a time.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class M3uParser
{
    /**
     * Matches bracketed tags such as [B], [/B] or [COLOR red]; group 1 is the tag name, so an
     * opening tag and its closing tag share it.
     */
    private static final Pattern tagPattern = Pattern.compile("\\[(?:/)?(\\w+)((?:\\s+)(\\w+))?\\]");
    /**
     * The key is every character up to the equals sign, so a leading space is captured and trimmed
     * later.
     */
    private static final Pattern attributePattern = Pattern.compile("([^=]+)=\"([^\"]*)\"");

    private Playlist playlist;
    private ChannelParent playlistBase;
    /**
     * Set by EXTGRP or a group-title attribute and used for the next channel only, since parseUrl
     * clears it.
     */
    private GroupTitle currentGroup;
    private EntryBuilder currentEntry;

    private List<LineRule> createLineRules() {
        List<LineRule> rules = new ArrayList<>();
        // Group 1 runs from after the optional duration to the last comma, group 2 is the title:
        // #EXTINF:-1 tvg-logo="a.png",News gives attributes tvg-logo="a.png" and title News.
        rules.add(new LineRule("#?\\s*EXTINF:(?:\\s*[-]*\\s*\\d*)(.*),(.+)", new MatcherCallback() {
            @Override
            public void onMatch(int lineNumber, Matcher m) {
                parseExtInf(lineNumber, m.group(1), m.group(2));
            }
        }));
        rules.add(new LineRule("(?i:http|https|mms|mmsh|rtmp|rtsp|udp):(?:.+)", new MatcherCallback() {
            @Override
            public void onMatch(int lineNumber, Matcher m) {
                parseUrl(lineNumber, m.group(0));
            }
        }));
        rules.add(new LineRule("#EXTGRP:(.+)", new MatcherCallback() {
            @Override
            public void onMatch(int lineNumber, Matcher m) {
                parseGroupTag(lineNumber, m.group(1));
            }
        }));
        return rules;
    }

    private void parseGroupTag(int lineNumber, String groupTitle)
    {
        currentGroup = GroupTitle.create(groupTitle.trim());
    }

    private void parseExtInf(int lineNumber, String attrs, String title)
    {
        // The entry must exist before parseAttributes, which writes logo and subtitles into it.
        currentEntry = EntryBuilder.create(lineNumber, removeDuplicateTags(title.trim()));
        parseAttributes(attrs);
    }

    private void readLines(File file, Charset charset, List<LineRule> rules)
    {
        try {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
                String currentLine;
                int currentLineNumber = 0;

                while ((currentLine = reader.readLine()) != null) {
                    // The counter rises before the blank check, so the numbers passed on match the
                    // file's lines.
                    currentLineNumber++;
                    currentLine = currentLine.trim();
                    if (!currentLine.equals("")) {
                        for (LineRule rule : rules) {
                            // Only the first rule whose match returns true handles a line; lines
                            // no rule takes are ignored.
                            if (rule.match(currentLineNumber, currentLine)) {
                                break;
                            }
                        }
                    }
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException e) {
            throw rethrowUnchecked(e);
        }
    }

    private void parseAttributes(String atts)
    {
        if (atts == null || atts.trim().equals("")) {
            return;
        }

        Matcher m = attributePattern.matcher(atts.trim());
        while (m.find()) {
            String key = m.group(1).trim();
            String value = m.group(2).trim();

            // Keys compare case-insensitively; group-title replaces a group set by an earlier
            // EXTGRP line, and unknown keys are skipped.
            if (key.equalsIgnoreCase("group-title")) {
                currentGroup = GroupTitle.create(value);
            } else if (key.equalsIgnoreCase("tvg-logo")) {
                currentEntry.setLogo(value);
            } else if (key.equalsIgnoreCase("subtitles") || key.equalsIgnoreCase("subtitle")) {
                currentEntry.setSubtitles(value);
            }
        }
    }

    private String removeDuplicateTags(String title) {
        String newTitle = title;
        Map<String, List<String>> tags = null;
        Matcher m = tagPattern.matcher(newTitle);
        while (m.find()) {
            String tag = m.group(0).trim();
            String name = m.group(1).trim();
            if (tags == null) {
                tags = new HashMap<>();
            }
            List<String> occurrences = tags.get(name);
            if (occurrences == null) {
                occurrences = new ArrayList<>();
                tags.put(name, occurrences);
            }
            occurrences.add(tag);
        }

        if (tags != null && !tags.isEmpty()) {
            for (HashMap.Entry<String, List<String>> entry : tags.entrySet()) {
                List<String> occurrences = entry.getValue();
                // Only names seen twice or more are stripped, every occurrence: [B]News[/B]
                // becomes News, while [HD] News keeps its single tag.
                if (occurrences.size() >= 2) {
                    for (String str : occurrences) {
                        newTitle = newTitle.replace(str, "").trim();
                    }
                }
            }
            // If stripping leaves nothing, as with [B][/B], the trimmed original title is
            // returned.
            if (!newTitle.equals("")) {
                title = newTitle;
            }
        }

        return title;
    }

    private void parseUrl(int lineNumber, String url)
    {
        boolean newItem = false;
        if (currentEntry != null) {
            currentEntry.setUrl(url);
        } else {
            currentEntry = EntryBuilder.createFromUrl(lineNumber, url);
            newItem = true;
        }

        // A builder made here from a bare URL is dropped if it has no URL; one from an EXTINF
        // stays pending.
        if (currentEntry.getUrl() != null) {
            Channel channel = new Channel(currentEntry.getName(), currentEntry.getUrl(), playlistBase, currentEntry.getLogo(), null, new StreamSource(currentEntry.getAttributes()));
            if (currentEntry.getLogo() != null) {
                channel.addUrl(new ResolvedUrl(playlist.getBaseUrl(), currentEntry.getLogo()));
            }

            if (currentGroup != null) {
                playlist.getGroup(currentGroup.getName()).addChannel(channel);
            } else {
                playlist.addChannel(channel);
            }

            currentEntry = null;
            currentGroup = null;
        } else if (newItem) {
            currentEntry = null;
        }
    }

    Playlist parse(File file, Charset charset, String name)
    {
        playlist = new Playlist(name);
        playlistBase = playlist;

        readLines(file, charset, createLineRules());

        return playlist;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast is erased, so the checked exception is thrown as is; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
