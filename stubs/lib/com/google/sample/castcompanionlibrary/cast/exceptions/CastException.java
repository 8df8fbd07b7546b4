// Stand-in for the Cast Companion Library's CastException.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class CastException extends Exception {
}
