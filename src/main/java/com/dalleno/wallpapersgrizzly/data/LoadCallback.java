/*
 * Callback for asynchronous loads; onSuccess gets the result, and onFailure carries no details.
 */
package com.dalleno.wallpapersgrizzly.data;

public interface LoadCallback<T> {
    void onSuccess(T any);
    void onFailure();
}
