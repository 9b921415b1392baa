// Stand-in for React Native 0.45 (com.facebook.react.bridge.ReadableMapKeySetIterator).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
