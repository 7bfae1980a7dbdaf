/*
 * Helpers for around-advice that read call data from an AspectJ join point: an argument by
 * position, the method name, and the reflected Method of the target's runtime class.
 */
package com.ralvalor.lock.aop;

import com.ralvalor.lock.logger.LoggerUtil;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

public abstract class BaseAspect {
    protected Object getParam(ProceedingJoinPoint pjp, int index){
        return pjp.getArgs()[index];
    }

    /**
     * Looks up a public method on the target's class by the signature's name and parameter types,
     * so annotations on that class's declaration are seen. If the lookup fails it logs and returns
     * null.
     */
    protected Method getMethod(ProceedingJoinPoint pjp) {
        Class<?>[] argTypes = ((MethodSignature) pjp.getSignature()).getParameterTypes();

        Method method = null;
        try {
            method = pjp.getTarget().getClass().getMethod(pjp.getSignature().getName(), argTypes);
        } catch (NoSuchMethodException e) {
            LoggerUtil.error("annotation no suchMethod", e);
        } catch (SecurityException e) {
            LoggerUtil.error("annotation SecurityException", e);
        }
        return method;
    }

    protected String getMethodName(ProceedingJoinPoint pjp){
        return pjp.getSignature().getName();
    }

}
