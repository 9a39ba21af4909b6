// Working replacement for ProgressManager (me.jessyan.progressmanager): the state of a transfer.
package me.jessyan.progressmanager.body;

public class ProgressInfo {
    private final long id;
    private long currentBytes;
    private long contentLength;

    public ProgressInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getCurrentbytes() {
        return currentBytes;
    }

    public void setCurrentbytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /** Percent read, 0 while the length is unknown. */
    public int getPercent() {
        return contentLength <= 0 ? 0 : (int) (currentBytes * 100 / contentLength);
    }
}
