/*
 * Unchecked exception that adds no state of its own, so callers need not declare it and can catch
 * it by type alone.
 */
package com.ralvalor.lock.exception;

/**
 * 锁服务器异常
 */
public class LockServerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LockServerException() {
        super();
    }

    /**
     * Keeps the cause, so its stack trace prints after this one.
     */
    public LockServerException(String message, Throwable cause) {
        super(message, cause);
    }

    public LockServerException(String message) {
        super(message);
    }

}
