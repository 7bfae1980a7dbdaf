/*
 * Wraps an object in a JDK dynamic proxy so that calls to methods carrying the Lock annotation run
 * between acquiring and releasing a distributed lock built from that annotation. Calls to methods
 * without it go straight to the wrapped object. Only REDIS_LOCK is handled: any other lock type
 * makes the annotated call throw UnsupportLockTypeException before the target method runs.
 */
package com.ralvalor.lock.aop;

import com.ralvalor.lock.DistributeLock;
import com.ralvalor.lock.RedisDistributeLock;
import com.ralvalor.lock.aop.annotation.Lock;
import com.ralvalor.lock.exception.UnsupportLockTypeException;
import com.ralvalor.lock.lockenum.LockMethod;
import com.ralvalor.lock.lockenum.LockType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DistributeLockProxy implements InvocationHandler {
    private Object src;

    /**
     * 私有化构造方法
     */
    private DistributeLockProxy(Object src) {
        this.src = src;

    }

    /**
     * The proxy implements only the interfaces declared directly on src's class, so callers must
     * cast it to one of those; methods present only on the class cannot be reached through it.
     */
    public static Object factory(Object src) {
        return Proxy.newProxyInstance(DistributeLockProxy.class.getClassLoader(),
                src.getClass().getInterfaces(),
                new DistributeLockProxy(src));
    }

    /**
     * The Method passed in belongs to the proxied interface, so a Lock annotation is seen only
     * when it is declared on the interface method, not on the implementing class.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        // 判断函数method上是否有Lock注解

        if (method.isAnnotationPresent(Lock.class)) {
            // 获得方法上的Lock注解实例
            Lock lock = method.getAnnotation(Lock.class);

            // A fresh lock object, and so a fresh pooled connection, is used on every call. The
            // annotation's times reach it only as call arguments, in the annotation's timeUnit.
            DistributeLock distributeLock = createDistributeLockByAnnotation(lock);

            // Any lockMethod other than TRY_LOCK takes the lock path, which is given no maxWait
            // value.
            if(lock.lockMethod().equals(LockMethod.TRY_LOCK)) {
                distributeLock.tryLock(lock.expiredTime(), lock.maxWait(), lock.timeInterval(), lock.timeUnit());
            } else {
                distributeLock.lock(lock.expiredTime(), lock.timeInterval(), lock.timeUnit());
            }
            // 调用src原有方法，并返回invoke方法执行结果
            // The method's own exception is rethrown unwrapped; the lock is released either way.
            try {
                return method.invoke(src, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } finally {
                distributeLock.unLock();
            }
        } else {
            // Unwrapping InvocationTargetException lets callers see the target's own exception
            // type, not the reflection wrapper.
            try {
                return method.invoke(src, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }

    private DistributeLock createDistributeLockByAnnotation(Lock lock) {
        if (lock.lockType().equals(LockType.REDIS_LOCK)) {
            return new RedisDistributeLock(lock.lockKey());
        }
        throw new UnsupportLockTypeException("the lock type is not supported now! lockType is " + lock.lockType());
    }
}
