/*
 * Unchecked exception type: a NullPointerException subtype whose only constructor takes no
 * message.
 */
package com.ixrolix.waiter.exceptions;

public class MyException extends NullPointerException{
    // Parameterless Constructor
    public MyException() {}
}
