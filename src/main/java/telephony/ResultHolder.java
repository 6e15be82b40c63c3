/*
 * One-method type whose get() hands back a result as a String.
 */
package telephony;

/**
 * A value returned by a reflected telephony call.
 */
public interface ResultHolder {
    String get();
}
