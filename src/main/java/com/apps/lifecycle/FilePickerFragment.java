/*
 * Lets the user browse directories below a starting folder and pick a file or a directory,
 * recording the choice in a KeyValueStore before the page pops itself off the back stack. The
 * factory sets the store, the start folder and a lowercased suffix. When view state is restored,
 * the fragment works out the root and the first directory to show, then builds the inner adapter,
 * which lists, sorts and draws the entries that acceptEntry lets through. Tapping a directory row
 * navigates into it. Tapping a file row toggles it in the store or, in multiSelect mode, records
 * it as the single pending pick under a preference key, which the action bar's confirm button
 * later reads. The private PickUserFile preferences keep the last parent directory across visits
 * and the pending pick, and onDestroy clears the pick.
 */
package com.apps.lifecycle;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranotix.android.gnss.R;
import com.dranotix.view.AppActionBar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 用于导入文件（选择文件）的页面
 *
 */
public class FilePickerFragment extends BaseFragment {
    /**
     * 空的文件路径名
     */
    public static final String NO_PATH = null;
    /**
     * 日志标签
     */
    public static final String TAG = "PickFileFragment";

    /**
     * Receives the outcome. Keys are file URI strings mapped to whether the entry is a regular
     * file, except that the Select button stores a plain directory path mapped to false. When
     * null, nothing is recorded.
     */
    public KeyValueStore selection;
    /**
     * Starting folder. Null or empty falls back to external storage when view state is restored.
     */
    public String currentPath;
    /**
     * Lowercased ending that file names must match, so the empty default accepts every file. The
     * value "dir" also adds a Select button that returns the directory being shown.
     */
    public String fileSuffix;

    /**
     * Built in onViewStateRestored only when the layout holds a ListView; onSureClick reads the
     * current directory from it.
     */
    public FileListAdapter listAdapter;
    public AppActionBar actionBar;
    /**
     * When true, a tapped file becomes the single pending pick kept in preferences instead of
     * being toggled in selection, and the left action bar button turns into a confirm button while
     * a pick is stored.
     */
    public boolean multiSelect;
    /**
     * Hidden entries are listed unless this is false.
     */
    public boolean showHidden;
    /**
     * Absolute paths left out of every listing; null excludes nothing.
     */
    public List<String> excludedPaths;

    /**
     * Defaults are single-select, hidden files shown, and an empty suffix so any file name
     * matches.
     */
    public FilePickerFragment() {
        super();

        listAdapter = null;
        excludedPaths = null;

        multiSelect = false;
        showHidden = true;
        fileSuffix = "";
    }

    /**
     * Wires the action bar and rebuilds the list each time view state is restored, which happens
     * after onCreateView has inflated the layout.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        View mainView = getView();
        assert mainView != null;
        actionBar = mainView.findViewById(R.id.pick_bar);
        // Only directory picking gets a Select button, because the Select button returns the
        // folder currently shown rather than a tapped file.
        if (fileSuffix.equals("dir"))
            actionBar.addRightButton(getString(R.string.Select), this::onSureClick);
        actionBar.setLeftButton(R.string.fragment_file_explorer_back, this::onCancelClick);

        View frameView = getView();
        if (frameView != null) {
            if (currentPath == null || "".equals(currentPath)) {
                currentPath = Environment.getExternalStorageDirectory().getPath();
            }
            File tempFile = new File(currentPath);

            // rootDir bounds navigation: canGoUp compares against it, so no ".." entry is offered
            // at rootDir itself.
            File rootDir = tempFile.exists() ? tempFile : Environment.getExternalStorageDirectory();

            SharedPreferences settings = getSharedPreferences();

            String lastPickedPath = settings.getString("user.pick.last.path", NO_PATH);
            // The remembered parent directory is reused only when it is rootDir or lies under
            // it, e.g. root /sdcard/Maps accepts /sdcard/Maps/a.
            if ((lastPickedPath == null) || !isUnderRoot(lastPickedPath, rootDir.getPath()))
                tempFile = rootDir;
            else
                tempFile = new File(lastPickedPath);
            // A remembered directory that has since been removed falls back to rootDir, so the
            // adapter constructor, which throws on a missing directory, is given one that exists.
            File currentDir = tempFile.exists() ? tempFile : rootDir;


            View vf = frameView.findViewById(R.id.file_explorer_path);
            if (vf instanceof TextView) {
                TextView pathView = (TextView) vf;
                pathView.setText(currentDir.getPath());
                pathView.setSingleLine();
                // Middle ellipsis keeps both the start and the end of a long path visible.
                pathView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }

            vf = frameView.findViewById(R.id.file_explorer_files);
            if (vf instanceof ListView) {
                ListView entriesView;
                entriesView = (ListView) vf;
                // The same path TextView is handed to the adapter so navigation keeps it updated,
                // and acceptEntry becomes the filter passed to File.list.
                listAdapter = new FileListAdapter(
                        (TextView) frameView.findViewById(R.id.file_explorer_path),
                        rootDir,
                        currentDir,
                        this::acceptEntry);
                entriesView.setAdapter(listAdapter);
            }
        }

        if (listAdapter != null) {
            // Redraws the rows so checkbox states match the current selection.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 确定导入
     *
     * @param view 按钮视图
     */
    private void onSureClick(View view) {
        // Records the directory being shown as a plain path mapped to false, then closes the
        // picker.
        String outerPath = listAdapter.getCurrentPath();
        if (selection != null) {
            selection.put(outerPath, false);
        }
        assert getFragmentManager() != null;
        getFragmentManager().popBackStack();
    }

