/*
 * An empty class with no fields or methods.
 */
package com.raldetia.pay;

public class countDownTimer {
}
