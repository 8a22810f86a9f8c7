/*
 * Receives the search results, filters them and shows them in the dialog's RecyclerView. It swaps
 * the progress bar for the list and drops unusable entries. It builds a SubtitleListAdapter whose
 * row clicks go to a new SubtitleClickHandler, then shows either the list or the empty view
 * depending on what survived.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.functions.Consumer;

class SearchResultsConsumer implements Consumer<SortedItemList> {

    final SubtitleSearchTask subtitleSearchTask;

    SearchResultsConsumer(SubtitleSearchTask subtitleSearchTask) {
        this.subtitleSearchTask = subtitleSearchTask;
    }

    @Override
    public void accept(SortedItemList subtitleRequestSortedItemList) {
        // Every returned item is logged before filtering, so entries dropped below still appear in
        // the log.
        List<Subtitle> items = subtitleRequestSortedItemList.getItems();
        for (Subtitle s : items) {
            Log.w(SubtitleSearcher.LOG_TAG, "Subs " + s.toString());
        }
        subtitleSearchTask.resultsView.setVisibility(View.VISIBLE);
        subtitleSearchTask.progressBar.setVisibility(View.GONE);
        List<Subtitle> subtitleSearchResults = new ArrayList<>();
        for (Subtitle item :
                items) {
            // An item is dropped only if its format is UNKNOWN and its source is not SUBSCENE. An
            // UNKNOWN SUBSCENE item is kept; an UNKNOWN OPENSUBTITLES item is dropped.
            if (item.getFormat() == SubtitleFormat.UNKNOWN && item.getSource() != SubtitleSource.SUBSCENE) {
                Log.w(SubtitleSearcher.LOG_TAG, "ignoring subtitle because of lack of type " + item);
            } else {
                subtitleSearchResults.add(item);
            }
        }

        // SubtitleListAdapter is an inner class, so it is created through the searcher and uses
        // that searcher's context.
        SubtitleSearcher.SubtitleListAdapter subtitleListAdapter = subtitleSearchTask.subtitleSearcher.new SubtitleListAdapter(subtitleSearchResults, new SubtitleClickHandler(this));
        subtitleSearchTask.resultsView.setLayoutManager(new RecyclerViewLinearLayout(subtitleSearchTask.subtitleSearcher.context));
        subtitleSearchTask.resultsView.setAdapter(subtitleListAdapter);
        // This replaces the VISIBLE state set above when nothing survived filtering.
        if (subtitleSearchResults.isEmpty()) {
            subtitleSearchTask.resultsView.setVisibility(View.GONE);
            subtitleSearchTask.emptyView.setVisibility(View.VISIBLE);
        } else {
            subtitleSearchTask.resultsView.setVisibility(View.VISIBLE);
            subtitleSearchTask.emptyView.setVisibility(View.GONE);
        }
    }
}
