/*
 * Callback that receives an integer progress value.
 */
package com.evlevio.personalcontacts.utils;

public interface IProgressListener {
    void onProgressChanged(int progress);
}
