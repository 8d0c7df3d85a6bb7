package us.syvitro.marine.activities;

import android.os.Bundle;

import com.ankit.musicplayer.pro.R;

/** The search results under the classic title, chosen by the "use_old_search" preference. */
public class LegacySearchActivity extends SearchActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.legacy_search_title);
    }
}
