package com.dalvodex.allfacts;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
