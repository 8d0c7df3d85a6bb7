package us.syvitro.marine.activities;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import us.syvitro.utils.Preferences;

/**
 * Receives queries from the search view
 * and launches the Activity that will handle the query
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final PlayQueueActivity activity;
    final MenuItem menuItem;

    SearchQueryListener(PlayQueueActivity playQueueActivity, MenuItem menuItem) {
        activity = playQueueActivity;
        this.menuItem = menuItem;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent;
        // The preference defaults to false, which selects SearchActivity.
        if (Preferences.getInstance(activity).getBoolean("use_old_search", false)) {
            intent = new Intent(activity, LegacySearchActivity.class);
        } else {
            intent = new Intent(activity, SearchActivity.class);
        }
        // With CLEAR_TOP, an existing search activity in the task is reused and anything above it
        // is cleared, instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("query", query);
        activity.startActivity(intent);
        MenuItemCompat.collapseActionView(menuItem);
        // Returning true marks the query as handled, so the SearchView performs no default action.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView; nothing filters while the user
        // types.
        return false;
    }
}
