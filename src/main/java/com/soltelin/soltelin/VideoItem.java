package com.soltelin.soltelin;

/**
 * Title and thumbnail URL for one clip; the clip's video URL is not stored.
 */
public class VideoItem {
    private String videoName;
    private String thumbnailURL;

    public VideoItem(String videoName, String thumbnailURL) {
        this.videoName = videoName;
        this.thumbnailURL = thumbnailURL;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }
}
