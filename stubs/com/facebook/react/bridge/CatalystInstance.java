// Stand-in for React Native 0.45 (com.facebook.react.bridge.CatalystInstance): the bridge of one
// react context. No JS runs here. Native modules are kept by name, and callNativeMethod invokes
// their @ReactMethod methods the way a JS call would. Calls to JS modules are recorded in order
// (getJSCalls) instead of being sent to a JS engine.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance {

    /** One call a native side made on a JS module. */
    public static class JSCall {
        private final String moduleName;
        private final String methodName;
        private final Object[] arguments;

        JSCall(String moduleName, String methodName, Object[] arguments) {
            this.moduleName = moduleName;
            this.methodName = methodName;
            this.arguments = arguments == null ? new Object[0] : arguments.clone();
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getMethodName() {
            return methodName;
        }

        public Object[] getArguments() {
            return arguments.clone();
        }

        @Override
        public String toString() {
            return moduleName + "." + methodName + Arrays.toString(arguments);
        }
    }

    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private final List<JSCall> jsCalls = new ArrayList<>();
    private final String sourceUrl;
    private volatile boolean destroyed;

    /** sourceUrl names the bundle this instance was built for (may be null). */
    public CatalystInstance(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceURL() {
        return sourceUrl;
    }

    /** Registers a module under its getName(); a second module of that name must be allowed to override. */
    public synchronized void addNativeModule(NativeModule module) {
        String name = module.getName();
        if (nativeModules.containsKey(name) && !module.canOverrideExistingModule()) {
            throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                    + " tried to override " + nativeModules.get(name).getClass().getSimpleName()
                    + " for module name " + name);
        }
        nativeModules.put(name, module);
    }

    public void initialize() {
        for (NativeModule module : getNativeModules()) {
            module.initialize();
        }
    }

    public synchronized Collection<NativeModule> getNativeModules() {
        return new ArrayList<>(nativeModules.values());
    }

    public synchronized NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    public synchronized <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public <T extends NativeModule> boolean hasNativeModule(Class<T> moduleClass) {
        return getNativeModule(moduleClass) != null;
    }

    /**
     * Calls module.method as JS would: the method must be public and annotated @ReactMethod.
     * Numbers are narrowed to the parameter type; maps, arrays and Callbacks are passed as given; a
     * PromiseImpl gives each call its own promise over the same two callbacks, as the bridge makes
     * one per JS call. Exceptions thrown by the method are rethrown.
     */
    public Object callNativeMethod(String moduleName, String methodName, Object... args) {
        if (destroyed) {
            throw new IllegalStateException("CatalystInstance has been destroyed");
        }
        NativeModule module = getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module named " + moduleName);
        }
        Method target = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)
                    && !Modifier.isStatic(m.getModifiers())) {
                target = m;
                break;
            }
        }
        if (target == null) {
            throw new IllegalArgumentException("No @ReactMethod " + methodName + " in " + moduleName);
        }
        Class<?>[] types = target.getParameterTypes();
        Object[] actual = args == null ? new Object[0] : args;
        if (types.length != actual.length) {
            throw new NativeArgumentsParseException(moduleName + "." + methodName + " got "
                    + actual.length + " arguments, expected " + types.length);
        }
        Object[] converted = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            converted[i] = convert(moduleName + "." + methodName, i, types[i], actual[i]);
        }
        try {
            return target.invoke(module, converted);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private static Object convert(String where, int index, Class<?> type, Object value) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new NativeArgumentsParseException(where + ": argument " + index + " is null");
            }
            return null;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            }
            if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
            if (type == long.class || type == Long.class) {
                return n.longValue();
            }
        }
        if (value instanceof Boolean && type == boolean.class) {
            return value;
        }
        if (value instanceof PromiseImpl && type == Promise.class) {
            return ((PromiseImpl) value).forCall();
        }
        if (!type.isInstance(value)) {
            throw new NativeArgumentsParseException(where + ": argument " + index + " ("
                    + value.getClass().getSimpleName() + ") does not fit " + type.getSimpleName());
        }
        return value;
    }

    /** A JS module proxy; each call on it is recorded as a JSCall. */
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> moduleInterface) {
        Object module = jsModules.get(moduleInterface);
        if (module == null) {
            final String moduleName = moduleInterface.getSimpleName();
            module = Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                    new Class<?>[]{moduleInterface}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                if ("equals".equals(method.getName())) {
                                    return proxy == args[0];
                                }
                                if ("hashCode".equals(method.getName())) {
                                    return System.identityHashCode(proxy);
                                }
                                return moduleName + " proxy";
                            }
                            callFunction(moduleName, method.getName(), args);
                            return null;
                        }
                    });
            jsModules.put(moduleInterface, module);
        }
        return moduleInterface.cast(module);
    }

    /** Records a call to a JS module function. Calls after destroy() are dropped. */
    public void callFunction(String module, String method, Object[] arguments) {
        if (destroyed) {
            return;
        }
        synchronized (jsCalls) {
            jsCalls.add(new JSCall(module, method, arguments));
        }
    }

    /** All JS module calls made so far, oldest first. */
    public List<JSCall> getJSCalls() {
        synchronized (jsCalls) {
            return Collections.unmodifiableList(new ArrayList<>(jsCalls));
        }
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (NativeModule module : getNativeModules()) {
            module.onCatalystInstanceDestroy();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
