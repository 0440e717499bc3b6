package com.peldenia.ddtank.uc;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
