/*
 * Holds this app's MIPUSH_RECEIVE permission name as a string constant.
 */
package com.mivenex.ismartcar;

public final class Manifest {
   public static final class permission {
      public static final String MIPUSH_RECEIVE = "com.mivenex.ismartcar.permission.MIPUSH_RECEIVE";
   }
}
