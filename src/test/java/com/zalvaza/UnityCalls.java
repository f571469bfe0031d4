package com.zalvaza;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays a Unity script's proxy for a UnityProxyListener, as Unity hands one in: it records each
 * call, by name and arguments.
 */
public final class UnityCalls implements InvocationHandler {
    public final List<String> calls = new ArrayList<>();
    public final List<Object[]> arguments = new ArrayList<>();

    public <T> T proxy(Class<T> listenerType) {
        return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        calls.add(args == null ? method.getName() : method.getName() + Arrays.toString(args));
        arguments.add(args);
        return null;
    }

    /** The messages logged under a tag since the test began. */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
