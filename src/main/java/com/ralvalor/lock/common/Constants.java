/*
 * Holds library-wide constants, currently only the default watchdog time read by RedisConnection.
 */
package com.ralvalor.lock.common;

public class Constants {


    /** 默认的看门狗耐心30秒 */
    public static final long DEFAUT_WATCH_DOG_TIME = 30000;

}
