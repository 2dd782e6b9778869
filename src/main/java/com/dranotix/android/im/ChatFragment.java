/*
 * Runs a one-to-one chat screen: it sends text, recorded audio and picked images or videos to one
 * chosen contact and shows the conversation in a list. Each outgoing message is shown at once,
 * saved to a local store, and queued as a POST sync task; media messages carry a dependency on
 * their media record's own sync task. History loads in pages of 20 on a background thread and
 * comes back to the UI through UiHandler, while a content observer adds the newest incoming
 * message when the store changes. messageMap, keyed by local record id, stops the same stored
 * message from being shown twice by both paths.
 */
package com.dranotix.android.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldatec.aars.chatmedia.BaseChat;
import com.eldatec.aars.chatmedia.BaseChatMedia;
import com.eldatec.aars.chatmedia.MediaSyncManager;
import com.eldatec.aars.chatmedia.MessageAdapter;
import com.eldatec.aars.chatmedia.MessageType;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AudioPlayer;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.JsonCodec;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.UrlResolver;
import com.apps.lifecycle.ValueFormatter;
import com.bumptech.glide.Glide;
import com.dranotix.android.im.view.BubbleImageView;
import com.dranotix.android.im.view.WeChatVoice.WechatVoiceButton;
import com.dranotix.view.AppTitleBar;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Services and stores are set up in onCreate through initServices, before onCreateView calls
 * bindViews, so the views and adapter can use them; the target contact comes from arguments,
 * setData, noticeJump or the contact chooser.
 */
public class ChatFragment extends BaseFragment {
    public static final String ARG_TARGET_UUID = "target.id";
    public static final String ARG_TARGET_LABEL = "target.label";
    public static final String MSG_TYPE_AUDIO = "MSG_TYPE_AUDIO";
    public static final String MSG_TYPE_IMAGE = "MSG_TYPE_IMAGE";
    public static final String MSG_TYPE_VODIC = "MSG_TYPE_VODIC";
    public static final String TAG = "ChatFragment";
    /**
     * Local record id to message, for every stored message already handed to the adapter by
     * addMessage or a history batch; cleared whenever the target changes.
     */
    public Map<Long, BaseChat> messageMap;
    public AuthRequestInfo currentUser;
    public EntityStore<BaseChat> messageDao;
    public AppTitleBar titleBar;
    public EditText inputEdit;
    public ImageView voiceIcon;
    public Button sendButton;
    public WechatVoiceButton voiceButton;
    public LinearLayout menuLayout;
    public RecyclerView recyclerView;
    public MessageAdapter messageAdapter;
    public SwipeRefreshLayout refreshLayout;
    public UUID targetUuid;
    public String targetLabel;
    /**
     * The contact ticked in the chooser but not yet applied; it becomes the target only when the
     * chooser is dismissed.
     */
    public String pendingLabel;
    public UUID pendingUuid;
    public ChatFragment.UiHandler messageHandler;
    public ValueFormatter mUserInterface = null;
    public boolean voiceMode = false;
    /**
     * Zero-based history page to load next; reset to 0 on a target change and advanced only after
     * a page that returned messages.
     */
    public int pageOffset = 0;
    public EntityStore<BaseChatMedia> mediaDao;
    public UrlResolver chooserService;
    public SyncRecordStore syncService;
    public MediaSyncManager mediaManager;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ApiImplContext apiContext;
    public android.content.Context context;
    /**
     * Upper bound on send time for history queries; it is reset to the current time on every load.
     */
    public Timestamp lastQueryTime;
    /**
     * Icon of the audio bubble last started, and whether that message was sent by this user;
     * together they pick the right or left wave drawable when the icon is reset.
     */
    public ImageView audioIcon;
    public boolean audioFromSelf;
    private MessageObserver mMessageObserver;

