/*
 * Lists saved bookmarks on a drawer screen with search, adding, editing, deleting and opening, and
 * puts adding and the row actions behind premium. loadBookmarks builds the adapter in onCreate.
 * From then on filterBookmarks refills it from the database using currentQuery, which the search
 * box, onResume, refreshUi and the row callbacks all share. Row actions flow from BookmarkAdapter
 * through BookmarkListCallbacks back here, and the same editor dialog serves both adding and
 * editing.
 */
package com.gardelia.video.castitall.bookmarks;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.NamedId;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;

import java.util.ArrayList;

import androidx.core.view.MenuItemCompat;
import unnamed.PremiumPrompt;

public class BookmarksActivity extends BaseDrawerActivity {

    /**
     * Created once by loadBookmarks. filterBookmarks later clears and refills this same instance,
     * so it is null until onCreate has run.
     */
    private BookmarkAdapter adapter;
    /**
     * null means no search is active. The value picks the empty view and is reapplied by onResume
     * and refreshUi, and by the rows' refreshes and edits.
     */
    String currentQuery = null;
    private ListView listView;

    @Override
    protected int getBannerContainer() {
        return R.id.drawer_layout;
    }

    @Override
    protected int isInterstitialReady() {
        return R.id.nav_drawer_items;
    }

    /**
     * Shown when a non-premium user taps add. After a grant the editor opens only if isPremium now
     * agrees, and however the prompt closes, refreshUi reloads the list with the current search.
     */
    private void askPremiumToAddBookmark() {
        String placementId = "bookmark_screen";
        PremiumPrompt.show(this, placementId,
                new PremiumPrompt.Listener() {
                    @Override
                    public void onPremiumGranted() {
                        if (isPremium()) {
                            openBookmarkEditor();
                        }
                    }
                },
                getString(R.string.bookmarks_requires_premium), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshUi();
                    }
                });
    }

    /**
     * Builds a fresh adapter for this query. Later refreshes and edits started from a row reload
     * with currentQuery, the search shown.
     */
    private void loadBookmarks(String query) {
        ArrayList<NamedId> bookmarks = CastDatabase
                .searchBookmarks(query);
        adapter = new BookmarkAdapter(this, bookmarks, new BookmarkListCallbacks(this));
        updateEmptyView(query);
        listView.setAdapter(adapter);
    }

    /**
     * setEmptyView only manages the view it is given, so the other empty view is hidden by hand;
     * otherwise a view set earlier would keep its last visibility. For example, null shows
     * bookmarks_empty when nothing is saved. Any non-null query uses bookmark_search_empty, even
     * an empty string from a cleared search box.
     */
    private void updateEmptyView(String query) {
        View query_empty = findViewById(R.id.bookmark_search_empty);
        View bookmark_empty = findViewById(R.id.bookmarks_empty);
        if (query == null) {
            query_empty.setVisibility(View.GONE);
            listView.setEmptyView(bookmark_empty);
        } else {
            bookmark_empty.setVisibility(View.GONE);
            listView.setEmptyView(query_empty);
        }

    }

    /**
     * Prefills from the launching intent's current_url and current_title extras; when they are
     * missing, both fields start empty.
     */
    public void openBookmarkEditor() {
        String value = null;
        String name = null;
        Intent intent = getIntent();
        if (intent != null) {
            value = intent.getStringExtra("current_url");
            name = intent.getStringExtra("current_title");
        }

        BookmarkEditorDialog.show(this, value, name, new BookmarkEditorDialog.SaveCallback() {
            @Override
            public void onSave(String name, String value) {
                // The list is reloaded with currentQuery rather than reset, so the search shown
                // stays in place.
                CastDatabase.insertBookmark(name, value);
                filterBookmarks(currentQuery);
            }
        });

    }

    /**
     * Refills the existing adapter instead of replacing it. The adapter must already exist, so
     * onCreate must have run.
     */
    public void filterBookmarks(String query) {
        // Stored first so every later refresh repeats this same search.
        currentQuery = query;
        adapter.clear();
        adapter.addAll(CastDatabase.searchBookmarks(query));
        updateEmptyView(query);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getBannerLayoutId() {
        return R.id.ad_layout;
    }

    @Override
    protected CheckableImageButton getMiniButton() {
        return null;
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bookmark_layout;
    }

    @Override
    protected MiniController getMiniController() {
        return (MiniController) findViewById(R.id.mini_controller);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AppSettings.getStartOnBookmarks()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // listView is found before loadBookmarks because both updateEmptyView and setAdapter use
        // it. Loading with null starts with no search.
        listView = (ListView) findViewById(R.id.bookmark_list);

        loadBookmarks(null);

        getSupportActionBar().setTitle(R.string.nav_title_bookmarks);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookmark_activity_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_item_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Without a SearchManager the view still filters through the listener below; only the
        // searchable configuration is skipped.
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Both submitting and every keystroke refilter, so results follow the typed text.
        // Returning true from submit tells SearchView the query was handled, so it does not launch
        // a search intent.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterBookmarks(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterBookmarks(s);
                return true;
            }
        });
        searchView.setIconifiedByDefault(true);

        View searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchEditFrame.getLayoutParams();
        // Shrinks the right margin of the expanded search box to 4 dp.
        params.rightMargin = UiUtils.dpToPx(4);

        MenuItem menuItem = menu.findItem(R.id.add_bookmark);
        Drawable drawable = menuItem.getIcon();
        // mutate gives this menu icon its own drawable state, so the white tint does not spread to
        // other uses of the same resource.
        drawable.mutate();
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID) {
            case R.id.add_bookmark: {
                // Premium users go straight to the editor; others see the premium prompt first.
                if (isPremium()) {
                    openBookmarkEditor();
                } else {
                    askPremiumToAddBookmark();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        markInterstitialShown().selectMenuItem(R.id.nav_bookmarks);
        // Reapplies the current search on each resume so changes made while the screen was hidden
        // show up. The adapter already exists because onCreate runs before onResume.
        filterBookmarks(currentQuery);
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        filterBookmarks(currentQuery);
    }

}
