package com.vallanor.impay.ui.bianfubao;

 public final class BuildConfig {
    public final static boolean DEBUG = true;
}
