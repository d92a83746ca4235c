/*
 * Declares this app's custom permission names as string constants, each made of the package name
 * plus a permission suffix.
 */
package com.bribelia.android.exceltutorial;

public final class Manifest { 
   public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.bribelia.android.exceltutorial.permission.C2D_MESSAGE";
    public static final java.lang.String RECEIVE_ADM_MESSAGE="com.bribelia.android.exceltutorial.permission.RECEIVE_ADM_MESSAGE";
}
}
