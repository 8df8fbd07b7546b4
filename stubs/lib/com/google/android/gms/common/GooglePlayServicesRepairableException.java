// Stand-in for play-services-basement's GooglePlayServicesRepairableException (never thrown here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
