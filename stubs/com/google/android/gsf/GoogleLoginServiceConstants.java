package com.google.android.gsf;

public class GoogleLoginServiceConstants {
}
