/*
 * Lets the user walk a folder tree below a root folder and tick files with a given extension
 * (".shp" unless the arguments say otherwise) to add them to or remove them from the app's
 * resource registry. Fragment arguments set the root and extension in onCreate, the registry is
 * fetched in onActivityCreated, and updateView builds a FileListAdapter once the view state is
 * restored. The adapter lists the current folder and moves between folders on row clicks. On a
 * file click it saves the folder in shared preferences and calls toggleRegistration, while
 * isRegistered sets each row's check box. Registry keys are the file's URL strings.
 */
package com.dranotix.android.gis;

import android.annotation.SuppressLint;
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
import com.apps.lifecycle.ResourceSet;
import com.apps.lifecycle.ResourceBinder;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.BaseFragment;
import com.dranotix.view.AppActionBar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Locale;

// Browses directories and toggles the registration of shapefiles in the data store set
public class ShpfileDataStoreFactoryFragment extends BaseFragment {
    /**
     * Used as the log tag when registry errors are logged in debug mode.
     */
    public static final String TAG = "ShpfileDataStoreFactoryFragment";

    /**
     * Static entry point the inner adapter uses to reach a private instance method of the owning
     * fragment.
     */
    public static boolean toggleFileRegistration(ShpfileDataStoreFactoryFragment dialog, File file) {

        return dialog.toggleRegistration(file);
    }

    public static boolean isFileRegistered(ShpfileDataStoreFactoryFragment dialog, File file) {

        return dialog.isRegistered(file);
    }

    /**
     * Keys the registry by the file's URL string, the same form isRegistered checks, and looks it
     * up in mDataStoreSet. It then either registers the set it found or asks the "ShapeFile"
     * binder to unbind that URL. Returns true when no exception is thrown; any exception yields
     * false and is logged only when debugging is on.
     */
    private boolean toggleRegistration(File file) {
        final ApiImplContext context = apiImplContext();
        final ResourceBinder shapeResourceBuilder = context.getApiByName("ShapeFile", ResourceBinder.class);
        try {
            File f = file;
            String uri = f.toURI().toURL().toString();
            ResourceSet resourceSet = mDataStoreSet.get(uri);
            if (resourceSet != null) {
                mDataStoreSet.register(resourceSet);
            } else {
                shapeResourceBuilder.unbind(uri, mDataStoreSet);
            }
            return true;
        } catch (Exception exception) {
            if (context.isDebugEnabled()) {
                context.logError(TAG, exception);
            }
        }
        return false;
    }

    /**
     * Filter passed to File.list. Every subfolder passes so the user can descend into it, and
     * other names pass only if their lower-cased form ends with mExt. For example, "Roads.SHP"
     * matches ".shp" while "roads.shx" does not.
     */
    private boolean acceptsEntry(File file, String s) {
        if (new File(file, s).isDirectory())
            return true;
        return s.toLowerCase(Locale.ENGLISH).endsWith(mExt);
    }

    /**
     * A null file, or any failure building the URL or querying the registry, counts as not
     * registered, so a row's check box is left unticked rather than throwing.
     */
    private boolean isRegistered(File file) {
        if (file == null)
            return false;
        ApiImplContext context = apiImplContext();
        try {
            return mDataStoreSet.contains(file.toURI().toURL().toString());
        } catch (Exception exception) {
            if (context.isDebugEnabled()) {
                context.logError(TAG, exception);
            }
            return false;
        }
    }

