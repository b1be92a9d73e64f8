/*
 * Holds the package's custom permission name as a string constant.
 */
package com.bm.pleaseservice;

public final
class Manifest {
  public static final
  class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.bm.pleaseservice.permission.JPUSH_MESSAGE";
  }
}
