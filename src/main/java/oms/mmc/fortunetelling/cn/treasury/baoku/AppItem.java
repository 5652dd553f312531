/*
 * Holds one listed app's metadata plus the state the list shows for it: a status code, an update
 * flag and a download percent.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

public class AppItem {
    private AppInfo info;
    /**
     * Other code sets 1 on download start or progress, 2 on stop, 3 when installed, 4 when queued,
     * and 0 otherwise.
     */
    private int status = 0;
    private boolean needUpdate;

    private int progress;
    
    public AppItem(AppInfo info) {
        this.info = info;
    }

    public AppInfo getInfo() {
        return info;
    }

    public void setStatus(int status) {
    	this.status = status;
    }
    
    public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

    public int getStatus() {
		return status;
	}

    public void setProgress(int progress) {
		this.progress = progress;
	}
    
    public boolean isNeedUpdate() {
		return needUpdate;
	}

    public int getProgress() {
		return progress;
	}
}
