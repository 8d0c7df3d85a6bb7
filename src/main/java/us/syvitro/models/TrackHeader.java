/*
 * Mutable holder for the header of a track list. Each field stays null or 0 until its setter runs,
 * and the song count is kept as text, so it is shown exactly as the caller formatted it.
 */
package us.syvitro.models;

/** Header item of a track list. Type: 2 album, 3 artist, 4 genre, 5 playlist, 6 folder. */
public class TrackHeader {

    private String title;
    private String subtitle;
    /**
     * Starts at 0, which is none of the listed kinds, until setType is called.
     */
    private int type;
    private String songCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSongCount() {
        return songCount;
    }

    public void setSongCount(String songCount) {
        this.songCount = songCount;
    }
}
