// Stand-in for the Adobe mobile SDK 1.x (not served): the checked exception of a failed extension set-up.
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
}