    /**
     * A null suffix keeps the empty default, so every file is accepted. A null directory leaves
     * currentPath null, so external storage is used.
     */
    public static FilePickerFragment newInstance(
            KeyValueStore selection,
            File currentDir,
            String suffix
    ) {
        FilePickerFragment ret = new FilePickerFragment();
        ret.selection = selection;
        if (suffix != null)
            ret.fileSuffix = suffix.toLowerCase(Locale.ENGLISH);
        if (currentDir != null)
            ret.currentPath = currentDir.getPath();
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_explorer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Drops the pending multiSelect pick so a later picker starts without one; the last-directory
     * key is kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        clearPickedPath();
    }

    /**
     * Adds a separator before the prefix test so a sibling with a longer name is not accepted.
     * With root /data, /data/x passes but /database fails. A root that already ends in the
     * separator is used as it is.
     */
    private static boolean isUnderRoot(String path, String root) {
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        return path.equals(root) || path.startsWith(prefix);
    }

    private void clearPickedPath() {
        SharedPreferences store = getSharedPreferences();
        store.edit().remove("user.pick.one.path").apply();
    }

    /**
     * Saving the path that is already stored clears it instead, so tapping the pending file a
     * second time deselects it. Otherwise the new path replaces the old one, so at most one pick
     * is stored.
     */
    private void savePickedPath(String absPath) {
        SharedPreferences store = getSharedPreferences();
        String savedPath = store.getString("user.pick.one.path", null);
        if (absPath.equals(savedPath)) {
            store.edit().remove("user.pick.one.path").apply();
            return;
        }
        store.edit().remove("user.pick.one.path")
                .putString("user.pick.one.path", absPath)
                .apply();
    }

    /**
     * Looks the file up by its URI string, the same key form that toggleSelection writes. A null
     * file or a missing store counts as unselected.
     */
    private boolean isSelected(File file) {
        if (file == null)
            return false;
        String path = file.toURI().toString();
        return (selection != null) && (selection.contains(path));
    }

    /**
     * Returns whether anything changed, which openFile uses to decide on a redraw. Without
     * multiSelect and with no store, it returns false and nothing happens.
     */
    private boolean toggleSelection(File file) {
        if (file == null)
            return false;
        String path = file.toURI().toString();
        if (multiSelect) {
            savePickedPath(path);
        } else if (selection != null) {
            // Removes the URI if it is present; otherwise adds it mapped to whether it is a
            // regular file.
            if (selection.contains(path))
                selection.remove(path);
            else
                selection.put(path, file.isFile());
        } else
            return false;
        return true;
    }

    /**
     * Compares the file's URI string with the stored pending pick; no stored pick yields false.
     */
    private boolean isSavedPathFile(File f) {
        String path = f.toURI().toString();
        String savedPath = getSharedPreferences().getString("user.pick.one.path", null);
        return path.equals(savedPath);
    }

    private void onCancelClick(View view) {
        assert getFragmentManager() != null;
        getFragmentManager().popBackStack();
    }

    /**
     * Uses a one-element array as an out parameter so the caller can capture the value in a
     * lambda. Returns false when no pick is stored.
     */
    private boolean loadSavedPathValue(String[] value) {
        SharedPreferences settings = getSharedPreferences();
        value[0] = settings.getString("user.pick.one.path", null);
        return value[0] != null;
    }


