package crazy.app.hotvideos;

/**
 * One list row. The URL that CustomAdapter downloads and plays is taken from musicAuthor.
 */
public class ItemObject {
    private int tab;
    private String musicName;
    private String musicAuthor;
    private  String videoImage;
    private  String duration;
    private  String views;

    /**
     * The screenShot argument is stored as tab. It ends up as the thumbnail tag res1 and the
     * "tabId" extra.
     */
    public ItemObject(int screenShot, String musicName, String musicAuthor, String videoImage, String duration, String views) {
        this.tab = screenShot;
        this.musicName = musicName;
        this.musicAuthor = musicAuthor;
        this.videoImage = videoImage;
        this.duration = duration;
        this.views = views;
    }

    public int getTab() {
        return tab;
    }
    public String getMusicName() {
        return musicName;
    }
    public String getMusicAuthor() {
        return musicAuthor;
    }
    public String getVideoImage() {
        return videoImage;
    }
    public String getDuration() {
        return duration;
    }
    public String getViews() {
        return views;
    }


}
