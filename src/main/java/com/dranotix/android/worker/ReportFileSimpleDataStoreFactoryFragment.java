/*
 * A fragment that browses directories under a root folder and lets the user mark image and video
 * files in a shared data-store registry. updateView picks a start directory from the saved last
 * path, or else the root, and installs a FileListAdapter on the list. The adapter lists filtered
 * entries, directories first, with an optional ".." row. Tapping a directory navigates into it.
 * Tapping a file saves its parent folder as the last path and toggles the file's URI in
 * mDataStoreSet through toggleFileSelection. onActivityCreated must fetch mDataStoreSet before
 * rows are bound or files toggled, since both read it.
 */
package com.dranotix.android.worker;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ResourceBinder;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.ResourceSet;
import com.dranotix.view.AppActionBar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Fragment to browse the file system and toggle video and image files
 * in the work daily data store set.
 */
public class ReportFileSimpleDataStoreFactoryFragment
        extends BaseFragment {
    public static final String TAG = "FileDataStoreFactoryFragment";
    public static final String SHARED_PREFERENCES_NAME = "ActivityUserVectorFile";
    public static final String KEY_LAST_PATH = "user.vector.file.last.path";
    /**
     * Default for the last-path lookup; a null result makes updateView start at the root.
     */
    public static final String VAL_LAST_PATH = null;

    public static final String ARG_ROOT_PATH = "RootPath";
    public static final String ARG_EXT = "EXT";
    /**
     * Per-row view cache, set as the tag of the row, checkbox and label so a recycled row finds
     * its widgets again; path is rewritten on every bind and read by onItemClick.
     */
    public static class ItemHolder {
        public String path = null;
        public LinearLayout row = null;
        public CheckBox checkBox = null;
        public ImageView icon = null;
        public TextView label = null;
    }

    /**
     * Root set from the arguments; updateView replaces null or empty with the external storage
     * directory.
     */
    public String mRootPath;
    // Directory browse adapter is referenced so that the view can be updated
    // when a new file is attached.
    public FileListAdapter mDirectoryAdapter = null;
    /**
     * Lowercased in onCreate from ARG_EXT when given non-empty; the adapter's filter matches its
     * own fixed list of extensions.
     */
    public String mExt = ".mp4";
    public ResourceRegistry mDataStoreSet;


    /**
     * A file counts as selected when its URL string form is a key in mDataStoreSet; a null file or
     * a failed conversion yields false, and the error is logged only in debug mode.
     */
    private boolean isFileSelected(File file) {
        if (file == null)
            return false;
        final ApiImplContext apiImplContext = apiImplContext();
        try {
            final String uri = file.toURI().toURL().toString();
            return this.mDataStoreSet.contains(uri);
        } catch (Exception e) {
            if (apiImplContext.isDebugEnabled()) {
                apiImplContext.logError(TAG, e);
            }
            return false;
        }
    }

    /**
     * Uses the same URL string key as isFileSelected. If the registry holds an entry for it, that
     * entry is passed to register; otherwise the "ReportFile" binder's unbind is called with the
     * URI and the registry. Returns false only when an exception is thrown, which lets attachFile
     * show a toast.
     */
    private boolean toggleFileSelection(File file) {
        final ApiImplContext apiImplContext = apiImplContext();
        ResourceBinder binder = apiImplContext.getApiByName("ReportFile", ResourceBinder.class);
        try {
            final String uri = file.toURI().toURL().toString();
            ResourceSet dataStore = this.mDataStoreSet.get(uri);
            if (dataStore != null) {
                this.mDataStoreSet.register(dataStore);
            } else {
                binder.unbind(uri, this.mDataStoreSet);
            }
            return true;
        } catch (Exception e) {
            if (apiImplContext.isDebugEnabled()) {
                apiImplContext.logError(TAG, e);
            }
            return false;
        }
    }

    public static boolean isFileSelectedFor(
            ReportFileSimpleDataStoreFactoryFragment instance, File file) {
        return instance.isFileSelected(file);
    }

    public static boolean toggleFileSelectionFor(
            ReportFileSimpleDataStoreFactoryFragment instance, File file) {
        return instance.toggleFileSelection(file);
    }

    /**
     * Inner adapter, so it can reach the fragment's selection helpers and preferences; currentDir
     * changes on navigation while rootDir stays fixed as the upper limit.
     */
    public class FileListAdapter
            extends BaseAdapter {
        public File currentDir;
        public final File rootDir;
        public final FilenameFilter filter;
        public final TextView pathView;
        public String[] entries;

        public FileListAdapter(TextView pathView,
                        File rootDir, File startDir, FilenameFilter filter) {
            // Only startDir is checked; rootDir is used as given for the canGoUp comparison.
            if (!startDir.exists()) {
                throw new InvalidParameterException();
            }

            this.pathView = pathView;
            this.rootDir = rootDir;
            this.currentDir = startDir;
            this.filter = filter;
            loadEntries();
        }

        /**
         * Directories sort before files, and names within each group use case-sensitive String
         * order; e.g. directory "b" against file "a.mp4" gives -1, so "b" is listed first.
         */
        private int compareNames(String s1, String s2) {
            File f1 = new File(this.currentDir, s1);
            File f2 = new File(this.currentDir, s2);
            if (f1.isDirectory()) {
                if (f2.isDirectory()) {
                    return s1.compareTo(s2);
                }
                return -1;
            } else if (f2.isDirectory()) {
                return 1;
            }
            return s1.compareTo(s2);
        }

        private void loadEntries() {
            // list returns null when currentDir is not a readable directory; then only ".." is
            // offered if leaving is allowed, or entries stays null and getCount reports 0.
            this.entries = this.currentDir.list(this.filter);
            if (this.entries == null) {
                if (canGoUp()) {
                    this.entries = new String[]{".."};
                }
                return;
            }
            // Sorting happens before ".." is prepended, so ".." always stays first; e.g.
            // ["x.jpg","Movies"] becomes ["..","Movies","x.jpg"] below the root.
            Arrays.sort(entries, this::compareNames);
            if (canGoUp()) {
                String[] tmp = new String[this.entries.length + 1];
                System.arraycopy(entries, 0, tmp, 1, this.entries.length);
                tmp[0] = "..";
                this.entries = tmp;
            }
        }

        /**
         * Switches the selected directory to the supplied directory.
         *
         * @param dir the directory to enter.
         */
        public void navigateTo(File dir) {
            try {
                // Canonicalizing turns a ".." path into the real parent, so canGoUp and the path
                // label see the resolved directory; on failure the raw path is kept.
                this.currentDir = dir.getCanonicalFile();
            } catch (IOException e) {
                this.currentDir = dir;
            }
            if (this.pathView != null) {
                this.pathView.setText(this.currentDir.getPath());
            }
            loadEntries();
            this.notifyDataSetChanged();
        }

        public boolean canGoUp() {
            // Both sides are canonicalized so "/a/b/.." and "/a" compare equal; at the root, no
            // ".." row is added.
            return !canonical(this.currentDir).equals(canonical(this.rootDir));
        }

        private File canonical(File f) {
            try {
                return f.getCanonicalFile();
            } catch (IOException e) {
                return f;
            }
        }

        /**
         * Remembers the directory of the supplied file and toggles the file
         * in the data store set.
         *
         * @param file the file that needs to be toggled.
         */
        public void attachFile(File file) {
            // The saved parent directory becomes the start directory the next time updateView
            // runs, if it still lies under the root.
            getSharedPreferences()
                    .edit()
                    .remove(KEY_LAST_PATH)
                    .putString(KEY_LAST_PATH, file.getParent())
                    .apply();
            // Redrawing the whole list refreshes the checkbox of the tapped row from the registry.
            if (toggleFileSelectionFor(ReportFileSimpleDataStoreFactoryFragment.this, file)) {
                mDirectoryAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(),
                        R.string.attachment_add_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public int getCount() {
            return this.entries == null ? 0 : this.entries.length;
        }

        @Override
        public Object getItem(int position) {
            try {
                // The canonical path resolves ".." to the parent directory; null on I/O failure,
                // which getView handles.
                return new File(this.currentDir, this.entries[position]).getCanonicalPath();
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only an existing regular file is toggled; directories, and paths that no longer exist,
         * are passed to navigateTo, where a missing path lists nothing but "..".
         */
        private void onItemClick(View v) {
            ItemHolder itemHolder = (ItemHolder) v.getTag();
            File file = new File(itemHolder.path);
            if (file.exists() && !file.isDirectory()) {
                this.attachFile(file);
            } else {
                this.navigateTo(file);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list may hold stale names, so each bind re-reads the path from disk.
            String path = (String) getItem(position);
            // A path that cannot be resolved falls back to the listed name, and a file that
            // vanished after listing still gets a row.
            if (path == null) {
                path = new File(this.currentDir, this.entries[position]).getPath();
            }
            File f = new File(path);
            View retval;
            ItemHolder itemHolder;
            Context context = parent.getContext();
            // New rows are built in code and tagged with their holder; recycled rows reuse it, so
            // widgets are created once per row view.
            if (convertView == null) {
                itemHolder = new ItemHolder();
                {
                    itemHolder.row = new LinearLayout(context);
                    itemHolder.row.setOrientation(LinearLayout.HORIZONTAL);
                    {
                        itemHolder.checkBox = new CheckBox(context);
                        // -2 is WRAP_CONTENT for width and height.
                        itemHolder.row.addView(itemHolder.checkBox, -2, -2);
                        // The checkbox only shows state; clicks go to the row listener instead.
                        itemHolder.checkBox.setClickable(false);
                        itemHolder.checkBox.setTag(itemHolder);
                        itemHolder.icon = new ImageView(context);
                        itemHolder.row.addView(itemHolder.icon, -2, -2);
                        itemHolder.label = new TextView(context);
                        itemHolder.label.setTag(itemHolder);
                        itemHolder.row.addView(itemHolder.label, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, 2));
                    }
                    retval = itemHolder.row;
                    retval.setTag(itemHolder);
                    retval.setOnClickListener(this::onItemClick);
                }
            } else {
                retval = convertView;
                itemHolder = (ItemHolder) retval.getTag();
            }
            itemHolder.path = path;
            // Row 0 is the ".." entry only when canGoUp holds, since loadEntries prepends it just
            // in that case.
            if (position == 0 && canGoUp()) {
                itemHolder.label.setText(R.string.fragment_file_explorer_updir);
            } else {
                itemHolder.label.setText(f.getName());
            }
            // Directories and vanished files hide the checkbox with INVISIBLE, not GONE, so the
            // icon and label stay aligned with file rows; it is unchecked so a recycled row does
            // not keep an old state.
            if (!f.exists() || f.isDirectory()) {
                itemHolder.checkBox.setChecked(false);
                itemHolder.checkBox.setVisibility(View.INVISIBLE);
                itemHolder.icon.setImageResource(R.drawable.file_explorer_directory);
            } else {
                itemHolder.checkBox.setVisibility(View.VISIBLE);
                itemHolder.checkBox.setChecked(
                        isFileSelectedFor(ReportFileSimpleDataStoreFactoryFragment.this, f)
                );
                itemHolder.icon.setImageResource(R.drawable.file_explorer_point);
            }
            return retval;
        }
    }

    /**
     * Passes only the root; the extension argument is left unset.
     */
    public static ReportFileSimpleDataStoreFactoryFragment newInstance(File dir) {
        ReportFileSimpleDataStoreFactoryFragment retval = new ReportFileSimpleDataStoreFactoryFragment();
        Bundle args = new Bundle();
        ReportFileSimpleDataStoreFactoryFragment.arguments(args, dir, null);
        retval.setArguments(args);
        return retval;
    }

    /**
     * Null values are skipped, so onCreate falls back to its defaults for the missing keys.
     */
    public static void arguments(Bundle args, File dirPath, String additionalFilter) {
        if (dirPath != null) {
            args.putString(ARG_ROOT_PATH, dirPath.getPath());
        }
        if (additionalFilter != null) {
            args.putString(ARG_EXT, additionalFilter);
        }
    }


    /**
     * Private preferences store that holds the last browsed directory under KEY_LAST_PATH.
     */
    public SharedPreferences getSharedPreferences() {
        return apiImplContext().getContext().getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched here because the registry comes from the API context, which is read through the
        // activity lifecycle.
        this.mDataStoreSet = apiImplContext().getApiByName(
                "WorkDailyDataStoreSetImpl",
                ResourceRegistry.class
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Get additional filter from arguments
            if (args.containsKey(ARG_EXT)) {
                String ext = args.getString(ARG_EXT);
                // An empty or missing extension keeps the ".mp4" default.
                if (ext != null && !ext.isEmpty()) {
                    this.mExt = ext.toLowerCase(Locale.ENGLISH);
                }
            }

            if (args.containsKey(ARG_ROOT_PATH)) {
                this.mRootPath = args.getString(ARG_ROOT_PATH);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_select, container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // getView is set by this point, since onCreateView always returns an inflated layout.
        final View view = getView();
        assert view != null;

        final AppActionBar actionBar = view.findViewById(R.id.action_bar);
        // Clears any action and sets only the back label before the list is built.
        actionBar.setAction(null, null);
        actionBar.setBackAction(
                R.string.fragment_file_explorer_back,
                null
        );
        this.updateView();
    }

    public void updateView() {
        View view = getView();
        if (view == null)
            return;
        if (this.mRootPath == null || "".equals(mRootPath)) {
            this.mRootPath = Environment.getExternalStorageDirectory().getPath();
        }

        File rootDir = new File(this.mRootPath);
        if (!rootDir.exists()) {
            rootDir = Environment.getExternalStorageDirectory();
        }

        String lastPath = this.getSharedPreferences().getString(KEY_LAST_PATH, VAL_LAST_PATH);
        // A remembered directory is used only if it is the root or lies under it. Otherwise
        // browsing starts at the root.
        String rootPrefix = rootDir.getPath().endsWith(File.separator) ? rootDir.getPath() : rootDir.getPath() + File.separator;
        // Comparing against the root plus a separator keeps sibling folders out: with root
        // "/sdcard" the prefix is "/sdcard/", so "/sdcard2/x" is rejected while "/sdcard/DCIM" is
        // kept.
        if (lastPath == null || !(lastPath.equals(rootDir.getPath()) || lastPath.startsWith(rootPrefix))) {
            lastPath = rootDir.getPath();
        }
        File currentDir = new File(lastPath);
        // A remembered folder that has since been deleted also falls back to the root, since the
        // adapter rejects a missing start directory.
        if (!currentDir.exists()) {
            currentDir = rootDir;
        }

        View path = view.findViewById(R.id.file_explorer_path);
        if (path instanceof TextView) {
            TextView pathView = (TextView) path;
            pathView.setText(currentDir.getPath());
            pathView.setSingleLine();
            pathView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }

        View adapterView = view.findViewById(R.id.file_explorer_files);
        if (adapterView instanceof ListView) {
            ListView listView = (ListView) adapterView;
            final TextView pathView = view.findViewById(R.id.file_explorer_path);

            // A new adapter is built on every call, so navigation state resets to the computed
            // start directory.
            FileListAdapter adapter = new FileListAdapter(
                    pathView,
                    rootDir,
                    currentDir,
                    (File directory, String filename) -> {
                        File file = new File(directory, filename);
                        // Directories always pass so they can be entered; files must end,
                        // case-insensitively, in .mp4, .jpeg, .png or .jpg.
                        if (file.isDirectory()) {
                            return true;
                        }

                        String name = filename.toLowerCase(Locale.ENGLISH);
                        if (name.endsWith(".mp4")) return true;
                        if (name.endsWith(".jpeg")) return true;
                        if (name.endsWith(".png")) return true;
                        return name.endsWith(".jpg");
                    }
            );
            listView.setAdapter(adapter);
            // Kept so attachFile can redraw the list after a toggle.
            this.mDirectoryAdapter = adapter;
        }
    }
}
