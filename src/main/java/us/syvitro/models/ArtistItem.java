package us.syvitro.models;

/** An album of an artist: the album id and the artist name (what the artist screen's album menu uses). */
public class ArtistItem {

    private final long id;
    private final String name;

    public ArtistItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
