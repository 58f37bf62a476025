/*
 * Declares two no-argument callbacks, closeApplication and openStore, for implementers.
 */
package com.altefen.Interface;

public interface  EventListener {
    void closeApplication();
    void openStore();
}
