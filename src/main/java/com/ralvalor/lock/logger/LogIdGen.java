/*
 * Keeps a per-thread log serial id. setLogIndex stores it, currentLogIndex reads it, and
 * destroyCurrentLogIndex clears it; an unset id reads back as -1.
 */
package com.ralvalor.lock.logger;

/**
 * LOG的流水id
 */
public class LogIdGen {

	private LogIdGen(){}

    private final static Long LOGID_DEFAULT = -1L;

    private static ThreadLocal<Long> logIndexLocal = new ThreadLocal<>();

    /**
     * Call this when a thread's work ends, since a pooled thread would otherwise keep its id for
     * later tasks.
     */
    public static void destroyCurrentLogIndex(){
        logIndexLocal.remove();
    }

    public static Long currentLogIndex(){
        if (logIndexLocal.get() == null) {
            return LOGID_DEFAULT;
        }
        return logIndexLocal.get();
    }

    public static void setLogIndex(Long logIndex){
        // For example, null or 0 store -1, while 5 stores 5.
        if(logIndex == null || logIndex < 1){
            logIndexLocal.set(LOGID_DEFAULT);
        }else {
            logIndexLocal.set(logIndex);
        }
    }

}
