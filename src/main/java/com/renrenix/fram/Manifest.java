/*
 * Holds the name of a custom permission called JPUSH_MESSAGE, scoped to the app's package.
 */
package com.renrenix.fram;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.renrenix.fram.permission.JPUSH_MESSAGE";
  }
}
