package com.syrotor.shared;

public final class R {
    private R() {
        // Private constructor to prevent instantiation
    }
}
