package com.gardelia.video.castitall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.HistoryEntry;

/**
 * Class to keep track of history of browsing
 */
public class BrowsingHistory {

    private static List<HistoryEntry> history = Collections.synchronizedList(new ArrayList<HistoryEntry>());

    /**
     * Get the history list
     * @return the history
     */
    public static List<HistoryEntry> getHistory() {
        // Read-only view backed by the live list, so later additions show through.
        return Collections.unmodifiableList(history);
    }

    /**
     * Used to add to history a URl
     * @param url to add to list of history
     */
    public static void addToHistory(String url) {
        HistoryEntry historyEntry = new HistoryEntry(url,
                System.currentTimeMillis());
        // An equal entry, as HistoryEntry.equals decides, is removed so the new one at index 0
        // replaces it; the newest entries come first.
        if (history.contains(historyEntry)) {
            history.remove(historyEntry);
        }
        history.add(0, historyEntry);
    }
}
