/*
 * Lists the .txt files found directly in a fixed log directory and opens the one the user taps in
 * LogTextViewer. onCreate reads the directory once and wraps the resulting array in FilesAdapter
 * for the list view. It shows a toast when nothing was found, and on a tap it passes the chosen
 * file's path under EXTRA_FILENAME_KEY.
 */
package com.google.android.voicesearch.performanceanalysis;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.voicesearch.R;

import java.io.File;
import java.io.FileFilter;

public class LogFilesViewer extends ListActivity {
  /**
   * A plain list row that shows one file name in large text.
   */
  private static class ResultView extends TextView {

    public ResultView(Context context, String text) {
      super(context);
      this.setText(text);
      this.setTextSize(24);
    }

  }

  private class FilesAdapter implements ListAdapter {
    /**
     * Null when the directory could not be listed. getCount and isEmpty treat that the same as an
     * empty array, so the list never asks getItem or getView for a row when the array is null.
     */
    public File[] mFiles;

    public FilesAdapter(File[] files) {
      mFiles = files;
    }

    @Override
    public boolean areAllItemsEnabled() {
      return true;
    }

    @Override
    public int getCount() {
      if (mFiles == null) {
        return 0;
      }
      return mFiles.length;
    }

    @Override
    public Object getItem(int position) {
      return mFiles[position];
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public int getItemViewType(int position) {

      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      // There is only one view type, so any recycled view was made by this method as a ResultView.
      // The cast holds, and only the text needs replacing.
      if (convertView != null) {
        view = convertView;
        ((ResultView) convertView).setText(mFiles[position].getName());
      } else {
        view = new ResultView(LogFilesViewer.this, mFiles[position].getName());
      }
      return view;
    }

    @Override
    public int getViewTypeCount() {
      return 1;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isEmpty() {
      if (mFiles == null || mFiles.length == 0) {
        return true;
      }
      return false;
    }

    @Override
    public boolean isEnabled(int pos) {
      return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

  }

  public static final String FILES_DIRECTORY = "/sdcard/Android/data/com.google.android.voicesearch/files/";

  public static final String EXTRA_FILENAME_KEY = "extra_filename_key";
  private FilesAdapter mAdapter;

  /**
   * The scan is not recursive, and only regular files whose names end in .txt are kept, in
   * whatever order File.listFiles returns them.
   */
  private File[] getFilesList() {
    File f = new File(FILES_DIRECTORY);
    // listFiles returns null instead of an empty array when the directory is missing or cannot be
    // read.
    return f.listFiles(new FileFilter() {

      @Override
      public boolean accept(File pathname) {
        if (pathname.isFile() && pathname.getName().endsWith(".txt")) {
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mAdapter = new FilesAdapter(getFilesList());
    setListAdapter(mAdapter);
    // isEmpty covers both the null array and the zero-length array.
    if (mAdapter.isEmpty()) {
      Toast.makeText(getApplicationContext(), getString(R.string.no_logs_found), Toast.LENGTH_LONG)
          .show();
    }
    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // File.toString gives the path as built from the directory and the name, and LogTextViewer
        // opens that path directly with a FileReader.
        startActivity(new Intent(LogFilesViewer.this, LogTextViewer.class).putExtra(
            EXTRA_FILENAME_KEY, mAdapter.getItem(position).toString()));
      }

    });
  }

}