    /**
     * Preference file and key holding the folder of the last selected file. The default is null,
     * which updateView treats as "start at the root".
     */
    public static final String SHARED_PREFERENCES_NAME="ActivityUserVectorMap";
    public static final String KEY_LAST_PATH="user.vector.map.last.path";
    public static final String VAL_LAST_PATH=null;//默认空数据
    /**
     * Reads the private preferences through the app context, so it needs apiImplContext() to be
     * available.
     */
    public SharedPreferences getSharedPreferences() {

        return apiImplContext().getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
    public static final String ARG_ROOT_PATH = "RootPath";
    public static final String ARG_EXT = "EXT";

    /**
     * Writes only non-null values, so a missing root or extension leaves the key absent and
     * onCreate keeps its defaults.
     */
    public static void arguments(Bundle args, File rootPath, String ext) {
        if (rootPath != null)
            args.putString(ARG_ROOT_PATH, rootPath.getPath());
        if (ext != null)
            args.putString(ARG_EXT, ext);
    }

    /**
     * Passes no extension, so the fragment keeps the ".shp" default.
     */
    public static ShpfileDataStoreFactoryFragment newInstance(File rootPath) {
        ShpfileDataStoreFactoryFragment fragment = new ShpfileDataStoreFactoryFragment();
        Bundle args = new Bundle();
        ShpfileDataStoreFactoryFragment.arguments(args, rootPath, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor. The extension
     * default set here is replaced in onCreate by a non-empty ARG_EXT.
     */
    public ShpfileDataStoreFactoryFragment() {
        // Required empty public constructor
        mDirectoryAdapter = null;
        mExt = ".shp";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mDataStoreSet stays null until this runs, so registry lookups depend on the activity
        // having been created.
        mDataStoreSet = apiImplContext().getApi(ResourceRegistry.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The extension is lower-cased so acceptsEntry can compare it with lower-cased names;
            // an empty or null value keeps the default.
            if (arguments.containsKey(ARG_EXT)) {
                String ext = arguments.getString(ARG_EXT);
                if (ext != null && !ext.isEmpty())
                    mExt = ext.toLowerCase(Locale.ENGLISH);
            }
            if (arguments.containsKey(ARG_ROOT_PATH))
                mRootPath = arguments.getString(ARG_ROOT_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_file_explorer, container, false);
    }

    /**
     * Runs after the view exists, so this is where the action bar buttons are set and the list is
     * first built.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        View view = getView();
        assert view != null;
        AppActionBar actionBar = (AppActionBar) view.findViewById(R.id.action_bar);
        actionBar.setLeftButton(null, null);
        actionBar.setBackButton(R.string.fragment_file_explorer_back, null);
        // updateView reads the saved folder each time, so restoring state reopens the last folder
        // used.
        updateView();
    }

    /**
     * Rebuilds the list from scratch: it resolves the root, picks the starting folder and installs
     * a new FileListAdapter.
     */
    @SuppressLint("CutPasteId")
    public void updateView() {
        View view = getView();
        if (view == null)
            return;
        // An empty or missing root falls back to external storage, and so does a root that does
        // not exist on disk.
        if (mRootPath == null || "".equals(mRootPath))
            mRootPath = Environment.getExternalStorageDirectory().getPath();

        File rootDir = new File(mRootPath);
        if (!rootDir.exists())
            rootDir = Environment.getExternalStorageDirectory();
        // The remembered folder is kept only if it is the root path or lies under it. For example,
        // with root "/sdcard/maps", "/sdcard/maps/city" is kept and "/sdcard/other" is replaced by
        // the root.
        String lastPath=getSharedPreferences().getString(KEY_LAST_PATH, VAL_LAST_PATH);
        String rootPrefix = rootDir.getPath().endsWith(File.separator) ? rootDir.getPath() : rootDir.getPath() + File.separator;
        if (lastPath==null || !(lastPath.equals(rootDir.getPath()) || lastPath.startsWith(rootPrefix)))
            lastPath=rootDir.getPath();
        // A remembered folder that has since been deleted also falls back to the root, so the
        // adapter constructor is not handed a missing folder.
        File currentDir = new File(lastPath);
        if (!currentDir.exists())
            currentDir = rootDir;
        View pathView = view.findViewById(R.id.file_explorer_path);
        if (pathView instanceof TextView) {
            ((TextView) pathView).setText(currentDir.getPath());
            ((TextView) pathView).setSingleLine();
            ((TextView) pathView).setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        // Captured for the filter lambda so it calls the outer fragment's acceptsEntry.
        ShpfileDataStoreFactoryFragment fragment = this;
        View filesView = view.findViewById(R.id.file_explorer_files);

        if (filesView instanceof ListView) {
            FileListAdapter adapter = new FileListAdapter(
                    (TextView) view.findViewById(R.id.file_explorer_path),
                    rootDir,
                    currentDir,
                    (f, n) -> fragment.acceptsEntry(f,n));
            ((ListView) filesView).setAdapter(adapter);
            // Kept so selectFile can refresh the check boxes after a toggle.
            mDirectoryAdapter = adapter;
        }
    }

    /**
     * Per-row state stored as the row's tag. path is the absolute path the row stands for and is
     * read back on click.
     */
    public static class ViewHolder {
        public String path = null;
        public LinearLayout row = null;
        public CheckBox checkBox = null;
        public ImageView icon = null;
        public TextView label = null;
    }

    /**
     * Lists one folder at a time under rootDir, with a ".." entry first whenever the current
     * folder is not the root. entries holds names relative to currentDir and is reloaded on each
     * navigation.
     */
    public class FileListAdapter extends BaseAdapter {
        public final TextView pathView;
        public final File rootDir;
        public File currentDir;
        public String[] entries;
        public final FilenameFilter filter;

        /**
         * Throws InvalidParameterException if the starting folder does not exist. The entry list
         * is loaded before the adapter is attached to the list.
         */
        public FileListAdapter(TextView pathView,
                               File rootDir,
                               File currentDir,
                               FilenameFilter filter) {
            super();
            if (!currentDir.exists())
                throw new InvalidParameterException();
            this.pathView = pathView;
            this.rootDir = rootDir;
            this.currentDir = currentDir;
            this.filter = filter;
            this.loadEntries();
        }

        // Directories first, then files, each group by name
        private int compareEntries(String name1, String name2) {
            final File file1 = new File(currentDir, name1);
            final File file2 = new File(currentDir, name2);
            if (file1.isDirectory()) {
                if (file2.isDirectory())
                    return name1.compareTo(name2);
                return -1;
            } else if (file2.isDirectory())
                return 1;
            return name1.compareTo(name2);
        }

        /**
         * Rows for existing regular files toggle registration. Anything else, including the ".."
         * row and a path that no longer exists, is navigated into.
         */
        private void onItemClick(View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            File file = new File(viewHolder.path);
            if (file.exists() && !file.isDirectory())
                selectFile(file);
            else
                navigateTo(file);
        }

        /**
         * File.list returns null when the folder cannot be read. Then the list is just "..", or
         * null at the root, which getCount reports as zero rows. Otherwise names are sorted and
         * ".." is put first. For example, ["b.shp","data"] in a subfolder becomes
         * ["..","data","b.shp"].
         */
        private void loadEntries() {
            entries = currentDir.list(filter);
            if (entries == null) {
                if (canGoUp())
                    entries = new String[]{".."};
            } else {
                Arrays.sort(entries, (name1, name2) -> compareEntries(name1, name2));
                if (canGoUp()) {
                    String[] array=new String[entries.length+1];
                    System.arraycopy(entries, 0, array, 1, entries.length);
                    array[0]="..";
                    entries=array;
                }
            }
        }

        /**
         * Canonicalising turns "/sdcard/maps/city/.." into "/sdcard/maps", so going up does not
         * pile up ".." segments and canGoUp compares clean paths. If resolving fails, the raw path
         * is kept.
         */
        public void navigateTo(File file) {
            try {
                currentDir = file.getCanonicalFile();
            } catch (IOException exception) {
                currentDir = file;
            }
            if (pathView != null)
                pathView.setText(currentDir.getPath());
            this.loadEntries();
            this.notifyDataSetChanged();
        }

        public boolean canGoUp() {
            // Canonical path equality, so the up entry disappears only when currentDir resolves
            // to rootDir.
            return !canonical(currentDir).equals(canonical(rootDir));
        }

        /**
         * Falls back to the given file when the path cannot be resolved.
         */
        private File canonical(File f) {
            try {
                return f.getCanonicalFile();
            } catch (IOException exception) {
                return f;
            }
        }

        /**
         * The parent folder is saved before the toggle, so the next updateView reopens this folder
         * even if the toggle fails.
         */
        public void selectFile(File file) {
            //单击了shpfile文件.选中后，应该选中这个文件夹地址，方便下次找到。
            //有这么一个选项，移除上一条历史，再派入这条。
            getSharedPreferences().edit().remove(KEY_LAST_PATH).putString(KEY_LAST_PATH, file.getParent()).apply();

            // On success only the check boxes need redrawing. On failure a short toast is shown
            // and the list is left unchanged.
            if (toggleFileRegistration(ShpfileDataStoreFactoryFragment.this, file))
                mDirectoryAdapter.notifyDataSetChanged();
            else {
                Toast.makeText(ShpfileDataStoreFactoryFragment.this.getActivity(),
                        R.string.fragment_file_explorer_ErrAddUserVectorMap,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public int getCount() {
            return this.entries == null ? 0 : this.entries.length;
        }

        /**
         * Returns the canonical absolute path of the entry, or null if resolving fails; for ".."
         * this is the parent folder.
         */
        @Override
        public Object getItem(int position) {
            try {
                return new File(currentDir, entries[position]).getCanonicalPath();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is given. Otherwise it builds a row of
         * check box, icon and label in code, with one click listener on the whole row.
         */
        @Override
        public View getView(int index, View view, ViewGroup parent) {
            String path = (String) getItem(index);
            // A path that cannot be resolved falls back to the listed name, and a file that
            // vanished after listing still gets a row.
            if (path == null)
                path = new File(currentDir, entries[index]).getPath();
            final File file = new File(path);
            final Context context = parent.getContext();
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                viewHolder.row = new LinearLayout(context);
                viewHolder.row.setOrientation(LinearLayout.HORIZONTAL);
                viewHolder.checkBox = new CheckBox(context);
                viewHolder.row.addView(viewHolder.checkBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The check box is not clickable, so taps reach the row listener, which does the
                // toggle; its state is set only from the registry.
                viewHolder.checkBox.setClickable(false);
                viewHolder.checkBox.setTag(viewHolder);
                viewHolder.icon = new ImageView(context);
                viewHolder.row.addView(viewHolder.icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewHolder.label = new TextView(context);
                viewHolder.label.setTag(viewHolder);
                viewHolder.row.addView(viewHolder.label,
                        new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0x02 | 0x00));
                view = viewHolder.row;
                view.setTag(viewHolder);
                view.setOnClickListener(v -> onItemClick(v));
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.path = path;
            // Row 0 is the up entry only when canGoUp holds, which matches where loadEntries puts
            // "..".
            if (index == 0 && this.canGoUp())
                viewHolder.label.setText(R.string.fragment_file_explorer_updir);
            else
                viewHolder.label.setText(file.getName());
            // Only existing regular files show a check box. Hidden boxes are also unchecked, so a
            // recycled row carries no stale tick.
            if (file.exists() && !file.isDirectory()) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(isFileRegistered(ShpfileDataStoreFactoryFragment.this, file));
                viewHolder.icon.setImageResource(R.drawable.file_explorer_point);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
                viewHolder.icon.setImageResource(R.drawable.file_explorer_directory);
            }
            return view;
        }
    }

    /**
     * Adapter currently on the list, replaced on each updateView.
     */
    public FileListAdapter mDirectoryAdapter;
    public ResourceRegistry mDataStoreSet;
    public String mRootPath;
    /**
     * Lower-cased extension filter, ".shp" by default.
     */
    public String mExt;
}
