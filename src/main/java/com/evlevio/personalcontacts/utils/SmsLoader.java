package com.evlevio.personalcontacts.utils;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;

import java.util.ArrayList;

/**
 * Fills contact info and unread counts on SmsThreadDataBean objects from a queue. The worker
 * thread is static, so each constructor call replaces it and resets the loop flag.
 */
public class SmsLoader {
    private static boolean isLoop = true;
    private static Thread thread = null;
    private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();

    /**
     * Two tasks are equal when their beans share an address, so an address already waiting is not
     * queued again.
     */
    public class DownloadTask {
        private SmsThreadDataBean bean;

        public Handler handler;

        @Override
        public boolean equals(Object o) {
            return o == null ? true : this.bean.address.equals(((DownloadTask) o).bean.address);
        }
    };

    public SmsLoader() {
        isLoop = true;
        // The worker drains the queue, then waits on its own monitor, which loadImage and quit
        // notify.
        thread = new Thread() {
            @Override
            public void run() {
                while (isLoop) {
                    while (true) {
                        DownloadTask task;
                        synchronized (tasks) {
                            if (tasks.isEmpty()) break;
                            task = tasks.remove(0);
                        }
                        if (task != null) {
                            // The addresses "-1" and "-2" are sentinels. They send message 2 or 4
                            // to the task's handler and end the worker thread.
                            if ("-1".equals(task.bean.address)) {
                                task.handler.sendEmptyMessage(2);
                                return;
                            } else if ("-2".equals(task.bean.address)) {
                                task.handler.sendEmptyMessage(4);
                                return;
                            }
                            if (task.bean.loadimage == 0) {
                                String number = task.bean.address;
                                // A leading "+86" is dropped before the phone filter lookup; for
                                // example, "+86123" becomes "123".
                                if (task.bean.address.startsWith("+86"))
                                    number = number.substring(3);
                                Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + Uri.encode(number));
                                SmsUtil.getContactInfo(GlobalUtil.getContext(), task.bean, uri);
                            }
                            // Counts unread inbox messages from this address, and only when the
                            // bean's read flag is 0.
                            if (task.bean.read == 0) {
                                Uri uri = Uri.parse("content://sms/inbox");
                                Cursor cursor = GlobalUtil.getContext()
                                        .getContentResolver()
                                        .query(uri, new String[]{"count(*) as count"},
                                                "read=0 and address=?",
                                                new String[]{task.bean.address}, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                                    task.bean.unreadCount = count;
                                }
                                cursor.close();
                            }
                        }
                    }
                    // "this" is the thread object, the same monitor the notify calls lock.
                    synchronized (this) {
                        try {
                            // a task added since the queue was emptied has already notified
                            if (tasks.isEmpty())
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    public void loadImage(SmsThreadDataBean bean) {
        DownloadTask task = new DownloadTask();
        task.bean = bean;
        synchronized (tasks) {
        if (!this.tasks.contains(task)) {
            this.tasks.add(task);
            synchronized (thread) {
                thread.notify();
            }
        }
        }
    }

    public void loadImage(SmsThreadDataBean bean, Handler handler) {
        DownloadTask task = new DownloadTask();
        task.bean = bean;
        task.handler = handler;
        synchronized (tasks) {
        if (!this.tasks.contains(task)) {
            this.tasks.add(task);
            synchronized (thread) {
                thread.notify();
            }
        }
        }
    }

    /**
     * Clears the loop flag and wakes the worker. The worker stops once the queue it is draining is
     * empty.
     */
    public static void quit() {
        isLoop = false;
        synchronized (thread) {
            thread.notify();
        }
    }

    public interface Callback {
        public void imageLoaded(String url);
    }
}