    /**
     * Filter for the adapter's listing. Hidden entries (when showHidden is off) and excluded
     * absolute paths are dropped. Directories are always kept so navigation works. Files are kept
     * only when the lowercased name ends with fileSuffix, so suffix "gpx" keeps Track.GPX.
     */
    private boolean acceptEntry(File dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.isHidden() && !showHidden)
            return false;
        if (excludedPaths != null)
            if (excludedPaths.contains(file.getAbsolutePath()))
                return false;
        if (file.isDirectory())
            return true;
        else
            return fileName.toLowerCase(Locale.ENGLISH).endsWith(fileSuffix);
    }

    /**
     * All pick state lives in the private PickUserFile preferences of the context from
     * apiImplContext.
     */
    public SharedPreferences getSharedPreferences() {
        return apiImplContext().getContext().getSharedPreferences("PickUserFile", Context.MODE_PRIVATE);
    }

    /**
     * Per-row state, set as the tag on the row, checkbox and label. path is the file path the row
     * opens when tapped.
     */
    public static class ViewHolder {
        public String path;
        public LinearLayout row;
        public CheckBox checkBox;
        public ImageView icon;
        public TextView label;

        public ViewHolder() {
            path = null;
            row = null;
            checkBox = null;
            icon = null;
            label = null;
        }
    }


    /**
     * Lists the entries of currentDir through filter, with directories first and a leading ".."
     * whenever currentDir is not rootDir. Rows are built in code rather than inflated.
     */
    public class FileListAdapter extends BaseAdapter {

        public final TextView pathView;
        public final File rootDir;
        public final FilenameFilter filter;
        public String[] entries;
        public File currentDir;

        /**
         * Throws InvalidParameterException when currentDir does not exist, then loads the first
         * listing right away so getCount is valid before the adapter is attached.
         */
        public FileListAdapter(TextView pathView, File rootDir, File currentDir,
                        FilenameFilter filter) {
            if (!currentDir.exists())
                throw new InvalidParameterException();
            this.pathView = pathView;
            this.rootDir = rootDir;
            this.currentDir = currentDir;
            this.filter = filter;
            this.reloadEntries();
        }

        /**
         * Directories sort before files. Within each group, names are compared with
         * String.compareTo, which is case-sensitive, so "B" comes before "a".
         */
        private int compareEntries(String file1, String file2) {
            File f1 = new File(currentDir, file1);
            File f2 = new File(currentDir, file2);
            if (f1.isDirectory()) {
                if (f2.isDirectory()) {
                    return file1.compareTo(file2);
                } else {
                    return -1;
                }
            } else {
                if (f2.isDirectory()) {
                    return 1;
                } else {
                    return file1.compareTo(file2);
                }
            }
        }

        /**
         * A path that no longer exists is handled like a directory and navigated to. The ".." row
         * already holds the parent's canonical path from getItem.
         */
        private void onItemClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            File f = new File(holder.path);
            if (!f.exists() || f.isDirectory())
                navigateTo(f);
            else
                openFile(f);
        }

        /**
         * Confirms the stored multiSelect pick. value[0] is a file URI, so it is turned back into
         * a File to record whether it is a regular file, and then the picker closes.
         */
        private void onPickedSaved(String[] value, View v) {
            if (selection != null) {
                File f = new File(URI.create(value[0]));
                selection.put(value[0], f.isFile());
            }
            assert getFragmentManager() != null;
            getFragmentManager().popBackStack();
        }

        private void onBackClick(View v) {
            assert getFragmentManager() != null;
            getFragmentManager().popBackStack();
        }

        /**
         * In multiSelect mode, the left button confirms while a pick is stored and goes back
         * otherwise. The stored value is read once here, so the button has to be rebuilt after
         * every change, which openFile does.
         */
        private void updateActionBar() {
            if (actionBar != null) {
                if (multiSelect) {
                    String[] value = new String[1];
                    if (loadSavedPathValue(value)) {
                        actionBar.setLeftButton(
                                R.string.Sure,
                                (View v) -> {
                                    onPickedSaved(value, v);
                                });
                    } else {
                        actionBar.setLeftButton(
                                R.string.fragment_file_explorer_back,
                                (View v) -> {
                                    onBackClick(v);
                                });
                    }
                } else {
                    actionBar.setLeftButton(
                            R.string.fragment_file_explorer_back,
                            (View v) -> {
                                onBackButton(v);
                            });
                }
            }
        }

        private void onBackButton(View v) {
            assert getFragmentManager() != null;
            getFragmentManager().popBackStack();
        }

        private void reloadEntries() {
            // File.list returns null when the directory cannot be listed, for example when it is
            // missing, not a directory or unreadable. Then only ".." is offered if going up is
            // allowed; otherwise entries stays null and getCount reports 0.
            entries = currentDir.list(filter);
            if (entries == null) {
                if (canGoUp()) {
                    entries = new String[]{".."};
                }
                return;
            }
            // Sorting happens before ".." is added, so ".." stays at position 0.
            Arrays.sort(entries, (s, t1) -> compareEntries(s, t1));

            if (canGoUp()) {
                // Shifts every entry right by one, so [a, b] becomes ["..", a, b].
                String[] ents = new String[entries.length + 1];
                System.arraycopy(entries, 0, ents, 1, entries.length);
                ents[0] = "..";
                entries = ents;
            }
        }

        public String getCurrentPath() {
            return currentDir.getPath();
        }

        /**
         * Canonicalizes the directory so ".." segments are resolved and the File.equals test in
         * canGoUp can match rootDir. On IOException the given path is kept as it is.
         */
        public void navigateTo(File dir) {
            try {
                currentDir = dir.getCanonicalFile();
            } catch (IOException e) {
                currentDir = dir;
            }
            if (pathView != null) {
                pathView.setText(currentDir.getPath());
            }

            reloadEntries();
            notifyDataSetChanged();
        }

        public void openFile(File path) {
            // Remembers the file's parent, so the next picker opens there as long as it lies under
            // the root.
            getSharedPreferences().edit().remove("user.pick.last.path")
                    .putString("user.pick.last.path", path.getParent())
                    .apply();
            if (toggleSelection(path)) {
                notifyDataSetChanged();
                // Rebuilds the action bar after the pick changed, so the confirm button reads the
                // new stored value.
                apiImplContext().post(() -> updateActionBar());
            }
        }

        /**
         * True everywhere except exactly at rootDir, using File.equals on the two paths.
         */
        public boolean canGoUp() {
            return !currentDir.equals(rootDir);
        }

        @Override
        public int getCount() {
            return entries == null ? 0 : entries.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the canonical path string, so ".." comes back as the parent directory.
            // Returns null if canonicalization fails.
            try {
                return new File(currentDir, entries[position]).getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent
        ) {
            String filePath = (String) getItem(position);
            // When getItem returned null, uses the absolute path, which is not canonical.
            if (filePath == null)
                filePath = new File(currentDir, entries[position]).getAbsolutePath();
            File file = new File(filePath);

            Context context = parent.getContext();
            ViewHolder holder;
            View rowView;
            // New rows are assembled in code as a checkbox, an icon and a label in a horizontal
            // LinearLayout. The holder is set as the tag so recycled rows can be rebound.
            if (convertView == null) {
                holder = new ViewHolder();

                holder.row = new LinearLayout(context);
                holder.row.setOrientation(LinearLayout.HORIZONTAL);
                holder.row.setGravity(Gravity.CENTER_VERTICAL);

                holder.checkBox = new CheckBox(context);
                // Hides the platform check mark and draws a 60-pixel drawable at the left instead.
                holder.checkBox.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
                Drawable rightDrawable = getResources().getDrawable(R.drawable.checkbox_some);
                rightDrawable.setBounds(0, 0, 60, 60);
                holder.checkBox.setCompoundDrawables(rightDrawable, null, null, null);
                holder.row.addView(holder.checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The checkbox is not clickable, so taps reach the row's listener.
                holder.checkBox.setClickable(false);
                holder.checkBox.setTag(holder);

                holder.icon = new ImageView(context);
                holder.row.addView(holder.icon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                holder.label = new TextView(context);
                holder.label.setTag(holder);
                holder.row.addView(holder.label, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, 2));

                holder.row.setTag(holder);
                holder.row.setOnClickListener(this::onItemClick);
                rowView = holder.row;
            } else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            holder.path = filePath;
            // Sets the listener again on every bind because a reused row may have had it cleared
            // further down.
            holder.row.setOnClickListener(this::onItemClick);

            // Position 0 is the ".." row whenever canGoUp holds, because reloadEntries puts it
            // first.
            if ((position == 0) && canGoUp()) {
                holder.label.setText(R.string.fragment_file_explorer_updir);
            } else {
                holder.label.setText(file.getName());
            }

            // Only existing regular files show a checkbox. Directories, missing entries and the
            // ".." row hide it.
            if (file.exists() && !file.isDirectory()) {
                Drawable rightDrawable;
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(isSelected(file));
                // In multiSelect mode, a file already in selection keeps its check but its row
                // stops responding to taps. Any other file gets the single-pick drawable and is
                // checked when it matches the stored pending pick.
                if (multiSelect) {
                    if (!holder.checkBox.isChecked()) {
                        rightDrawable = getResources().getDrawable(R.drawable.checkbox_one);
                        rightDrawable.setBounds(0, 0, 60, 60);
                        holder.checkBox.setCompoundDrawables(rightDrawable, null, null, null);
                        holder.checkBox.setChecked(isSavedPathFile(file));
                    } else {
                        holder.row.setOnClickListener(null);
                    }
                }
                holder.icon.setImageResource(R.mipmap.pick_file);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.INVISIBLE);
                if ((position == 0) && canGoUp()) {
                    holder.icon.setImageResource(R.mipmap.pick_parent_file);
                } else {
                    holder.icon.setImageResource(R.mipmap.pick_dic);
                }
            }

            return rowView;
        }
    }
}
