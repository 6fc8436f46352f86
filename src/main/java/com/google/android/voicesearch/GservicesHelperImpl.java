package com.google.android.voicesearch;

public class GservicesHelperImpl implements GservicesHelper {
}
