/*
 * Declares an operation that returns a value of type T and also takes one callback for a result
 * and one for an exception.
 */
package com.evlevio.personalcontacts.utils;

public interface AsyncCallable<T> {
	T call(Callback<T> onSuccess, Callback<Exception> onError);
}
