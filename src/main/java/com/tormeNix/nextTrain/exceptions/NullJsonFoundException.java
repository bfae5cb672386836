/*
 * Checked exception type adding no fields or methods beyond those inherited from Exception.
 */
package com.tormeNix.nextTrain.exceptions;

public class NullJsonFoundException extends Exception {
	
}
