/*
 * Checked exception adding nothing to Exception; unrelated to Apache's same-named class.
 */
package com.tormeNix.nextTrain.utils;

public class ClientProtocolException extends Exception {

}
