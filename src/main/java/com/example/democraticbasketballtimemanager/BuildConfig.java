package com.example.democraticbasketballtimemanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
