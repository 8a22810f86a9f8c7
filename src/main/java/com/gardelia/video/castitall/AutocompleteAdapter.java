/*
 * Feeds search suggestions to a dropdown list. Its filter fetches suggestions for the typed text
 * on the filter's worker thread and stores them, and the view methods render that stored list
 * rather than the ArrayAdapter's own items. Each row has two click targets, and both report the
 * row's text to the listener: one selects the suggestion and the other fills the text. A failed
 * fetch yields empty results, which clears the rows and invalidates the list.
 */
package com.gardelia.video.castitall;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garvelin.android.utils.AppSupport;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String TAG = AutocompleteAdapter.class.getName();
    /**
     * Replaced by each published filter result. It is null before the first result and after a
     * failed fetch or a null constraint, and in those cases the adapter reports zero rows.
     */
    private ArrayList<String> suggestions;
    private SearchSuggestionsFetcher fetcher = null;
    public interface AutocompleteListener{
        void selectSuggestion(String value);
        void fillText(String value);
    }
    private final AutocompleteListener listener;

    public AutocompleteAdapter(Context context, AutocompleteListener listener) {
        // The super adapter's own item list is not filled by this class; getCount and getItem are
        // overridden to read suggestions instead.
        super(context, R.layout.autocomplete_address_bar);
        fetcher = new SearchSuggestionsFetcher();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return suggestions != null ? suggestions.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, but every filter writes the same suggestions field.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    try {
                        List<String> values = fetcher.fetchSuggestions(constraint.toString());
                        // Assign the data to the FilterResults
                        filterResults.values = values;
                        filterResults.count = values.size();
                    } catch (Throwable e) {
                        Log.w(TAG, "Error getting filter results", e);
                        AppSupport.logException(e);
                    }
                }
                return filterResults;
            }


            // Runs on the UI thread. A positive count refreshes the rows, while an empty or null
            // result tells the view the data is no longer valid.
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {

                if (results != null) {
                    suggestions = (ArrayList<String>) results.values;
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    @Override
    public String getItem(int position) {
        return suggestions != null ? suggestions.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given; otherwise it inflates a new row without a parent.
        View currentView = convertView;
        if (currentView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            currentView = inflater.inflate(R.layout.autocomplete_address_bar, null);
        }
        // Captured for the click listener below; a reused row gets a fresh listener holding its
        // new text.
        final String text = getItem(position);
        TextView textView = (TextView) currentView.findViewById(R.id.autocomplete_label);
        textView.setText(text);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both targets and tells them apart by view id: the label
                // selects the suggestion, the fill view fills the text, and any other id does
                // nothing.
                switch(v.getId()) {
                    case R.id.autocomplete_label:
                        listener.selectSuggestion(text);
                        break;
                    case R.id.autocomplete_fill_text:
                        listener.fillText(text);
                        break;
                }
            }
        };
        textView.setOnClickListener(l);
        View fillView = currentView.findViewById(R.id.autocomplete_fill_text);
        fillView.setOnClickListener(l);
        return currentView;
    }

}
