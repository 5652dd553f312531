/*
 * Queues payment order tasks as Java-serialized files, one per task key, in an app-private
 * directory, and replays them later as HTTP requests. The constructor picks that directory and,
 * when external storage is mounted, moves files from an older "async" folder into it.
 * saveOrderTask writes a task once. resumeOrders, when the network is up, calls
 * submitPendingOrders. That method takes an exclusive lock on a ".lock" file in the directory,
 * sends each task's request, and deletes the files that fail to deserialize or that the server
 * confirms; the rest stay for the next pass.
 */
package oms.mmc.pay;

import android.content.Context;
import android.os.Environment;

import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileLock;

import oms.mmc.pay.util.AppHelper;
import oms.mmc.pay.util.PayLog;

public class OrderTaskQueue {
    private static final String TAG = OrderTaskQueue.class.getSimpleName();
    /**
     * Root folder under external storage, set in the static block before any instance exists.
     */
    private static final String GM_IMMORTAL_DIR;
    /**
     * Directory holding one serialized OrderTask per file, named by the task key, plus the ".lock"
     * file used by submitPendingOrders.
     */
    private File immortalDir;
    private Context context;

    public OrderTaskQueue(Context context) {
        this.context = context;
        File oldDir;
        File gmOldDir;
        // "mounted" is the value Environment reports for usable external storage; the move from
        // the old "async" folder is only tried in this case.
        if(Environment.getExternalStorageState().equals("mounted")) {
            oldDir = context.getDir("datas", 0);
            gmOldDir = new File(oldDir, "async");
            String newDirPath = GM_IMMORTAL_DIR + File.separator + "datas" + File.separator + "asynctasks";
            File newDir = new File(newDirPath);
            if(!newDir.exists()) {
                newDir.mkdirs();
            }

            this.immortalDir = newDir;
            // getDir returns the app-private "asynctasks" directory, creating it if absent, and
            // this is the directory every other method reads and writes.
            this.immortalDir = context.getDir("asynctasks", 0);
            // Move tasks left in the old directory into the current one
            if(gmOldDir.exists()) {
                File[] files = gmOldDir.listFiles();
                if(files != null && files.length > 0) {
                    int count = files.length;

                    // Each file keeps its name, so a task key still maps to the same file; if
                    // renameTo returns false that file stays in the old folder.
                    for(int index = 0; index < count; ++index) {
                        File oldFile = files[index];
                        File newFile = new File(this.immortalDir, oldFile.getName());
                        oldFile.renameTo(newFile);
                    }
                }
            }
        } else {
            this.immortalDir = context.getDir("asynctasks", 0);
            if(!this.immortalDir.exists()) {
                this.immortalDir.mkdirs();
            }
        }

    }

    /**
     * Returns null on any exception or when the stored object is not an OrderTask;
     * submitPendingOrders treats null as an unreadable file and deletes it.
     */
    public OrderTask readOrderTask(File file) {
        try {
            FileInputStream fileStream = new FileInputStream(file);
            ObjectInputStream istream = new ObjectInputStream(fileStream);
            Object obj = istream.readObject();
            istream.close();
            if(obj instanceof OrderTask) {
                return (OrderTask)obj;
            }
        } catch (Exception e) {
            PayLog.error(TAG, "读取GM序列化的订单对象失败", e);
        }

        return null;
    }

    /**
     * Offline this does nothing and every queued file stays on disk.
     */
    public void resumeOrders() {
        if(AppHelper.isNetworkAvailable(this.context)) {
            this.submitPendingOrders();
        }

    }

    /**
     * A file already named by this key counts as queued, so a second task with the same key is not
     * written; on IOException the stack trace is printed and the task is not persisted.
     */
    public void saveOrderTask(OrderTask task) {
        String filename = task.getKey();
        File file = new File(this.immortalDir, filename);
        if(!file.exists()) {
            try {
                FileOutputStream fileStream = new FileOutputStream(file);
                ObjectOutputStream ostream = new ObjectOutputStream(fileStream);
                ostream.writeObject(task);
                ostream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    void submitPendingOrders() {
        File[] files = this.immortalDir.listFiles();
        // listFiles returns null when the path is not a readable directory, which is handled the
        // same as an empty queue.
        if(files == null || files.length == 0) {
            PayLog.info(TAG, "没有需要通知服务器改变状态的GM订单!!!");
            return;
        }

        // The lock file sits in the same directory, so it shows up in the listing and is skipped
        // by name in the loop below.
        File lockFile = new File(this.immortalDir, ".lock");
        lockFile.deleteOnExit();
        FileLock lock = null;
        FileOutputStream localFileOutputStream = null;

        try {
            localFileOutputStream = new FileOutputStream(lockFile);
            // tryLock does not block; it returns null when another process already holds the lock
            // on this file.
            lock = localFileOutputStream.getChannel().tryLock();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without the lock this call only closes the stream and returns, leaving all files for a
        // later call.
        if(lock == null) {
            PayLog.info(TAG, "目录已经被其它应用加锁");
            if(localFileOutputStream != null) {
                try {
                    localFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Works on the listing taken before locking, so files added afterwards wait for the
            // next call; the exists() check skips files removed in the meantime.
            for(File f : files) {
                if(f != null && f.exists() && !".lock".equals(f.getName())) {
                    OrderTask task = this.readOrderTask(f);
                    if(task == null) {
                        PayLog.info(TAG, "读取GM支付过的订单文件出错:" + f.getName());
                        f.delete();
                    } else {
                        int method = 0;
                        // Only "post", in any case, selects method 1; any other value, including
                        // null, keeps 0.
                        if("post".equalsIgnoreCase(task.getMethod())) {
                            method = 1;
                        }

                        HttpRequest.Builder request = (new HttpRequest.Builder(task.getUrl())).setRetryPolicy(7000, 2, 1.0F).setMethod(method);
                        if(task.getParams() != null && task.getParams().size() > 0) {
                            for(String key : task.getParams().keySet()) {
                                request.addParam(key, task.getParams().get(key));
                            }
                        }

                        HttpRequest req = request.build();
                        // The task file is removed once the server confirms the order
                        if(OrderManager.parseResponse(HttpManager.getInstance(this.context).execute(req, (Object)null)).isSuccess()) {
                            f.delete();
                        }
                    }
                }
            }

            if(lock != null) {
                try {
                    // Releasing the lock lets another holder process the directory.
                    lock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static {
        GM_IMMORTAL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Immortal";
    }
}
