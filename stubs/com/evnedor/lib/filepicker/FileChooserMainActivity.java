/*
 * Stand-in for the file-picker library's FileChooserMainActivity (the library cannot be had here):
 * a small working picker that lists a folder, enters sub-folders, shows only files with the
 * extensions in "in_file_filter_extension", and returns the picked paths in "in_selected_path"
 * with result code 98. With "in_select_single_file" a tap returns that file; otherwise taps mark
 * files and the Done button returns them.
 */
package com.evnedor.lib.filepicker;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserMainActivity extends Activity {
    private final List<File> shown = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private List<String> extensions;
    private boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] filter = getIntent().getStringArrayExtra("in_file_filter_extension");
        extensions = filter == null ? null : Arrays.asList(filter);
        single = getIntent().getBooleanExtra("in_select_single_file", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(shown.get(position)));
        if (!single) {
            Button done = new Button(this);
            done.setText(android.R.string.ok);
            done.setOnClickListener(v -> finishWith(selected));
            root.addView(done);
        }
        root.addView(list, new LinearLayout.LayoutParams(-1, -1));
        setContentView(root);
        File start = Environment.getExternalStorageDirectory();
        show(start != null ? start : getFilesDir());
    }

    private void show(File folder) {
        shown.clear();
        adapter.clear();
        if (folder.getParentFile() != null) {
            shown.add(folder.getParentFile());
            adapter.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName();
                String ext = name.substring(name.lastIndexOf('.') + 1);
                if (f.isDirectory() || extensions == null || extensions.contains(ext)) {
                    shown.add(f);
                    adapter.add(f.isDirectory() ? name + "/" : name);
                }
            }
        }
        setTitle(folder.getPath());
    }

    private void pick(File file) {
        if (file.isDirectory()) {
            show(file);
        } else if (single) {
            finishWith(new ArrayList<>(List.of(file.getPath())));
        } else if (!selected.remove(file.getPath())) {
            selected.add(file.getPath());
        }
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(98, new Intent().putStringArrayListExtra("in_selected_path", paths));
        finish();
    }
}
