package com.google.android.voicesearch;

public class LanguagePrefManagerImpl implements LanguagePrefManager {
}
