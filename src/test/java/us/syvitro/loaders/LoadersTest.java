/*
 * Builds a small fake media store and checks the loaders and MusicQueries against it: scoped song
 * lists, top-level lists, mixed search results and playlist reordering. Delta is blacklisted
 * before every test, so each expected list leaves it out. The sort-order preferences written
 * mid-test change the order of the album and playlist lists checked after them.
 */
package us.syvitro.loaders;

import android.content.Context;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.models.MediaItem;
import us.syvitro.testing.MediaFixture;
import us.syvitro.utils.MusicQueries;
import us.syvitro.utils.Preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    private Context ctx;
    private long alpha, beta, gamma, delta, road;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        MediaFixture media = new MediaFixture();
        beta = media.song("Beta", "Blue", 10, "Xavier", 20, "/m/a/beta.mp3", 1000, 1, 100);
        alpha = media.song("Alpha", "Blue", 10, "Xavier", 20, "/m/b/alpha.mp3", 2000, 2, 300);
        gamma = media.song("Gamma", "Gamma Rays", 11, "Gammon", 21, "/m/a/x/gamma.mp3", 3000, 1, 200);
        delta = media.song("Delta", "Blue", 10, "Xavier", 20, "/m/a/delta.mp3", 4000, 3, 400);
        road = media.playlist("Road", gamma, delta, alpha);
        media.playlist("Favorites", beta);
        media.genre("Rock", beta, gamma, delta);
        media.genre("Ambient", alpha);
        // Delta sits in album 10, folder /m/a, playlist Road and genre Rock, so blacklisting it
        // tests exclusion in each of those scopes.
        Preferences.addToBlacklist(MusicQueries.getSong(ctx, delta), ctx, false);
    }

    @Test
    public void scopesGiveTheirSongsInTheStoredOrderWithoutBlacklisted() {
        // Album 10 and artist 20 each hold Beta, Alpha and the blacklisted Delta; the default
        // order puts Alpha first.
        assertTitles(album(null, 10L, null, null, null), "Alpha", "Beta");
        assertTitles(album(20L, null, null, null, null), "Alpha", "Beta");
        // The folder scope reaches into subfolders: Gamma lives in /m/a/x yet is listed, while
        // Alpha in /m/b is not.
        assertTitles(album(null, null, null, null, "/m/a"), "Beta", "Gamma");
        // Road was stored as Gamma, Delta, Alpha; without a sort preference that order is kept,
        // minus Delta.
        assertTitles(album(null, null, road, null, null), "Gamma", "Alpha");
        // Sorting by track first puts Beta (fixture value 1) before Alpha (2), and the playlist
        // title sort turns Road into Alpha, Gamma.
        Preferences.getInstance(ctx).putString("album_song_sort_order", "track, title_key");
        Preferences.getInstance(ctx).putString("playlist_song_sort_order", "title_key");
        assertTitles(album(null, 10L, null, null, null), "Beta", "Alpha");
        assertTitles(album(null, null, road, null, null), "Alpha", "Gamma");
        Preferences.getInstance(ctx).putString("album_song_sort_order", "title_key");

        assertTitles(new AllTracksLoader(ctx).loadInBackground(), "Alpha", "Beta", "Gamma");
        // The expected order follows the fixture's last argument downwards: Alpha 300, Gamma 200,
        // Beta 100.
        assertTitles(new RecentTracksLoader(ctx).loadInBackground(), "Alpha", "Gamma", "Beta");
        assertTitles(new FolderLoader(ctx, 0).loadInBackground(), "Beta", "Gamma", "Alpha");
        assertTitles(new PlaylistLoader(ctx, 0).loadInBackground(), "Beta", "Gamma", "Alpha");
        assertTitles(new GenreLoader(ctx).loadInBackground(), "Alpha", "Beta", "Gamma");
    }

    @Test
    public void searchGivesSongsThenAlbumsThenArtists() {
        // "Gam" matches one song title, one album name and one artist name; rows come in that
        // order and carry the matched item's own id, with album rows having no title and artist
        // rows no album.
        List<MediaItem> rows = new SearchLoader(ctx, "Gam").loadInBackground();
        assertEquals(3, rows.size());
        assertEquals("Gamma", rows.get(0).getTitle());
        assertEquals(gamma, rows.get(0).getId());
        assertNull(rows.get(1).getTitle());
        assertEquals("Gamma Rays", rows.get(1).getAlbum());
        assertEquals(11, rows.get(1).getId());
        assertNull(rows.get(2).getAlbum());
        assertEquals("Gammon", rows.get(2).getArtist());
        assertEquals(21, rows.get(2).getId());
    }

    @Test
    public void queriesAndPlaylistMove() {
        assertArrayEquals(new long[]{beta}, MusicQueries.favoriteSongs(ctx));
        assertArrayEquals(new long[]{beta, alpha}, MusicQueries.getSongListForAlbum(ctx, 10));
        // Unknown id 999 is dropped, and the rest keep the order of the given array.
        assertTitles(MusicQueries.getSongs(ctx, new long[]{gamma, 999, beta}), "Gamma", "Beta");
        // Moving position 0 to 2 turns Gamma, Delta, Alpha into Delta, Alpha, Gamma; playlistSongs
        // then drops blacklisted Delta.
        MediaStore.Audio.Playlists.Members.moveItem(ctx.getContentResolver(), road, 0, 2);
        assertArrayEquals(new long[]{alpha, gamma}, MusicQueries.playlistSongs(ctx, road));
    }

    private List<MediaItem> album(Long artistId, Long albumId, Long playlistId, Long genreId, String folder) {
        return new AlbumLoader(ctx, artistId, albumId, playlistId, genreId, -1L, folder).loadInBackground();
    }

    /**
     * Compares only getTitle of each returned item, in order, against the expected titles.
     */
    private static void assertTitles(List<MediaItem> songs, String... titles) {
        List<String> actual = new ArrayList<>();
        for (MediaItem song : songs) {
            actual.add(song.getTitle());
        }
        assertEquals(Arrays.asList(titles), actual);
    }
}
