// Working replacement for ProgressManager (me.jessyan.progressmanager), which no registry serves:
// the listener of one URL's transfer.
package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}
