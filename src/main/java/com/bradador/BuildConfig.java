package com.bradador;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
