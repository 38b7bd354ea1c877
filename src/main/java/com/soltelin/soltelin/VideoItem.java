package com.soltelin.soltelin;

/**
 * Title and thumbnail URL for one clip, and its index in the category's Clips array; the clip's
 * video URL is not stored.
 */
public class VideoItem {
    private String videoName;
    private String thumbnailURL;
    private int clipIndex;

    public VideoItem(String videoName, String thumbnailURL, int clipIndex) {
        this.videoName = videoName;
        this.thumbnailURL = thumbnailURL;
        this.clipIndex = clipIndex;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public int getClipIndex() {
        return clipIndex;
    }
}
