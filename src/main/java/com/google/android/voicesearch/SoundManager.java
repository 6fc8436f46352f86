package com.google.android.voicesearch;

public class SoundManager {
}
