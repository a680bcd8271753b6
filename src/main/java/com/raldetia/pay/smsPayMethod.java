/*
 * Declares an empty class; it has no members.
 */
package com.raldetia.pay;

public class smsPayMethod {
}
