/*
 * Empty marker type for the click listener AdView keeps for size 5.
 */
package com.fenvezo.union;

public interface ClickListener {
}
