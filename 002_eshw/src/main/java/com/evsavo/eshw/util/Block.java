/*
 * Callback taking any number of strings, used as the init callback for connect services.
 */
package com.evsavo.eshw.util;

public interface Block {
    public void block(String... values);
}
