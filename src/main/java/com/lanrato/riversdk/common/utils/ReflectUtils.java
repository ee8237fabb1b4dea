package com.lanrato.riversdk.common.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectUtils {

    public static Method makeAccessible(Method method) {
        if (!Modifier.isPublic(method.getModifiers())
                || !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            method.setAccessible(true);
        }
        return method;
    }
}
