// Stand-in for the Adobe mobile SDK 1.x (not served): the callback that receives an answer.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {

    void call(T value);
}
