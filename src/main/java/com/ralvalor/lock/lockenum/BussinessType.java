/*
 * Two kinds of business lock: per-thread and per-task.
 */
package com.ralvalor.lock.lockenum;

/**
 * 业务锁类型：线程锁、任务锁
 */
public enum BussinessType {

    THREAD_LOCK ,

    TASK_LOCK;
}