    /**
     * Called with the recorder's file when recording ends; with no target contact the file is
     * deleted and a hint shown instead of sending.
     */
    private void sendAudioFile(float spend_time, String path) {
        File soundFilePath = new File(path);
        if (targetLabel == null) {
            if (soundFilePath.exists()) {
                soundFilePath.delete();
            }
            Toast.makeText(context, getString(R.string.hint_contact), Toast.LENGTH_SHORT).show();
            return;
        }

        if (soundFilePath.exists()) {
            try {
                BaseChatMedia mediaRecord = new BaseChatMedia();
                mediaRecord.initializeWithUuid(apiContext);
                mediaRecord.setData(soundFilePath.toURI().toURL());
                String name = soundFilePath.getName();
                // The extension is everything after the first dot, so "rec.amr" gives "amr"; with
                // no dot indexOf gives -1 and the whole name is kept.
                int dot = name.indexOf(".");
                mediaRecord.setExt(name.substring(dot + 1));
                mediaRecord.setDatetime(new Timestamp(System.currentTimeMillis()));
                // The media row needs its local id before a sync task can point at it, and the
                // task id is then written back to the row.
                mediaRecord.id = this.mediaDao.insert(mediaRecord);
                mediaRecord.syncTaskId = this.syncService.insert(getString(R.string.sync_tag_base_chat_media), null, null, HttpClient.HttpMethod2.POST, "baseChatMedias", mediaRecord.id);
                this.mediaDao.update(mediaRecord, "syncTaskId");

                // The message's sync task lists the media task as a dependency, so the chat record
                // is posted only after its media.
                ArrayList<Long> depends = new ArrayList<>();
                depends.add(mediaRecord.syncTaskId);

                BaseChat messageRecord = newMessage();
                messageRecord.getMediaIds().add(mediaRecord.syncId);
                messageRecord.setMessage(MSG_TYPE_AUDIO);
                // The bubble is added before the database insert, so the adapter holds the record
                // before it has a local id.
                messageAdapter.addMessage(messageRecord);
                scrollToBottom();
                messageRecord.id = this.messageDao.insert(messageRecord);
                messageRecord.syncTaskId = this.syncService.insert(getString(R.string.sync_tag_base_chat), null, depends, HttpClient.HttpMethod2.POST, "baseChats", messageRecord.id);
                this.messageDao.update(messageRecord, "syncTaskId");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills in a new outgoing message from the signed-in user to the current target, stamped now
     * and marked as said by this user.
     */
    private BaseChat newMessage() {
        BaseChat messageRecord = new BaseChat();
        messageRecord.initializeWithUuid(this.apiContext);
        messageRecord.setFromId(currentUser.getUserId());
        messageRecord.setFromLabel(currentUser.getUsername());
        messageRecord.setSendTime(new Timestamp(System.currentTimeMillis()));
        messageRecord.setToId(targetUuid);
        messageRecord.setToLabel(targetLabel);
        messageRecord.setSaid(true);
        return messageRecord;
    }

    /**
     * The text is trimmed, so input of only spaces sends nothing and leaves the box unchanged; the
     * box is cleared only after a message is queued.
     */
    private void sendText(View view) {
        String content = inputEdit.getText().toString().trim();
        if (targetLabel == null) {
            Toast.makeText(context, getString(R.string.hint_contact), Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.isEmpty()) {
            return;
        }
        BaseChat message = newMessage();
        message.setMessage(content);
        messageAdapter.addMessage(message);
        scrollToBottom();
        message.id = messageDao.insert(message);
        message.syncTaskId = syncService.insert(getString(com.dranotix.android.im.R.string.sync_tag_base_chat), null, null, HttpClient.HttpMethod2.POST, "baseChats", message.id);
        messageDao.update(message, "syncTaskId");
        inputEdit.setText("");
    }

    /**
     * Shows a stored incoming message unless its id is already in messageMap; such messages are
     * always marked as not said by this user.
     */
    public void addMessage(BaseChat message) {
        Long id = message.id;
        BaseChat tmp = messageMap.get(id);
        if (tmp == null) {
            messageMap.put(id, message);
            message.setSaid(false);
            messageAdapter.addMessage(message);
            scrollToBottom();
        }
    }

    /**
     * A media record that already has a sync task reuses it; otherwise it is inserted and queued
     * here first.
     */
    private void sendMediaMessage(BaseChatMedia mediaRecord) {


        if (targetLabel == null) {
            Toast.makeText(this.context, getString(com.dranotix.android.im.R.string.hint_contact), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaRecord.syncTaskId == null) {
            mediaRecord.id = mediaDao.insert(mediaRecord);
            mediaRecord.syncTaskId = syncService.insert(getString(com.dranotix.android.im.R.string.sync_tag_base_chat_media), null, null, HttpClient.HttpMethod2.POST, "baseChatMedias", mediaRecord.id);
            mediaDao.update(mediaRecord, "syncTaskId");
        }

        ArrayList<Long> depends = new ArrayList<>();
        depends.add(mediaRecord.syncTaskId);

        BaseChat messageRecord = newMessage();
        messageRecord.getMediaIds().add(mediaRecord.syncId);
        // Any type other than video, including audio, is labelled as an image message.
        int mediaType = BaseChatMedia.classifyMediaType(mediaRecord.getExt());
        // 2 = video
        if (mediaType == 2) {
            messageRecord.setMessage(MSG_TYPE_VODIC);
        } else {
            messageRecord.setMessage(MSG_TYPE_IMAGE);
        }
        messageAdapter.addMessage(messageRecord);
        scrollToBottom();
        messageRecord.id = messageDao.insert(messageRecord);
        messageRecord.syncTaskId = syncService.insert(getString(com.dranotix.android.im.R.string.sync_tag_base_chat), null, depends, HttpClient.HttpMethod2.POST, "baseChats", messageRecord.id);
        messageDao.update(messageRecord, "syncTaskId");
        // After sending, an open attachment menu is closed and focus goes back to the text box.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
            showKeyboard();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View decor = getActivity().getWindow().getDecorView();
            imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }

    /**
     * A tap on any item while audio plays only pauses it; when nothing plays, an audio item starts
     * its wave animation and its media is fetched and played through playAudio.
     */
    private void onAudioItemClick(RecyclerView.ViewHolder holder, ViewGroup parent, View view, int position) {
        BaseChat message = messageAdapter.getMessage(position);


        // Setting the drawable again resets the previously animated icon to its still state before
        // a new one is chosen.
        if (audioIcon != null) {
            audioIcon.setImageResource(audioFromSelf ? R.drawable.anim_wave_right : R.drawable.anim_wave_left);
        }

        if (AudioPlayer.isPlaying()) {
            AudioPlayer.pause();
        } else {

            if (message.getMessageType().equals(MessageType.AUDIO)) {
                audioFromSelf = message.isSaid();
                audioIcon = holder.itemView.findViewById(R.id.ivAudio);
                audioIcon.setImageResource(audioFromSelf ? R.drawable.anim_wave_right : R.drawable.anim_wave_left);

                // The cast needs the wave drawables to be animation lists.
                AnimationDrawable audioIconAnimations = (AnimationDrawable) audioIcon.getDrawable();
                audioIconAnimations.start();


                BaseChat baseChat = this.messageAdapter.getMessage(position);
                if (baseChat == null) return;
                mediaManager.fetchMedia(baseChat, this::playAudio);
            }

        }
    }

    /**
     * Fetches the API services, the signed-in user and the stores scoped to the auth redirect URI,
     * then watches the message store's URI and its descendants for changes.
     */
    private void initServices() {
        messageMap = new HashMap<>();
        // Created on the thread running onCreate, so history batches posted from the loader thread
        // are handled there.
        messageHandler = new ChatFragment.UiHandler();

        this.context = this.getContext();

        this.apiContext = apiImplContext();
        AuthManager authHelper = this.apiContext.getApi(AuthManager.class);
        this.chooserService = this.apiContext.getApi(UrlResolver.class);
        this.mediaManager = this.apiContext.getApi(MediaSyncManager.class);

        this.mUserInterface = this.apiContext.getApi(ValueFormatter.class);
        currentUser = authHelper.getRequest();
        Uri uri = authHelper.getRedirectUri();
        StoreProvider provider = this.apiContext.getApi(StoreProvider.class);
        this.messageDao = provider.getStore(uri, BaseChat.class);
        this.mediaDao = provider.getStore(uri, BaseChatMedia.class);
        this.syncService = this.apiContext.getApi(RecordStoreFactory.class).getRecordStore(uri);
        Uri messageFilter = this.messageDao.uriFor(null);
        // The observer is built on the main-thread handler, so its onChange runs on the main
        // thread.
        mMessageObserver = new MessageObserver(mainHandler);
        this.getContext().getContentResolver().registerContentObserver(messageFilter, true, mMessageObserver);
    }

    /**
     * Callback passed to AudioPlayer.play; it swaps the animated icon back to its still drawable.
     */
    private void refreshAudioIcon(MediaPlayer mediaPlayer) {
        audioIcon.setImageResource(audioFromSelf ? R.drawable.anim_wave_right : R.drawable.anim_wave_left);
    }

    /**
     * Opens the picker with nothing preselected, allowing up to five items and the camera; the
     * result comes back through onActivityResult with the same request code.
     */
    private void openPhotoPicker(View view) {

        List<MediaEntity> mPickedList = toMediaEntities(null);
        Phoenix.with()
                .theme(PhoenixOption.THEME_DEFAULT)
                .fileType(MimeType.ofAll())
                .maxPickNumber(5)
                .minPickNumber(0)
                .spanCount(4)
                .enablePreview(true)
                .enableCamera(true)
                .enableAnimation(true)
                .enableCompress(true)
                .compressPictureFilterSize(1024)
                .compressVideoFilterSize(2018)
                .thumbnailHeight(160)
                .thumbnailWidth(160)
                .enableClickSound(false)
                .pickedMediaList(mPickedList)
                .videoFilterTime(30)
                .mediaFilterSize(10000)
                .start(this, 1, 545);
    }

    /**
     * Each picked entity is imported into a media record, and entities the manager cannot import
     * are skipped.
     */
    private void handleMediaResults(List results) {
        for (Object obj : results) {
            MediaEntity mediaEntity = (MediaEntity) obj;
            BaseChatMedia mediaRecord = this.mediaManager.importEntity(mediaEntity);
            if (mediaRecord != null) {
                sendMediaMessage(mediaRecord);
            }
        }
    }

    /**
     * Makes the picker load its thumbnails with Glide.
     */
    private void configureImageLoader() {
        Phoenix.config().imageLoader((context, view, s, i) -> Glide.with(context).load(s).into(view));
    }

    /**
     * Finds the views, wires their listeners and builds the adapter; when a target is already
     * known it sets the title and starts the first history load.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.chat_tip));
        inputEdit = view.findViewById(R.id.et_content);
        voiceIcon = view.findViewById(R.id.ic_voice);
        sendButton = view.findViewById(R.id.btn_send);
        voiceButton = view.findViewById(R.id.btn_voice);
        menuLayout = view.findViewById(R.id.btn_menu);
        voiceIcon.setOnClickListener(this::onInputClick);
        view.findViewById(R.id.ic_more).setOnClickListener(this::toggleMenu);
        sendButton.setOnClickListener(this::sendText);
        voiceButton.setOnAudioFinishRecordListener(this::sendAudioFile);
        view.findViewById(R.id.head_right_img).setOnClickListener(this::openContactChooser);
        view.findViewById(R.id.btn_bottom_photo).setOnClickListener(this::openPhotoPicker);
        view.findViewById(R.id.head_right_img).setOnClickListener(this::openContactChooser);
        this.refreshLayout = view.findViewById(R.id.swipe_refresh);
        this.refreshLayout.setOnRefreshListener(this::startLoadHistory);
        inputEdit.setOnFocusChangeListener(this::onEditFocusChanged);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button shows only while the box holds text, even spaces.
                if (editable.toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        voiceButton.setOnTouchListener(this::onVoiceTouch);
        this.recyclerView = view.findViewById(R.id.chat_rv);
        this.messageAdapter = new MessageAdapter(context, chooserService, this.mediaManager);
        this.messageAdapter.setItemClickListener(this::onAudioItemClick);
        this.messageAdapter.setImageClickListener(this::onPhotoClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setAdapter(this.messageAdapter);
        if (targetLabel != null) {
            titleBar.setTitle(targetLabel);
            messageMap.clear();
            startLoadHistory();
        }
    }

    /**
     * Runs on a worker thread started by startLoadHistory, waiting two seconds before querying.
     */
    private void loadHistory() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Query q = apiContext.getService(Query.class);
        // The two conditions match messages in either direction between this user and the target,
        // and are joined with or before the time, page and order limits.
        Query.Condition sentCondition = q
                .condition("fromId", Query.Condition.Operator.EQ, currentUser.getUserId())
                .and("toId", Query.Condition.Operator.EQ, targetUuid);
        Query.Condition receivedCondition = q
                .condition("fromId", Query.Condition.Operator.EQ, targetUuid)
                .and("toId", Query.Condition.Operator.EQ, currentUser.getUserId());
        this.lastQueryTime = new Timestamp(System.currentTimeMillis());
        q = this.apiContext
                .getService(Query.class)
                .or(sentCondition)
                .or(receivedCondition)
                .and("send", Query.Condition.Operator.LT, this.lastQueryTime)
                .setPageSize(20L)
                .setPage(Long.valueOf(pageOffset))
                .orderBy("send", Query.Order.Direction.DESC);
        // Results come newest first, up to 20 per page.
        Iterator it = messageDao.get(q);
        ArrayList messages = new ArrayList();
        ArrayList messages_history = new ArrayList();
        while (it.hasNext()) {
            messages.add((BaseChat) it.next());
        }
        for (int i = 0, nsize = messages.size(); i < nsize; i++) {
            BaseChat lastMessage = (BaseChat) messages.get(i);
            if (lastMessage == null) break;
            // A message addressed to the target was sent by this user, so it is shown as said.
            lastMessage.setSaid(lastMessage.getToId().compareTo(targetUuid) == 0);
            messages_history.add(lastMessage);
        }
        // arg1 2 marks a history batch for UiHandler; obj stays null for an empty page, which only
        // stops the refresh spinner.
        Message msg = new Message();
        msg.arg1 = 2;
        if (messages_history.size() != 0) {
            msg.obj = messages_history;
        }
        messageHandler.sendMessage(msg);

        if (!messages_history.isEmpty()) {
            pageOffset++;
        }
    }

    /**
     * Switches between voice and text input and closes the attachment menu if open.
     */
    private void onInputClick(View view) {
        inputEdit.clearFocus();
        toggleVoiceMode();
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
            showKeyboard();
        }
    }

    /**
     * Opening hides the keyboard first and shows the menu after a 500 ms delay, sliding it up from
     * one full height below over 400 ms; closing brings the keyboard back.
     */
    private void toggleMenu(View view) {
        if (menuLayout.getVisibility() == View.GONE) {
            hideKeyboard();
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(400);
            menuLayout.postDelayed(() -> showMenu(animation), 500);
        } else {
            menuLayout.setVisibility(View.GONE);
            showKeyboard();
        }
    }

    /**
     * Focus on the text box always closes the attachment menu.
     */
    private void onEditFocusChanged(View view, boolean focused) {
        if (focused) {
            showKeyboard();
            menuLayout.setVisibility(View.GONE);
        } else {
            hideKeyboard();
        }
    }

    private void showMenu(TranslateAnimation animation) {
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.startAnimation(animation);
    }

    /**
     * Pauses any audio, then previews only the first media of the message, and only if that media
     * and its URL can be found.
     */
    private void onPhotoClick(BaseChat messageRecord, BubbleImageView imageView) {
        if (AudioPlayer.isPlaying()) {

            AudioPlayer.pause();
        }
        ArrayList<BaseChatMedia> mediaList = new ArrayList<>();
        Set<UUID> mediaIds = messageRecord.getMediaIds();
        if (mediaIds == null || mediaIds.isEmpty()) return;
        UUID uuid = mediaIds.iterator().next();
        BaseChatMedia chatMedia = mediaManager.findMedia(uuid);
        if (chatMedia == null) return;
        URL mediaUrl = chatMedia.getData();
        if (mediaUrl == null) return;
        mediaList.add(chatMedia);
        showPhoto(mediaList);
    }

    /**
     * The URL's file part is used as a local path, and nothing plays if that file is absent.
     */
    private void playAudio(UUID mediaId, URL mediaUrl) {
        if (mediaUrl == null) return;
        File targetFilePath = new File(mediaUrl.getFile());
        if (targetFilePath.exists()) {
            AudioPlayer.play(targetFilePath.getAbsolutePath(), this::refreshAudioIcon);
        }
    }

    /**
     * Only changes the button's label and colour; returning false leaves the touch to the button's
     * own handling.
     */
    private boolean onVoiceTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.voiceButton.setText(this.getString(R.string.recorder_button_recording));
            this.voiceButton.setTextColor(this.context.getResources().getColor(R.color.white));
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.voiceButton.setText(this.getString(R.string.recorder_button_normal));
            this.voiceButton.setTextColor(this.context.getResources().getColor(R.color.black));
        }
        return false;
    }

    /**
     * With no target the spinner is stopped at once and nothing loads.
     */
    private void startLoadHistory() {
        if (targetLabel == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        new Thread(this::loadHistory).start();
    }

    /**
     * The chooser reports each tick and untick; only the selection held when it closes is applied.
     */
    private void openContactChooser(View view) {
        if (getActivity() != null) {
            this.apiContext.getApi(UrlResolver.class).requestSync((FragmentHost) getActivity(), new SyncHelper.SelectionListener() {
                @Override
                public void onItemChanged(LabeledSyncItem gisObject, boolean selected) {
                    if (selected) {
                        pendingUuid = gisObject.getSyncId();
                        pendingLabel = gisObject.getLabel();
                    } else {
                        pendingUuid = null;
                        pendingLabel = null;
                    }
                }

                @Override
                public boolean shouldSkip(LabeledSyncItem gisObject) {
                    return false;
                }

                // A new adapter replaces the old one, so the previous contact's bubbles are
                // dropped, paging and messageMap restart and history loads for the new target.
                @Override
                public void onDismiss() {
                    if (pendingLabel != null) {
                        targetLabel = pendingLabel;
                        targetUuid = pendingUuid;
                        pageOffset = 0;
                        messageMap.clear();
                        messageAdapter = new MessageAdapter(context, chooserService, mediaManager);
                        messageAdapter.setItemClickListener(ChatFragment.this::onAudioItemClick);
                        messageAdapter.setImageClickListener(ChatFragment.this::onPhotoClick);
                        recyclerView.setAdapter(messageAdapter);
                        updateTitle();
                        startLoadHistory();
                    }
                }
            }, false);
        }
    }

    /**
     * voiceMode is true while the record button is shown; the icon is set to the mode the next tap
     * will switch to.
     */
    private void toggleVoiceMode() {
        if (!voiceMode) {
            hideKeyboard();
            inputEdit.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(R.mipmap.ic_voice);
        } else {
            inputEdit.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
            showKeyboard();
            voiceIcon.setImageResource(R.mipmap.ic_keyboard);
        }
        voiceMode = !voiceMode;
    }

    private void showKeyboard() {
        inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Targets the last item, so new bubbles come into view.
     */
    private void scrollToBottom() {
        scrollToPosition(recyclerView, messageAdapter.getItemCount() - 1);
    }

    /**
     * For example, with items 10 to 15 visible and position 12, the child at index 2 is found and
     * the list scrolls by its top, bringing item 12 to the top of the list.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (position < firstItem || position > lastItem) {
            // 如果要滚动的位置在当前可见的位置之外，则直接滚动到指定位置内
            recyclerView.smoothScrollToPosition(position);
        } else {
            // 当要滚动的位置已经可见在屏幕的项时，计算需要向上或向下滚动多少距离
            int offset = position - firstItem;
            if (offset >= 0 && offset < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(offset).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        }
    }

    /**
     * With no target, or a target labelled with the chat room string, the title shows the chat
     * room string.
     */
    private void updateTitle() {
        if (targetLabel != null && !targetLabel.equals(getString(R.string.chat_room))) {
            titleBar.setTitle(targetLabel);
        } else {
            titleBar.setTitle(getString(R.string.chat_room));
        }
    }

    // Puts the chat target into the fragment arguments.
    public static void arguments(Bundle bundle, UUID uuid, String label) {
        // The UUID is stored as a string for onCreate to parse back, and an empty label is not
        // stored.
        if (uuid != null) {
            bundle.putString(ARG_TARGET_UUID, uuid.toString());
        }
        if (label != null && !label.isEmpty()) {
            bundle.putString(ARG_TARGET_LABEL, label);
        }
    }

    /**
     * Sets the target only when both parts are given; it does not reload history or the title by
     * itself.
     */
    public void noticeJump(String label, UUID uuid) {
        if (label == null || uuid == null) {
            return;
        }
        this.targetLabel = label;
        this.targetUuid = uuid;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        configureImageLoader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked items are handled in a post to the fragment's view, after the result callback
        // returns.
        if (requestCode == 545 && resultCode == Activity.RESULT_OK) {
            List pickedList = Phoenix.result(data);
            assert this.getView() != null;
            this.getView().post(() -> handleMediaResults(pickedList));
        }

    }

    /**
     * Reads the target from arguments, then sets up services, which must happen before
     * onCreateView binds the views.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arg = getArguments();
        if (arg != null) {
            if (arg.containsKey(ARG_TARGET_UUID)) {
                this.targetUuid = UUID.fromString(arg.getString(ARG_TARGET_UUID));
            }
            if (arg.containsKey(ARG_TARGET_LABEL)) {
                this.targetLabel = arg.getString(ARG_TARGET_LABEL);
            }
        }
        initServices();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        bindViews(view);
        return view;
    }

    /**
     * The JSON is a chat record, and its sender becomes the chat target.
     */
    public void setData(String data) {
        if (data != null) {
            BaseChat record = new JsonCodec().fromJson(data, BaseChat.class);
            targetLabel = record.getFromLabel();
            targetUuid = record.getFromId();
        }
    }

    /**
     * Opens the picker in preview mode with these media, using a request code that
     * onActivityResult does not act on.
     */
    public void showPhoto(List<BaseChatMedia> mMedias) {

        if (mMedias == null || mMedias.isEmpty()) return;
        List<MediaEntity> mPickedList = toMediaEntities(mMedias);
        Phoenix.with().pickedMediaList(mPickedList)
                .start(this, 3, 274);
    }

    /**
     * A null list gives an empty list; null media and media without a URL are skipped.
     */
    private List<MediaEntity> toMediaEntities(List<BaseChatMedia> mMedias) {
        ArrayList<MediaEntity> result = new ArrayList<>();
        List<BaseChatMedia> list = mMedias == null ? new ArrayList<>() : mMedias;

        for (BaseChatMedia media : list) {
            MediaEntity entity = new MediaEntity();
            if (media == null) continue;
            URL mediaUrl = media.getData();
            String mediaExt = media.getExt();
            if (mediaUrl == null) continue;
            entity.setLocalPath(mediaUrl.getPath());

            // The MIME type joins the class and extension, so "jpg" as an image gives "image/jpg";
            // other class values leave it unset.
            int mediaType = BaseChatMedia.classifyMediaType(mediaExt);
            // 3 = audio, 2 = video, 1 = image
            switch (mediaType) {
                case 3:
                    entity.setMimeType("audio/" + mediaExt);
                    break;
                case 2:
                    entity.setMimeType("video/" + mediaExt);
                    break;
                case 1:
                    entity.setMimeType("image/" + mediaExt);
                    break;
            }

            // Each kept media record must have a datetime, or this line throws.
            entity.setCreateTime(media.getDatetime().getTime());
            result.add(entity);
        }

        return result;
    }

    /**
     * Releases the player, stops watching the store, and drops any posted work on the main
     * handler, including pending latest-message loads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
        context.getContentResolver().unregisterContentObserver(mMessageObserver);
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @SuppressLint("HandlerLeak")
    public class UiHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    BaseChat baseChat = (BaseChat) msg.obj;
                    addMessage(baseChat);
                    break;
                case 2:
                    if (msg.obj != null) {
                        ArrayList<BaseChat> l = (ArrayList<BaseChat>) msg.obj;
                        ArrayList<BaseChat> fresh = new ArrayList<>();
                        for (BaseChat messageRecord : l) {
                            Long id = messageRecord.id;
                            BaseChat tmp = messageMap.get(id);
                            if (tmp == null) {
                                messageMap.put(id, messageRecord);
                                fresh.add(messageRecord);
                            }
                        }
                        messageAdapter.addMessages(fresh);
                        // A full refresh follows the append, then the list scrolls to its end.
                        messageAdapter.notifyDataSetChanged();
                        scrollToBottom();
                    }
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    }

    /**
     * Called when message records change. It adds only the newest message from the target to this user,
     * and addMessage ignores ids already shown.
     */
    public class MessageObserver extends ContentObserver {
        public MessageObserver(Handler h) {
            super(h);
        }

        /**
         * Reads on the main thread and looks only at the single newest message from the target to
         * this user.
         */
        private void loadLatestMessage() {
//           if there has new msg,get the target's msg to this user
            if (targetLabel != null) {
                Iterator latestMsg;
                final Query q = apiContext.getService(Query.class).and("fromId", Query.Condition.Operator.EQ, targetUuid).and("toId", Query.Condition.Operator.EQ, currentUser.getUserId()).orderBy("send", Query.Order.Direction.DESC);
                latestMsg = messageDao.get(q);
                if (latestMsg.hasNext()) {
                    BaseChat message = (BaseChat) latestMsg.next();
                    addMessage(message);
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The load is posted instead of run inside the callback, and onDestroy clears it if it
            // has not run yet.
            mainHandler.post(this::loadLatestMessage);
        }
    }
}
