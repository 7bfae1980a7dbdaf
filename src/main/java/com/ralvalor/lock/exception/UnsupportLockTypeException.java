/*
 * Unchecked exception marked only by its type, whose constructors forward straight to
 * RuntimeException.
 */
package com.ralvalor.lock.exception;

/**
 * 锁类型不支持异常
 */
public class UnsupportLockTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportLockTypeException() {
        super();
    }

    public UnsupportLockTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message-only form leaves the cause unset, so initCause may still be called once
     * afterwards.
     */
    public UnsupportLockTypeException(String message) {
        super(message);
    }

}
