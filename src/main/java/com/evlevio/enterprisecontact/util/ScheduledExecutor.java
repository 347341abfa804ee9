package com.evlevio.enterprisecontact.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 使用ScheduledExecutorService执行定时任务
 * 
 */
public class ScheduledExecutor {
	
	/** 任务调度线程池 **/
	private static ScheduledExecutorService scheduExec = Executors.newScheduledThreadPool(1);

	
	/** 定时调度任务 **/
	private static ScheduledFuture taxkFuture = null;
	
	/** 任务执行的时间间隔 **/
	private static long delaySeconds = 0;

	
	public static ScheduledFuture getTaxkFuture() {
		return taxkFuture;
	}

	public static void setTaxkFuture(ScheduledFuture taxkFuture) {
		ScheduledExecutor.taxkFuture = taxkFuture;
	}
	
	/**
	 * 多次执行定时任务
	 * @param r
	 * @param initalDelaySeconds 首次执行前的延迟（秒）
	 * @param delaySecond 两次执行之间的间隔（秒）
	 */
	public static void executeTask(Runnable r, long initalDelaySeconds, long delaySecond) {
		// Only the latest future is kept: a second call cancels the earlier task before
		// replacing it. One thread runs all tasks, so they never overlap.
		if (taxkFuture != null && !taxkFuture.isCancelled()) {
			taxkFuture.cancel(false);
		}
		delaySeconds = delaySecond;
		taxkFuture = scheduExec.scheduleWithFixedDelay(r, initalDelaySeconds, delaySeconds, TimeUnit.SECONDS);
		scheduExec.isTerminated();
	}
	
	public static boolean isTaskRuned() {
		boolean isRuned = false;
		if (taxkFuture != null && !taxkFuture.isCancelled() && !taxkFuture.isDone()) {
			isRuned = true;
		}
		return isRuned;
	}
	
	public static long getDelaySeconds() {
		return delaySeconds;
	}
	public static void cancelTask() {
		if (!scheduExec.isTerminated() && taxkFuture != null && !taxkFuture.isCancelled()) {
			taxkFuture.cancel(true);
		}
	}
	
	/**
	 * The pool is never recreated, so any later executeTask throws RejectedExecutionException.
	 */
	public static void shutdownScheduledExecutor() {
		if (!scheduExec.isTerminated()) {
			scheduExec.shutdown();
		}
	}
	
	/**
	 * Zero when nothing was scheduled; negative when a run is overdue.
	 */
	public static long getNextExecuteRemainMillSeconds() {
		long nextExecutemills = 0;
		if (taxkFuture != null) {
			nextExecutemills = taxkFuture.getDelay(TimeUnit.MILLISECONDS);
		}
		return nextExecutemills;
	}
}
