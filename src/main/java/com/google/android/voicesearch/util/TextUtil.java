package com.google.android.voicesearch.util;

public class TextUtil {
}
