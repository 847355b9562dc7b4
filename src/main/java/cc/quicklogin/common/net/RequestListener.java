/*
 * Callback pair that reports either a string result or a WebException.
 */
package cc.quicklogin.common.net;

import cc.quicklogin.common.exception.WebException;

public interface RequestListener {

    void onSuccess(String result);

    void onFailure(WebException e);
}
