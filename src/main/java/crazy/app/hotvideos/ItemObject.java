package crazy.app.hotvideos;

/**
 * One list row. The URL that CustomAdapter downloads and plays is taken from videoUrl.
 */
public class ItemObject {
    private int tab;
    private String videoName;
    private String videoUrl;
    private  String videoImage;
    private  String duration;
    private  String views;

    /**
     * The tab ends up as the thumbnail tag res1 and the "tabId" extra.
     */
    public ItemObject(int tab, String videoName, String videoUrl, String videoImage, String duration, String views) {
        this.tab = tab;
        this.videoName = videoName;
        this.videoUrl = videoUrl;
        this.videoImage = videoImage;
        this.duration = duration;
        this.views = views;
    }

    public int getTab() {
        return tab;
    }
    public String getVideoName() {
        return videoName;
    }
    public String getVideoUrl() {
        return videoUrl;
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
