package com.google.android.voicesearch;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides backward-compatible methods to the SharedPreferences class.
 */
public class SharedPreferencesCompat {
  /**
   * Looked up once when the class loads. It is null when Editor has no apply method.
   */
  private static final Method sApplyMethod = findApplyMethod();

  private static Method findApplyMethod() {
    try {
      Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
      return cls.getMethod("apply");
    } catch (NoSuchMethodException unused) {
      return null;
    }
  }

  /**
   * Atomically persists the new preference values set in {@code editor}. Uses
   * {@link SharedPreferences.Editor#apply()} when the platform has it, and
   * {@link SharedPreferences.Editor#commit()} otherwise.
   */
  public static void apply(SharedPreferences.Editor editor) {
    // If the reflective call fails, the code falls through to commit, so the values are still
    // saved.
    if (sApplyMethod != null) {
      try {
        sApplyMethod.invoke(editor);
        return;
      } catch (InvocationTargetException ite) {
      } catch (IllegalAccessException ie) {
      }
    }
    editor.commit();
  }
}
