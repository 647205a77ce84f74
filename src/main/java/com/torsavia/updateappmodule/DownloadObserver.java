/*
 * Computes a download's percentage whenever the downloads content changes and passes it to a
 * Handler. onChange queries the DownloadManager for the single ID given at construction and reads
 * the bytes downloaded so far and the total bytes. It floors their ratio times 100 and sends the
 * result as arg1 of a Message from a new thread. DownLoadManagerUtils supplies its mHandler, which
 * turns arg1 into an onRunning callback.
 */
package com.torsavia.updateappmodule;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DownloadObserver extends ContentObserver {
    /**
     * Fixed at construction, so a new download needs a new observer.
     */
    private long downid;    //下载ID

    private Handler handler;
    private Context context;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public DownloadObserver(Handler handler, Context context, long downid) {
        super(handler);
        this.handler = handler;
        this.downid = downid;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.w("onChangeID",String.valueOf(downid));
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downid);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                int bytes_downloaded = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytes_total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // A total of zero or below, as when the size is not yet known, gives 0; for
                // example, 512 of 2048 bytes gives 0.25 and then progress 25.
                float percent = bytes_total > 0 ? (float) bytes_downloaded / bytes_total : 0;
                final int progress = (int) Math.floor(percent * 100);
                Log.w(getClass().getSimpleName(),String.valueOf(bytes_downloaded));
                Log.w(getClass().getSimpleName(),String.valueOf(bytes_total));
                Log.w(getClass().getSimpleName(),String.valueOf(percent));
                Log.w(getClass().getSimpleName(),String.valueOf(progress));


                // Each matching row starts a thread that only posts the message; the handler
                // delivers it on its own looper thread, so onRunning runs there.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        Message message=new Message();
                        message .arg1=progress;
                        handler.sendMessage(message);

                    }
                }.start();

            }
            cursor.close();
        }
    }

}
