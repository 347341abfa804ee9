/*
 * Computes a T, reporting progress through the given listener.
 */
package com.evlevio.personalcontacts.utils;

public interface ProgressCallable<T> {
    T call(IProgressListener listener);
}
