/*
 * Method-level annotation, kept at runtime, whose values configure the lock that LockAspect
 * applies around the annotated method.
 */
package com.ralvalor.lock.aop.annotation;

import com.ralvalor.lock.lockenum.LockMethod;
import com.ralvalor.lock.lockenum.LockType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * @class: Lock
 * @description: 配置分布式锁
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Lock {
    /** appId用于多应用使用同一个redis等情况，可通过appId对数据进行区分 */
    String appId() default "";

    /** 锁的类型 */
    LockType lockType() default LockType.REDIS_LOCK;

    /** 锁的最大等待时间，若是加锁不等待，则设置为0 */
    long maxWait() default 5*1000;

    // Passed as the first argument to both tryLock and lock; with the default unit this is 30
    // seconds.
    long expiredTime() default 30*1000;

    long timeInterval() default 200;

    /** 以参数的形式给出lockKey的实际值 */
    String lockKey() default "";

    /** 以参数的形式给出LockId的实际值 */
    String lockId() default "";

    LockMethod lockMethod() default LockMethod.TRY_LOCK;

    // Unit in which LockAspect passes expiredTime, maxWait and timeInterval, so the defaults read
    // as milliseconds.
    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;
}
