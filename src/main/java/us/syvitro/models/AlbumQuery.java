package us.syvitro.models;

/** Header item of the artist screen: the artist and how many songs the artist has. */
public class AlbumQuery {

    private final long artistId;
    private String artistName;
    private int trackCount;

    public AlbumQuery(long artistId) {
        this.artistId = artistId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }
}
