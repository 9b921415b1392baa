// Stand-in for React Native 0.45 (com.facebook.react.cxxbridge.JavaScriptExecutor): the JS engine
// a react context runs on. The stand-in runs no JS; an executor only records that it was closed.
package com.facebook.react.cxxbridge;

public abstract class JavaScriptExecutor {

    public interface Factory {
        JavaScriptExecutor create() throws Exception;
    }

    private volatile boolean closed;

    /** Releases the engine; the executor is not used afterwards. */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
