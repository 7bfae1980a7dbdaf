/*
 * Unchecked exception that is told apart only by its type and hands its message and cause
 * unchanged to RuntimeException.
 */
package com.ralvalor.lock.exception;

/**
 * 锁参数异常
 */
public class LockParamException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The no-argument form leaves both the message and the cause null.
     */
    public LockParamException() {
        super();
    }

    public LockParamException(String message, Throwable cause) {
        super(message, cause);
    }

    public LockParamException(String message) {
        super(message);
    }

}
