package com.google.android.voicesearch;

public class Lists {
}
