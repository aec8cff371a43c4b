package com.vallanor.impay.ui.rennemex;

 public final class BuildConfig {
    public final static boolean DEBUG = true;
}
