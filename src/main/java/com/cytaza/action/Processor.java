/*
 * One unit of work in a chain: it receives the context, its action and an incoming value.
 */
package com.cytaza.action;

import android.content.Context;

public interface Processor<T> {
    void process(Context context, Action action, T value);
}
