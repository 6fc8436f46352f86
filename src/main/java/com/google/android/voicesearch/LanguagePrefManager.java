package com.google.android.voicesearch;

public interface LanguagePrefManager {
}
