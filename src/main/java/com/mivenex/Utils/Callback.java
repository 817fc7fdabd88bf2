/*
 * Holds Alert, a one-method callback that receives an int result.
 */
package com.mivenex.Utils;

public class Callback {
    public interface Alert {
        void execute(int ret);
    }
}
