/*
 * Runs one background worker thread that takes queued call-log beans in order and fills in their
 * contact details through CallLogUtil.getContactInfo. Callers enqueue beans with loadImage, which
 * skips a bean whose number is already waiting and wakes the worker. The worker drains the queue,
 * then waits on its own Thread object until it is notified again. A bean numbered "-999" makes the
 * worker send message 2 to that task's handler and stop. The thread reference and loop flag are
 * static, so each new loader replaces the thread that quit signals.
 */
package com.evlevio.personalcontacts.utils;

import android.os.Handler;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.CallLogDataBean;

import java.util.ArrayList;

/**
 * 通话记录联系人信息加载
 */
public class CallLogLoader {
	/**
	 * Shared by every loader; the worker checks it only after it has emptied the queue.
	 */
	private static boolean isLoop;
	private static Thread thread;
	/**
	 * Guarded by its own monitor; the worker removes from index 0, so tasks run in the order they
	 * were added.
	 */
	private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
	public interface Callback {
		/**
		 * 当图片加载完成是回调
		 * @param status 加载的状态
		 */
		void imageLoaded(String status);
	}
	
	public CallLogLoader() {
		isLoop = true;
		thread = new Thread(){
			@Override
			public void run() {
				while(isLoop){
					while(true){
						DownloadTask task;
						synchronized (tasks) {
							if (tasks.isEmpty()) break;
							task = tasks.remove(0);
						}
						if(task != null){
							//号码为-999代表加载完成，通知handler并结束线程
							if("-999".equals(task.bean.number)){
								task.handler.sendEmptyMessage(2);
								return;
							}else if (task.bean.contactId == 0){
									CallLogUtil.getContactInfo(GlobalUtil.getContext(), task.bean);
							}

						}
					}
					synchronized (this) {
						try {
							//线程等待; a task added since the queue was emptied has already notified
							if (tasks.isEmpty())
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		thread.start();
	}
	
	public void loadImage(CallLogDataBean bean) {
		DownloadTask task = new DownloadTask();
		task.bean = bean;
		synchronized (tasks) {
		if(!tasks.contains(task)){
			tasks.add(task);
			// The worker waits on this same Thread object, so this notify reaches it.
			synchronized (thread) {
				//唤醒线程处理新任务
				thread.notify();
			}
		}
		}
	}

	public void loadImage(CallLogDataBean bean,Handler handler) {
		DownloadTask task = new DownloadTask();
		task.bean = bean;
		task.handler = handler;
		synchronized (tasks) {
		if(!tasks.contains(task)){
			tasks.add(task);
			synchronized (thread) {
				//唤醒线程处理新任务
				thread.notify();
			}
		}
		}
	}
	
	public class DownloadTask{
		CallLogDataBean bean;
		public Handler handler;

		@Override
		public boolean equals(Object o) {
			// Two tasks match when their beans have the same number, so a second bean with that
			// number is dropped while the first is still queued.
			return (o==null?true:bean.number.equals(((DownloadTask)o).bean.number));
		}
	}
	
	/**
	 * 取消所有加载任务并结束加载线程
	 */
	public static void quit() {
		isLoop = false;
		synchronized (thread) {
			//唤醒正在睡眠的线程，使之结束
			thread.notify();
		}
	}
	
	
}
