package com.zaldedex.pepee;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
