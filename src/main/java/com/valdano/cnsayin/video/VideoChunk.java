package com.valdano.cnsayin.video;

/**
 * One recorded clip: its file path and its length in milliseconds.
 */
public class VideoChunk {
    private String path;
    /**
     * Zero until setLength is called; the constructor takes only the path.
     */
    private long length;

    public VideoChunk(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
