package com.google.android.voicesearch;

public class StringUtils {
}
