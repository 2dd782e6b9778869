/*
 * A fragment that browses a remote file share over HTTP in three areas (public, temp and recycle),
 * with a breadcrumb bar of folder names above a list in which at most one entry can be checked.
 * User actions build a URL from baseUrl plus checkedFolderUrl, show a loading message and start
 * the HTTP call on a new thread. When the worker finishes, it posts a result code with "success"
 * or "failed" to messageHandler, which runs the matching callback on the handler's thread to
 * update fileList and the adapters. Uploads zip the chosen file into tempFile and PUT it,
 * downloads stream into app storage and unzip folder archives, and delete or restore send DELETE
 * or PATCH. onActivityCreated must set accountService and baseUrl before switchFileType runs from
 * onViewStateRestored.
 */
package com.dranotix.android.worker;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatec.aars.worker.BaseRecyclerAdapter;
import com.eldatec.aars.worker.FileChooser;
import com.eldatec.aars.worker.FolderPathAdapter;
import com.eldatec.aars.worker.ForestryStorage;
import com.eldatec.aars.worker.SharedFileAdapter;
import com.eldatec.aars.worker.WorkMediaPicker;
import com.eldatec.aars.worker.ZipUtils;
import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.JsonCodec;
import com.apps.lifecycle.StringUtils4;
import com.dranotix.view.AppActionBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SharedFilesFragment extends BaseFragment {

    /**
     * Each area value is also the first path segment of its folder URLs, so "public" gives
     * "/public".
     */
    public static final String TYPE_PUBLIC_FILE = "public";
    public static final String TYPE_TEMP_FILE = "temp";
    public static final String TYPE_RECYCLER_FILE = "recycle";
    /**
     * Result strings carried in msg.obj; each result case in messageHandler checks only for the
     * success value.
     */
    public static final String HTTP_REQUEST_SUCCESS = "success";
    public static final String HTTP_REQUEST_FAILED = "failed";
    public static final String TAG = SharedFilesFragment.class.getSimpleName();
    /**
     * Values of msg.what. A HANDLER_SHOW with arg1 == 1 keeps the loading dialog open until a
     * later message replaces or closes it.
     */
    public static final int HANDLER_CANCEL = 0;
    public static final int HANDLER_SHOW = 1;
    public static final int HANDLER_GET_FILES_RESULT = 2;
    public static final int HANDLER_PUT_FILES_RESULT = 3;
    public static final int HANDLER_DOWNLOAD_FILES_RESULT = 4;
    public static final int HANDLER_DELETE_FILES_RESULT = 5;
    public static final int HANDLER_REMOVE_FILES_RESULT = 6;

    public AppActionBar actionBar;
    public HttpClient mAjax;
    /**
     * Stays "" when onActivityCreated finds no auth request, and then request URLs are only the
     * folder path.
     */
    public String baseUrl = "";
    public String fileType = "";
    /**
     * Index in folderList of the folder being shown; 0 is the area root.
     */
    public int checkedFolderId = 0;
    /**
     * Replaced on a worker thread by requestFileList and handed to sharedAdapter only when the
     * result message arrives.
     */
    public List<SharedFile> fileList;
    public SharedFileAdapter sharedAdapter;
    public FolderPathAdapter folderPathAdapter;
    /**
     * Breadcrumb names; the first entry is always the area type set by switchFileType.
     */
    public List<String> folderList = new ArrayList<>();
    /**
     * The one checked entry, or null; it is the target of download, delete and restore.
     */
    public SharedFile checkedData;
    /**
     * Folder path relative to baseUrl, such as "/public/docs".
     */
    public String checkedFolderUrl = "";
    /**
     * Empty means no file is chosen, and the upload popup then shows its add button instead of a
     * path.
     */
    public String selectFilePath = "";
    public PopupWindow popupWindow;
    public AuthRequestInfo authWebsiteDetails;
    public AuthManager accountService;
    public PopupMenu titleMenu;
    /**
     * Either the zip built for an upload or a downloaded archive; it is deleted after an upload
     * result or after a successful unzip.
     */
    public File tempFile;

    /**
     * Runs on a worker thread: GETs the listing, parses the JSON into fileList and posts the
     * outcome as HANDLER_GET_FILES_RESULT.
     */
    private void requestFileList(String fileUrl) {
        HttpClient.HttpHeaders2 headers = mAjax.newHeaders();
        log(TAG, "getSharedFiles: url --> " + fileUrl);

        try {
            // A GET carries no body (the HTTP client refuses one), so compressed=false goes in the query.
            String data = mAjax.requestWithHeaders(encoderUrl(fileUrl + "?compressed=false"), HttpClient.HttpMethod2.GET, headers, null).getBody();
            // A body that is an HTML page is not a JSON listing, so it is reported as failed
            // without parsing.
            if (data.startsWith("<!DOCTYPE html>")) {
                postMessage(HANDLER_GET_FILES_RESULT, HTTP_REQUEST_FAILED);
                return;
            }
            log(TAG, "getSharedFiles: " + data);

            // FileListType keeps the generic element type, so the parsed entries are typed
            // SharedFile.
            JsonCodec mGson = new JsonCodec();
            FileListType fileListType = new FileListType();
            Type type = fileListType.type;
            fileList = mGson.fromJson(new StringReader(data), type);
            postMessage(HANDLER_GET_FILES_RESULT, HTTP_REQUEST_SUCCESS);
        } catch (Exception e) {
            handleError(e);
            postMessage(HANDLER_GET_FILES_RESULT, HTTP_REQUEST_FAILED);
        }
    }

    /**
     * The chooser starts at the app files directory; the picked path goes to onFilePathSelected,
     * which reopens the upload popup showing that path.
     */
    private void showFileChooser() {
        FileChooser mFileChooser = new FileChooser(mContext, this::onFilePathSelected);
        mFileChooser.setRootPath(ForestryStorage.getFilesDir().getAbsolutePath());
        mFileChooser.setSelectFiles(true);
        mFileChooser.show();
    }

    private void onDownloadClicked(View v) {
        if (checkedData == null) {
            Toast.makeText(mContext, getString(R.string.please_down_file), Toast.LENGTH_SHORT).show();
            return;
        }
        downloadSharedFile(checkedData);
    }

    private void onFilePathSelected(String path) {
        selectFilePath = path;
        showUploadPopup();
    }

    private void onDeleteClicked(View v) {
        if (checkedData == null) {
            Toast.makeText(mContext, getString(R.string.please_delete_file), Toast.LENGTH_SHORT).show();
            return;
        }
        deleteSharedFile(checkedData);
    }

    private void onRemoveClicked(View v) {
        if (checkedData == null) {
            Toast.makeText(mContext, getString(R.string.please_remove_file), Toast.LENGTH_SHORT).show();
            return;
        }
        removeSharedFile(checkedData);
    }

    /**
     * Any click, including the background and cancel, first dismisses the popup; only add and
     * upload do more after that.
     */
    private void onPopupClicked(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        int id = v.getId();
        if (id == R.id.pop_file_upload_add) {
            showFileChooser();
        } else if (id == R.id.pop_file_upload_upload) {
            if (selectFilePath.isEmpty()) {
                Toast.makeText(mContext, getString(R.string.please_select_to), Toast.LENGTH_SHORT).show();
            } else {
                uploadFile(new File(selectFilePath));
            }
        }
    }

    /**
     * Targets the current folder, e.g. baseUrl + "/public/docs". Delay 1 keeps the loading dialog
     * open until the PUT result arrives.
     */
    private void uploadFile(File selectFile) {
        log(TAG, "putSharedFiles: selectFilePath --> " + selectFile);
        String filePath = String.format("%s", checkedFolderUrl);
        String url = StringUtils4.buildString(new StringBuilder(), baseUrl, filePath);
        log(TAG, "putSharedFiles: url --> " + url);
        if (mAjax != null) {
            sendMessage(HANDLER_SHOW, getString(R.string.loading), 1);
            new Thread(() -> zipAndPutFile(selectFile, url)).start();
        } else {
            sendMessage(HANDLER_SHOW, getString(R.string.login_auth), 1);
        }
    }

    /**
     * Worker-thread step: "report.pdf" is zipped to "report.pdf.zip" in app storage. The zip is
     * kept in tempFile so the result handlers can delete it.
     */
    private void zipAndPutFile(File selectFile, String url) {
        try {// 上传文件
            tempFile = ForestryStorage.getFile(selectFile.getName() + ".zip");
            ZipUtils.zip(selectFile.getAbsolutePath(), tempFile.getAbsolutePath());
            putFileToServer(url, tempFile);
        } catch (Exception e) {
            handleError(e);
            postMessage(HANDLER_PUT_FILES_RESULT, HTTP_REQUEST_FAILED);
        }
    }

    /**
     * Multipart PUT with compressed=true and a "file" part. Only status 200 counts as success, and
     * exceptions propagate to zipAndPutFile's catch.
     */
    private void putFileToServer(String url, File selectFile) {
        HttpClient.HttpHeaders2 headers = mAjax.newHeaders();
        HttpClient.MultiValueParams params = mAjax.newMultiValueParams(String.class);
        params.add("compressed", "true");

        HttpClient.FileParams fileParams = mAjax.newFileParams();
        fileParams.add("file", selectFile);

        Uri.Builder builder = Uri.parse(url).buildUpon();

        int statusCode = mAjax.requestWithFiles(builder.build().toString(), HttpClient.HttpMethod2.PUT, headers, params, fileParams).getStatusCode();
        log(TAG, "ajaxPutFile: response.getStatusCode() --> " + statusCode);
        String state = statusCode == 200 ? HTTP_REQUEST_SUCCESS : HTTP_REQUEST_FAILED;
        postMessage(HANDLER_PUT_FILES_RESULT, state);
    }

    /**
     * The temporary zip is removed on success as well as in onUploadFailed.
     */
    private void onUploadSuccess() {
        postMessage(HANDLER_SHOW, getString(R.string.upload_file_success));
        deleteFile(tempFile);
    }

    private void onUploadFailed() {
        postMessage(HANDLER_SHOW, getString(R.string.upload_file_failed));
        deleteFile(tempFile);
    }

    /**
     * Passing "" clears any earlier choice, so the popup opens with the add button.
     */
    private void onUploadClicked(View v) {
        onFilePathSelected("");
    }

    /**
     * A null or missing file is ignored, and the result of delete() is not checked.
     */
    private void deleteFile(File selectFile) {
        if (selectFile != null && selectFile.exists()) {
            selectFile.delete();
        }
    }

    private void onDownloadFailed() {
        postMessage(HANDLER_SHOW, getString(R.string.data_download_failed));
    }

    /**
     * The server URL uses the bare name, but a folder is saved locally with ".zip" added, so
     * folder "docs" becomes "docs.zip".
     */
    private void downloadSharedFile(SharedFile data) {
        String fileName = data.getName();
        boolean isFile = data.isFile();
        String url = StringUtils4.buildString(new StringBuilder(), checkedFolderUrl, "/", fileName);
        String fileUrl = StringUtils4.buildString(new StringBuilder(), baseUrl, url);
        if (!isFile) {
            fileName = StringUtils4.concat(fileName, ".zip");
        }
        if (mAjax != null) {
            sendMessage(HANDLER_SHOW, getString(R.string.data_loading), 1);
            // Copy needed because fileName is reassigned above and a lambda can capture only an
            // effectively final local.
            String downloadName = fileName;
            new Thread(() -> downloadFileToCache(downloadName, fileUrl)).start();
        } else {
            sendMessage(HANDLER_SHOW, getString(R.string.login_auth), 1);
        }
    }

    /**
     * Accepts only a single path component: "a/b.txt" has base name "b.txt", which differs, so it
     * fails, as do "", "." and "..". Failure is posted without any request.
     */
    private void downloadFileToCache(String fileName, String url) {
        String baseName = new File(fileName).getName();
        if (!baseName.equals(fileName) || baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
            log(TAG, "downloadFile: invalid file name --> " + fileName);
            postMessage(HANDLER_DOWNLOAD_FILES_RESULT, HTTP_REQUEST_FAILED);
            return;
        }
        downloadFile(url, ForestryStorage.getFile(baseName));
    }

    /**
     * Appends compressed=true, encodes the URL and streams the body into dst through BodyWriter.
     * Holder lets open, write, close and the finally block share one stream.
     */
    private void downloadFile(String url, File dst) {
        url = StringUtils4.concat(url, "?compressed=true");
        log(TAG, "downloadFile: url --> " + url);

        Holder<FileOutputStream> holder = new Holder<>();
        boolean downloaded = false;
        try {
            mAjax.readInto(encoderUrl(url), new HttpClient.BodyWriter() {

                @Override
                public void open(HttpClient.HttpHeaders2 headers, int responseCode, String contentType, Long contentLength) {
                    try {
                        holder.set(new FileOutputStream(dst));
                    } catch (FileNotFoundException e) {
                        handleError(e);
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    try {
                        holder.get().write(b, off, len);
                    } catch (FileNotFoundException e) {
                        handleError(e);
                    }
                }

                // Clearing the holder after closing keeps the finally block from closing the
                // stream a second time. Any name containing ".zip" marks dst as the archive that
                // onDownloadSuccess unzips.
                @Override
                public void close() throws IOException {
                    try {
                        FileOutputStream stream = holder.get();
                        if (stream != null) {
                            stream.close();
                            holder.set(null);
                        }
                        if (dst.getName().contains(".zip")) {
                            tempFile = dst;
                        }
                    } catch (FileNotFoundException e) {
                        handleError(e);
                    }
                }
            });
            // Set only when readInto returns without throwing.
            downloaded = true;

        } catch (Exception e) {
            handleError(e);
            postMessage(HANDLER_DOWNLOAD_FILES_RESULT, HTTP_REQUEST_FAILED);
        } finally {
            try {
                FileOutputStream stream = holder.get();
                if (stream != null) {
                    stream.close();
                }
                holder.set(null);
                if (downloaded) {
                    postMessage(HANDLER_DOWNLOAD_FILES_RESULT, HTTP_REQUEST_SUCCESS);
                }
            } catch (IOException e) {
                handleError(e);
            }
        }

    }

    /**
     * The message names the files directory. Only when tempFile points to an existing file, such
     * as a downloaded folder archive, is it unzipped there on a worker thread.
     */
    private void onDownloadSuccess() {
        String filePath = ForestryStorage.getFilesDir().getAbsolutePath();
        postMessage(HANDLER_SHOW, StringUtils4.concat("数据请求成功!!", filePath, " 文件中查看文件"));
        if (tempFile != null && tempFile.exists()) {
            new Thread(() -> unzipFile(filePath)).start();
        }
    }

    /**
     * On success the archive is deleted. On failure it is kept, and the message points to its
     * parent folder.
     */
    private void unzipFile(String dstPath) {
        try {
            postMessage(HANDLER_SHOW, getString(R.string.up_zip_ing));
            ZipUtils.unzip(tempFile.getAbsolutePath(), dstPath);
            postMessage(HANDLER_SHOW, "压缩包解压成功，请到 " + tempFile.getParent() + " 文件中查看文件");
            deleteFile(tempFile);
        } catch (Exception e) {
            postMessage(HANDLER_SHOW, StringUtils4.newBuilder("压缩包解压失败，请到 ").append(tempFile.getParent()).append(" 文件中查看压缩文件").toString());
        }
    }

    /**
     * The URL is relative here because deleteRemote prepends baseUrl. This path serves both plain
     * delete and thorough delete in the recycle area.
     */
    private void deleteSharedFile(SharedFile data) {
        String fileName = data.getName();
        String url = StringUtils4.buildString(new StringBuilder(), checkedFolderUrl, "/", fileName);
        log(TAG, "deleteSharedFiles: fileUrl -->> " + url);
        if (mAjax != null) {
            sendMessage(HANDLER_SHOW, getString(R.string.file_delete_ing), 1);
            new Thread(() -> deleteRemote(url)).start();
        } else {
            sendMessage(HANDLER_SHOW, getString(R.string.login_auth), 1);
        }
    }

    private void onFileListLoaded() {
        postMessage(HANDLER_SHOW, getString(R.string.data_download_success));
        sharedAdapter.setData(fileList);
    }

    /**
     * Restores an entry from the recycle area by sending the entry's own path with a PATCH to its
     * URL under the current folder.
     */
    private void removeSharedFile(SharedFile data) {
        String fileName = data.getName();
        String path = data.getPath();
        String url = StringUtils4.buildString(new StringBuilder(), checkedFolderUrl, "/", fileName);
        log(TAG, "removeSharedFile: fileUrl -->> " + url);
        if (mAjax != null) {
            sendMessage(HANDLER_SHOW, getString(R.string.file_remove_ing), 1);
            new Thread(() -> sendRemoveRequest(url, path)).start();
        } else {
            sendMessage(HANDLER_SHOW, getString(R.string.login_auth), 1);
        }
    }

    /**
     * The local baseUrl shadows the field and holds the full URL. Only status 200 is success;
     * other codes and exceptions post failure.
     */
    private void sendRemoveRequest(String url, String path) {
        String baseUrl = StringUtils4.buildString(new StringBuilder(), this.baseUrl, url);
        log(TAG, "removeSharedFile: url -->> " + baseUrl);
        try {
            HttpClient.HttpHeaders2 headers = mAjax.newHeaders();
            HttpClient.MultiValueParams params = mAjax.newMultiValueParams(String.class);
            params.add("path", path);
            int statusCode = mAjax.requestWithHeaders(baseUrl, HttpClient.HttpMethod2.PATCH, headers, params).getStatusCode();
            if (statusCode == 200) {
                postMessage(HANDLER_REMOVE_FILES_RESULT, HTTP_REQUEST_SUCCESS);
            } else {
                postMessage(HANDLER_REMOVE_FILES_RESULT, HTTP_REQUEST_FAILED);
            }
        } catch (Exception e) {
            handleError(e);
            postMessage(HANDLER_REMOVE_FILES_RESULT, HTTP_REQUEST_FAILED);
        }
    }

    /**
     * DELETE on the encoded full URL; only 200 counts as success.
     */
    private void deleteRemote(String url) {
        String baseUrl = StringUtils4.buildString(new StringBuilder(), this.baseUrl, url);
        log(TAG, "deleteSharedFiles: url -->> " + baseUrl);
        try {
            int statusCode = mAjax.request(encoderUrl(baseUrl), HttpClient.HttpMethod2.DELETE).getStatusCode();
            if (statusCode == 200) {
                postMessage(HANDLER_DELETE_FILES_RESULT, HTTP_REQUEST_SUCCESS);
            } else {
                postMessage(HANDLER_DELETE_FILES_RESULT, HTTP_REQUEST_FAILED);
            }
        } catch (Exception e) {
            handleError(e);
            postMessage(HANDLER_DELETE_FILES_RESULT, HTTP_REQUEST_FAILED);
        }
    }

    /**
     * Unchecks every entry and clears the selection, so the user must pick again.
     */
    private void onDeleteFailed() {
        for (SharedFile data : fileList) {
            data.setChecked(false);
        }
        checkedData = null;
        sharedAdapter.setData(fileList);
        postMessage(HANDLER_SHOW, getString(R.string.delete_file_failed));
    }

    /**
     * Updates the list locally by removing the checked entry, without fetching the folder again.
     */
    private void onDeleteSuccess() {
        fileList.remove(checkedData);
        checkedData = null;
        sharedAdapter.setData(fileList);
        postMessage(HANDLER_SHOW, getString(R.string.delete_file_success));
    }

    /**
     * Third button of the recycle area; it sends the same DELETE as onDeleteClicked.
     */
    private void onDeleteThoroughlyClicked(View v) {
        if (checkedData == null) {
            Toast.makeText(mContext, getString(R.string.please_delete_file), Toast.LENGTH_SHORT).show();
            return;
        }
        deleteSharedFile(checkedData);
    }

    /**
     * Same reset as onDeleteFailed: every entry is unchecked and the selection is cleared.
     */
    private void onRemoveFailed() {
        for (SharedFile data : fileList) {
            data.setChecked(false);
        }
        checkedData = null;
        sharedAdapter.setData(fileList);
        postMessage(HANDLER_SHOW, getString(R.string.remove_file_failed));
    }

    /**
     * The restored entry leaves the recycle listing locally, without fetching again.
     */
    private void onRemoveSuccess() {
        fileList.remove(checkedData);
        checkedData = null;
        sharedAdapter.setData(fileList);
        postMessage(HANDLER_SHOW, getString(R.string.remove_file_success));
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so worker threads post
     * here and the UI updates run on that thread. msg.obj is the text and arg1 is the delay flag.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = (String) msg.obj;
            int delay = msg.arg1;
            switch (msg.what) {
                case HANDLER_CANCEL: {
                    closeLoadingDialog();
                    break;
                }
                case HANDLER_SHOW: {
                    showLoadingDialog(content);
                    // Without flag 1, a Timer with zero delay sends HANDLER_CANCEL from its own
                    // thread right away, so the message shows and is then closed by a second
                    // message. cancel() ends the timer's thread.
                    if (delay != 1) {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                postCloseLoading();
                                timer.cancel();
                            }
                        }, 0);
                    }
                    break;
                }
                // Any content other than the success string takes the failure branch.
                case HANDLER_GET_FILES_RESULT: {
                    if (content.equals(HTTP_REQUEST_SUCCESS)) {
                        onFileListLoaded();
                    } else {
                        onFileListFailed();
                    }
                    break;
                }
                case HANDLER_PUT_FILES_RESULT: {
                    if (content.equals(HTTP_REQUEST_SUCCESS)) {
                        onUploadSuccess();
                    } else {
                        onUploadFailed();
                    }
                    break;
                }
                case HANDLER_DOWNLOAD_FILES_RESULT: {
                    if (content.equals(HTTP_REQUEST_SUCCESS)) {
                        onDownloadSuccess();
                    } else {
                        onDownloadFailed();
                    }
                    break;
                }
                case HANDLER_DELETE_FILES_RESULT: {
                    if (content.equals(HTTP_REQUEST_SUCCESS)) {
                        onDeleteSuccess();
                    } else {
                        onDeleteFailed();
                    }
                    break;
                }
                case HANDLER_REMOVE_FILES_RESULT: {
                    if (content.equals(HTTP_REQUEST_SUCCESS)) {
                        onRemoveSuccess();
                    } else {
                        onRemoveFailed();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void onFileListFailed() {
        postMessage(HANDLER_SHOW, getString(R.string.data_sownload_failed));
    }

    /**
     * Maps the area radio buttons to types; unknown ids are ignored.
     */
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        String type;
        if (checkedId == R.id.shared_rg_public) {
            type = TYPE_PUBLIC_FILE;
        } else if (checkedId == R.id.shared_rg_temp) {
            type = TYPE_TEMP_FILE;
        } else if (checkedId == R.id.shared_rg_recycle) {
            type = TYPE_RECYCLER_FILE;
        } else {
            return;
        }
        switchFileType(type);
    }

    private void postCloseLoading() {
        sendMessage(HANDLER_CANCEL, "", 0);
    }

    /**
     * The same area choice offered as a popup menu from the title view.
     */
    private void showTitleMenu(View v) {
        titleMenu = new PopupMenu(mContext, v);
        MenuInflater menuInflater = titleMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_shared_title, titleMenu.getMenu());
        titleMenu.setOnMenuItemClickListener(item -> SharedFilesFragment.this.selectTypeFromMenu(item));
        titleMenu.show();
    }

    /**
     * Returns true for every item, so the click is consumed even when no area matches.
     */
    private boolean selectTypeFromMenu(MenuItem item) {
        int id = item.getItemId();
        String type;
        if (id == R.id.item_menu_shared_public) {
            type = TYPE_PUBLIC_FILE;
        } else if (id == R.id.item_menu_shared_temp) {
            type = TYPE_TEMP_FILE;
        } else if (id == R.id.item_menu_shared_recycle) {
            type = TYPE_RECYCLER_FILE;
        } else return true;
        switchFileType(type);
        return true;
    }

    /**
     * Wires the action bar, the area selectors, the horizontal breadcrumb bar and the file list.
     * fileList is created here so switchFileType can clear it later.
     */
    private void initViews(View view) {
        actionBar = view.findViewById(R.id.action_bar);

        RadioGroup mRadioGroup = view.findViewById(R.id.shared_rg);
        mRadioGroup.setOnCheckedChangeListener(this::onCheckedChanged);

        View titleMunu = view.findViewById(R.id.title_mune);
        titleMunu.setOnClickListener(this::showTitleMenu);

        CheckBox checkBox = view.findViewById(R.id.item_shared_files_num);
        checkBox.setClickable(false);

        RecyclerView mRec = view.findViewById(R.id.fg_shared_file_path_rec);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRec.setLayoutManager(linearLayoutManager);
        folderPathAdapter = new FolderPathAdapter(mContext, R.layout.item_shared_forder_name);
        folderPathAdapter.setListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String data) {
            }

            @Override
            public void onItemChildClick(int position, String data, View view) {
                if (view.getId() != R.id.item_folder_name) {
                    return;
                }
                if (checkedFolderId == position) {
                    return;
                }
                checkedFolderId = position;
                checkedData = null;
                List<String> temList = new ArrayList<>();
                checkedFolderUrl = "";
                for (int i = 0; i < folderList.size(); i++) {
                    String folder = folderList.get(i);
                    checkedFolderUrl = StringUtils4.buildString(new StringBuilder(), checkedFolderUrl, "/", folder);
                    temList.add(folder);
                    if (i == checkedFolderId) {
                        folderList.clear();
                        folderList.addAll(temList);
                        folderPathAdapter.setData(folderList);
                        break;
                    }
                }
                // The old entries are cleared before the new listing loads, so the list does not
                // show the previous folder's files.
                fileList.clear();
                sharedAdapter.setData(fileList);
                getSharedFiles(checkedFolderUrl);
            }
        }, R.id.item_folder_name);

        mRec.setAdapter(folderPathAdapter);
        folderPathAdapter.setData(folderList);

        RecyclerView recyclerView = view.findViewById(R.id.fg_shared_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        sharedAdapter = new SharedFileAdapter(mContext, R.layout.item_shared_files);
        sharedAdapter.setListener(new BaseRecyclerAdapter.OnItemClickListener<SharedFile>() {
            // A folder outside the recycle area opens: its name is appended to the breadcrumb and
            // the URL, and checkedFolderId moves one deeper. Files, and any entry in the recycle
            // area, toggle selection instead.
            @Override
            public void onItemClick(int position, SharedFile data) {
                if (!data.isFile() && !fileType.equals(TYPE_RECYCLER_FILE)) {
                    String folderName = data.getName();
                    folderList.add(folderName);
                    folderPathAdapter.setData(folderList);
                    checkedFolderId++;
                    checkedData = null;
                    checkedFolderUrl = StringUtils4.buildString(new StringBuilder(), checkedFolderUrl, "/", folderName);
                    getSharedFiles(checkedFolderUrl);
                } else {
                    toggleChecked(data);
                }
            }

            @Override
            public void onItemChildClick(int position, SharedFile data, View view) {
                if (view.getId() == R.id.item_shared_files_num) {
                    toggleChecked(data);
                }
            }

            // Keeps at most one entry checked: tapping the checked one unchecks it, and tapping
            // another moves the check to it. The whole adapter is then refreshed.
            private void toggleChecked(SharedFile data) {
                if (checkedData != null) {
                    if (data.isChecked()) {
                        data.setChecked(false);
                        checkedData = null;
                    } else if (!data.isChecked()) {
                        checkedData.setChecked(false);
                        data.setChecked(true);
                        checkedData = data;
                    }
                } else {
                    data.setChecked(true);
                    checkedData = data;
                }
                sharedAdapter.notifyDataSetChanged();
            }
        }, R.id.item_shared_files_num);

        fileList = new ArrayList<>();
        recyclerView.setAdapter(sharedAdapter);
        sharedAdapter.setData(fileList);
    }

    /**
     * arg1 0 means a HANDLER_SHOW sent this way closes itself right away.
     */
    private void postMessage(int what, String content) {
        sendMessage(what, content, 0);
    }

    /**
     * A new Message each time, with the delay flag in arg1; only HANDLER_SHOW reads that flag.
     */
    private void sendMessage(int what, String content, int delay) {
        Message message = new Message();
        message.what = what;
        message.obj = content;
        message.arg1 = delay;
        messageHandler.sendMessage(message);
    }

    /**
     * The stack trace is printed only in debug mode. An exception whose message is exactly "401"
     * replaces mAjax with accountService.getConfig() for later requests.
     */
    private void handleError(Exception e) {
        if (apiImplContext().isDebugEnabled()) {
            e.printStackTrace();
        }
        String errorMsg = e.getMessage();
        log(TAG, "printStackTrace: " + errorMsg);
        if ("401".equals(errorMsg)) {
            mAjax = accountService.getConfig();
        }
    }

    /**
     * Percent-encodes the whole URL, then restores ":", "/", "?" and "=" so that the scheme, the
     * path and a single key=value query survive. For example, "/public/a b" becomes "/public/a%20b",
     * and "&" stays as "%26".
     */
    public String encoderUrl(String url) {
        // A "+" already in the URL becomes "%2B" first, so only spaces turn into "%20". A "%"
        // becomes "%25".
        String s = URLEncoder.encode(url)
                .replace("+", "%20")
                .replace("%3A", ":")
                .replace("%2F", "/")
                .replace("%3F", "?")
                .replace("%3D", "=");
        log(TAG, "encoderUrl --> " + s);
        return s;
    }

    /**
     * Takes a folder path relative to baseUrl. Loading stays shown until the worker posts the
     * result; with no client, only the login message is shown.
     */
    public void getSharedFiles(String _Url) {
        log(TAG, "getSharedFiles: fileUrl --> " + _Url);
        String url = StringUtils4.buildString(new StringBuilder(), baseUrl, _Url);
        if (mAjax != null) {
            sendMessage(HANDLER_SHOW, getString(R.string.data_loading), 1);
            new Thread(() -> fetchFileList(url)).start();
        } else {
            sendMessage(HANDLER_SHOW, getString(R.string.login_auth), 1);
        }
    }

    private void fetchFileList(String url) {
        requestFileList(url);
    }

    /**
     * Sets the buttons for the area: download, upload and delete for public and temp, or restore,
     * no second button and thorough delete for recycle. Then resets navigation, selection and
     * tempFile, starts the breadcrumb at the type, reloads mAjax and fetches the root. "temp"
     * gives "/temp".
     */
    private void switchFileType(String type) {
        Log.e(TAG, "initData: -->> " + type);
        fileType = type;
        switch (type) {
            case TYPE_PUBLIC_FILE:
            case TYPE_TEMP_FILE:
                actionBar.setFirstButton(R.string.download_btn_text, this::onDownloadClicked);
                actionBar.setSecondButton(R.string.upload_btn_text, this::onUploadClicked);
                actionBar.setThirdButton(R.string.delete_btn_text, this::onDeleteClicked);
                break;
            case TYPE_RECYCLER_FILE:
                actionBar.setFirstButton(R.string.recovery_btn_text, this::onRemoveClicked);
                actionBar.setSecondButton(0, null);
                actionBar.setThirdButton(R.string.delete_thoroughly_btn_text, this::onDeleteThoroughlyClicked);
                break;
        }
        // Runs for any type string. An unknown type leaves the previous buttons in place but still
        // resets this state.
        folderList.clear();
        checkedFolderId = 0;
        fileList.clear();
        checkedData = null;
        selectFilePath = "";
        tempFile = null;
        folderList.add(type);
        folderPathAdapter.setData(folderList);
        sharedAdapter.setData(fileList);
        sharedAdapter.setMode(type);
        checkedFolderUrl = "/" + type;
        mAjax = accountService.getConfig();
        getSharedFiles(checkedFolderUrl);
    }

    /**
     * Only builds and wires the views; data loads later from onViewStateRestored.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared_files, container, false);
        initViews(view);
        return view;
    }

    /**
     * Each state restore reloads the public area from its root, dropping any folder the user had
     * opened.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        switchFileType(TYPE_PUBLIC_FILE);
    }

    /**
     * Shows the chosen path or the add button, depending on selectFilePath. The background and
     * every button route to onPopupClicked, which first dismisses the popup.
     */
    private void showUploadPopup() {
        @LayoutRes
        int layoutId = R.layout.pop_shared_file_upload;
        View contentView = LayoutInflater.from(mContext).inflate(layoutId, null);

        View.OnClickListener listener = this::onPopupClicked;

        Button btAdd = contentView.findViewById(R.id.pop_file_upload_add);
        TextView tvFilePath = contentView.findViewById(R.id.pop_file_upload_file_path);
        Button btCancel = contentView.findViewById(R.id.pop_file_upload_cancel);
        Button btUpload = contentView.findViewById(R.id.pop_file_upload_upload);
        contentView.setOnClickListener(listener);
        btAdd.setOnClickListener(listener);
        btCancel.setOnClickListener(listener);
        btUpload.setOnClickListener(listener);

        tvFilePath.setText(selectFilePath);
        if (selectFilePath.isEmpty()) {
            tvFilePath.setVisibility(View.GONE);
            btAdd.setVisibility(View.VISIBLE);
        } else {
            tvFilePath.setVisibility(View.VISIBLE);
            btAdd.setVisibility(View.GONE);
        }

        // The popup covers the whole screen and cannot take focus.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        popupWindow = new PopupWindow(contentView, width, height, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(contentView);
    }

    /**
     * Takes the client and the auth request info from AuthManager. baseUrl becomes the cleaned
     * site URL plus "/files" and stays "" when there is no request info.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        accountService = apiImplContext().getService(AuthManager.class);
        mAjax = accountService.getConfig();
        authWebsiteDetails = accountService.getRequest();
        if (authWebsiteDetails != null) {
            baseUrl = WorkMediaPicker.cleanUrl(authWebsiteDetails) + "/files";
        }
    }

    /**
     * Dismisses an open upload popup together with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Only calls super; hiding or showing the fragment does not reload the listing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

}
