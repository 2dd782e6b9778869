/*
 * Feeds a RecyclerView chat list from an in-memory list of BaseChat messages. Each message gets a
 * layout chosen from its direction (isSaid) and its MessageType, and each view type is the layout
 * resource ID itself. Binding first fills a shared header: a time stamp on the first row or after
 * a gap of more than five minutes, then the avatar and the sender label. It then fills content
 * specific to the type. Image, video and audio rows ask the MediaSyncManager for a URL
 * asynchronously, post the result to the view, and drop it if the view has since been recycled for
 * another message. Taps go to the item and image listeners, which must be set before a loaded row
 * can be tapped.
 */
package com.eldatec.aars.chatmedia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.UrlResolver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dranotix.android.im.R;
import com.dranotix.android.im.view.BubbleImageView;
import com.dranotix.android.im.view.CircularProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for layout inflation and for every Glide request the adapter makes.
     */
    public Context context;
    /**
     * Chronological list behind the rows. addMessage appends at the end and addMessages inserts at
     * the front, and each is followed by a full notifyDataSetChanged.
     */
    public List<BaseChat> messages;
    //设置资源文件的类型
    public static  final int TYPE_TEXT_SEND = R.layout.item_text_send;
    /**
     * Each view type is a layout resource ID, so onCreateViewHolder can compare viewType against
     * these constants directly, and the values stay distinct because resource IDs are.
     */
    public static  final int TYPE_TEXT_RECEIVE = R.layout.item_text_receive;
    public static  final int TYPE_AUDIO_RECEIVE = R.layout.item_audio_receive ;
    public static  final int TYPE_AUDIO_SEND = R.layout.item_audio_send ;
    public static  final int TYPE_IMAGE_SEND = R.layout.item_image_send ;
    public static  final int TYPE_IMAGE_RECEIVE = R.layout.item_image_receive ;
    public static  final int TYPE_VIDEO_SEND = R.layout.item_video_send ;
    public static  final int TYPE_VIDEO_RECEIVE = R.layout.item_video_receive ;
    /**
     * Catch-all type for MessageType values without their own layout, such as UNDEFINE_MSG. Its
     * holder skips the shared header binding.
     */
    public static  final int TYPE_UNSUPPORTED =R.layout.item_no_support_msg_type;
    /**
     * Supplies media URLs through fetchMedia. The callback may arrive after the row was reused,
     * which is why the bind methods guard with view tags.
     */
    public MediaSyncManager session;
    /**
     * Looks up the sender by UUID and resolves its avatar URL during binding.
     */
    public UrlResolver userProvider;
    /**
     * Receives audio bubble taps. dispatchItemClick calls it with no null check, so it must be set
     * before a loaded audio row is tapped.
     */
    public OnItemClickListener itemClickListener;
    /**
     * Receives image and video thumbnail taps through notifyImageTap and notifyImageClick, which
     * call it with no null check.
     */
    public OnImageClickListener imageClickListener;

    /**
     * Turns a media URL into a filesystem path: url.getFile() drops the scheme, any remaining
     * "file:" text is removed, and the emulated storage prefix is rewritten. Example:
     * file:/storage/emulated/0/chat/a.jpg gives /storage/emulated/0/chat/a.jpg from getFile, then
     * /sdcard/chat/a.jpg.
     */
    private String toLocalPath(URL url) {
        String imgChatUrl = new File(url.getFile()).getAbsolutePath();
        if (imgChatUrl.contains("file:")){
            imgChatUrl = imgChatUrl.replace("file:","");
        }
        if (imgChatUrl.contains("/storage/emulated/0/")){
            imgChatUrl = imgChatUrl.replace("/storage/emulated/0/","/sdcard/");
        }
        return imgChatUrl;
    }

    /**
     * Forwards an audio bubble tap to itemClickListener with a null parent and the holder's root
     * view. The clicked view v is not passed on.
     */
    private void dispatchItemClick(RecyclerView.ViewHolder holder, int position, View v) {
        itemClickListener.onItemClick(holder,null,holder.itemView,position);
    }

    /**
     * Starts with an empty message list, so rows appear only after addMessage or addMessages.
     */
    public MessageAdapter(Context context, UrlResolver userProvider, MediaSyncManager session) {
        this.context = context;
        this.userProvider=userProvider;
        this.session = session;
        messages = new ArrayList<>();
        ScreenUtil.getInstance(context);
    }

    /**
     * Resolves the audio URL for the message at position, then fills the duration text and bubble
     * width once the URL arrives. The message is stored as a tag under R.id.rlAudio. A late
     * callback for a recycled row, whose tag now holds another message, then fails the identity
     * check and is ignored.
     */
    @SuppressLint("SdCardPath")
    private void bindAudioItem(final RecyclerView.ViewHolder holder, final int position, final TextView durationView , final RelativeLayout audioLayout) {
        final BaseChat item = getMessage(position);
        // post() moves the view work onto the UI thread, whatever thread fetchMedia calls
        // back on.
        audioLayout.setTag(R.id.rlAudio, item);
        session.fetchMedia(item, (key, audioUrl) -> audioLayout.post(() -> {
            // This compares references: only the exact BaseChat instance bound last to this layout
            // may update it.
            if (audioLayout.getTag(R.id.rlAudio) == item) loadAudioDuration(audioUrl,audioLayout,holder,position,durationView);
        }));
    }
    /**
     * Same tag guard as the audio path, keyed on R.id.bivPic, applied before the thumbnail loads
     * on the view's thread.
     */
    @SuppressLint("SdCardPath")
    private void bindImageItem(final RecyclerView.ViewHolder holder, final int position,final BaseChat item, final BubbleImageView imageView ) {
        imageView.setTag(R.id.bivPic, item);
        session.fetchMedia(item, (key, imageUrl) -> imageView.post(() -> {
            if (imageView.getTag(R.id.bivPic) == item) loadImageThumb(imageUrl,imageView,item,holder);
        }));
    }
    /**
     * Video rows reuse the image tag key. The result is posted through playImg, but the guard
     * checks the tag on imageView, so both views must come from the same holder.
     */
    @SuppressLint("SdCardPath")
    private void bindVideoItem(final RecyclerView.ViewHolder holder, final int position, final BaseChat item, final BubbleImageView imageView , final ImageView playImg ) {
        imageView.setTag(R.id.bivPic, item);
        session.fetchMedia(item, (key, videoUrl) -> playImg.post(() -> {
            if (imageView.getTag(R.id.bivPic) == item) loadVideoThumb(playImg,videoUrl,imageView,item,holder);
        }));
    }

    /**
     * Shows the play icon. When a URL exists, it also routes taps to the image listener, converts
     * the URL with toLocalPath and hides the row's error layout. The thumbnail then loads with the
     * same Glide options as still images.
     */
    private void loadVideoThumb(ImageView playImg, URL videoUrl, BubbleImageView imageView,BaseChat item, RecyclerView.ViewHolder holder) {
        playImg.setVisibility(View.VISIBLE);
        String imgChatUrl="";
        if(videoUrl!=null){
            imageView.setOnClickListener(v -> notifyImageTap(item, imageView, v));
            imgChatUrl = toLocalPath(videoUrl);
            // The cast to MessageViewHolder is reached only for the two video holder types, and
            // both extend it.
            if (holder instanceof VideoSendViewHolder||holder instanceof VideoReceiveViewHolder){
                ((MessageViewHolder)holder).errorLayout.setVisibility(View.GONE);
            }
        }
        // Centre-cropped to an 80 by 150 dp override at high priority, with the failure image also
        // used as placeholder. DiskCacheStrategy.NONE makes Glide read the file again instead of
        // using its disk cache.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_img_failed)
                .error(R.mipmap.default_img_failed)
                .override(ScreenUtil.dpToPx(80), ScreenUtil.dpToPx(150))
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(imgChatUrl)
                .apply(requestOptions).into(imageView);
    }
    
    /**
     * Acts only when a URL arrived: it enables the tap, hides the error layout, measures the clip
     * and sizes the bubble. The MediaPlayer is prepared synchronously on the calling thread, which
     * is the UI thread because of post.
     */
    private void loadAudioDuration(URL audioUrl, RelativeLayout audioLayout, RecyclerView.ViewHolder holder, int position, TextView durationView) {

        if(audioUrl!=null){
            audioLayout.setOnClickListener(v -> dispatchItemClick(holder, position, v));

            if (holder instanceof AudioSendViewHolder||holder instanceof AudioReceiveViewHolder){
                ((MessageViewHolder)holder).errorLayout.setVisibility(View.GONE);
            }
            //convert millis to appropriate time
            long audioTime = 0;
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(toLocalPath(audioUrl));
                mediaPlayer.prepare();
                // getDuration returns milliseconds and integer division truncates, so 12500 ms
                // becomes 12 seconds.
                audioTime = mediaPlayer.getDuration()/1000;
            } catch (IOException e) {
                // A failed read is only logged. The duration stays 0, so the bubble gets the base
                // width and the text reads 0 seconds.
                e.printStackTrace();
            } finally {
                // Released in finally so the player's native resources are freed on both the
                // success and the failure path.
                mediaPlayer.release();
            }
            // Shown as whole seconds followed by a double quote, for example 12".
            durationView.setText(Math.round(audioTime)+"\"");

            //menyesuaikan panjang chat voice menurut durasi
            int maxWidth = (int) (ScreenUtil.getScreenWidth() / 2 / 120 * (audioTime));
            ViewGroup.LayoutParams layoutParams = audioLayout.getLayoutParams();
            layoutParams.width = ScreenUtil.dpToPx(maxWidth) + ScreenUtil.dpToPx(65);
            // The LayoutParams object is changed in place and set again so the next layout pass
            // uses the new width.
            audioLayout.setLayoutParams(layoutParams);
        }
    }
    /**
     * Same flow as loadVideoThumb but without a play icon. With a URL, it routes taps to the image
     * listener, converts the path and hides the error layout for image holders.
     */
    private void loadImageThumb(URL imageUrl, BubbleImageView imageView,BaseChat item, RecyclerView.ViewHolder holder) {
        String imgChatUrl="";
        if(imageUrl!=null){
            imageView.setOnClickListener(v -> notifyImageClick(item, imageView, v));
            imgChatUrl = toLocalPath(imageUrl);
            if (holder instanceof ImageSendViewHolder||holder instanceof ImageReceiveViewHolder){
                ((MessageViewHolder)holder).errorLayout.setVisibility(View.GONE);
            }
        }
        // Identical Glide options to the video thumbnail, so both media kinds render in the same
        // 80 by 150 dp frame.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_img_failed)
                .error(R.mipmap.default_img_failed)
                .override(ScreenUtil.dpToPx(80), ScreenUtil.dpToPx(150))
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(imgChatUrl).apply(requestOptions).into(imageView);

    }

    /**
     * Video thumbnail tap. The clicked view v is ignored, and the message plus its bubble go to
     * imageClickListener.
     */
    private void notifyImageTap(BaseChat r, BubbleImageView bubbleImageView, View v) {
        imageClickListener.onImageClick(r,bubbleImageView);
    }
    /**
     * Image thumbnail tap, handled the same way as notifyImageTap.
     */
    private void notifyImageClick(BaseChat r, BubbleImageView bubbleImageView, View v) {
        imageClickListener.onImageClick(r,bubbleImageView);
    }

    /**
     * Builds a new list in reverse order and leaves the input untouched: [a, b, c] becomes [c, b,
     * a].
     */
    private List<BaseChat> reverseList(List<BaseChat> list){
        List<BaseChat> realList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            realList.add(list.get(list.size() - i - 1));
        }
        return realList;
    }

    //返回指定位置
    public  BaseChat getMessage(int position) {
        // Returns null only for a null or empty list. Otherwise get throws for a position outside
        // the list, so callers must pass valid adapter positions.
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        return messages.get(position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Despite the parameter name, this sets the image listener, not the item listener.
     */
    public void setImageClickListener(OnImageClickListener itemClickListener) {
        this.imageClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Appends at the end, the newest position, then redraws every row.
     */
    public void addMessage(BaseChat message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    public void addMessages(List<BaseChat> messages) {
        //翻转这个messages
        List<BaseChat> realList = reverseList(messages);
        // The batch is reversed, then inserted at index 0: [m3, m2, m1] ahead of an existing [m4]
        // gives [m1, m2, m3, m4].
        this.messages.addAll(0,realList);
        // A full refresh makes every visible row rebind, so time headers that depend on the
        // previous row are recomputed after the insert shifts positions.
        notifyDataSetChanged();
    }

    /**
     * Maps direction and MessageType to a layout ID. isSaid picks the send layouts, otherwise the
     * receive layouts are used. Any type other than TEXT, AUDIO, IMAGE or VIDEO, such as
     * UNDEFINE_MSG, yields TYPE_UNSUPPORTED.
     */
    @Override
    public int getItemViewType(int position) {
        final BaseChat message = getMessage(position);
        if (message != null) {
            boolean isSay = message.isSaid();
            MessageType type = message.getMessageType();
            if (isSay) { //自己

                if (type.equals(MessageType.TEXT)) {
                    return TYPE_TEXT_SEND ;
                }else if (type.equals(MessageType.AUDIO)) {
                    return TYPE_AUDIO_SEND ;
                }else if (type.equals(MessageType.IMAGE)) {
                    return TYPE_IMAGE_SEND ;
                }else if (type.equals(MessageType.VIDEO)) {
                    return TYPE_VIDEO_SEND ;
                }else {
                    return  TYPE_UNSUPPORTED;
                }
            } else {

                if (type.equals(MessageType.TEXT)) {
                    return TYPE_TEXT_RECEIVE ;
                }else if (type.equals(MessageType.AUDIO)) {
                    return TYPE_AUDIO_RECEIVE;
                }else if (type.equals(MessageType.IMAGE)) {
                    return TYPE_IMAGE_RECEIVE ;
                }else if (type.equals(MessageType.VIDEO)) {
                    return  TYPE_VIDEO_RECEIVE;
                } else {
                    return TYPE_UNSUPPORTED;
                }
            }
        }
        // Reached only when getMessage returns null, which means the list is empty. The default
        // type matches no layout constant and so falls to the else branch of onCreateViewHolder.
        return super.getItemViewType(position);
    }

    /**
     * Binds the shared header for every holder except UnsupportedViewHolder. It then dispatches on
     * holder class to fill text or start an asynchronous media load.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseChat item = getMessage(position);
        if (!(holder instanceof UnsupportedViewHolder) ){
            // Assumes a non-null message with a send time. Both curTime and the previous row's
            // time are epoch milliseconds.
            long curTime = item.getSendTime().getTime();
            String time="";
            // Example: times of 10:00:00 and 10:05:01 differ by 301000 ms, which is over the
            // 300000 ms limit, so the header shows. A four-minute gap hides it.
            if (position > 0) {
                long lastTime = getMessage(position - 1).getSendTime().getTime();//上一条的时间
                //前后两条时间差大于五分钟显示
                if (curTime - lastTime > 5.0 * 60 * 1000) {
                    //与上一条对话梳子呢差距大于5分钟，显示时间
                    ((MessageViewHolder)holder).timeView.setVisibility(View.VISIBLE);
                    // Every branch sets visibility explicitly because a recycled holder keeps the
                    // visibility and text from the message it showed before.
                    time = ChatTimeFormatter.formatChatTime(curTime);
                    ((MessageViewHolder)holder).timeView.setText(time);
                }else{
                    //否则不显示
                    ((MessageViewHolder)holder).timeView.setVisibility(View.GONE);
                }
            }else{
                //第一条
                ((MessageViewHolder)holder).timeView.setVisibility(View.VISIBLE);
                time = ChatTimeFormatter.formatChatTime(curTime);
                ((MessageViewHolder)holder).timeView.setText(time);
            }

            UUID fromId = item.getFromId();
            // Cancels any avatar load still pending for this holder's previous message and shows
            // the default header image, so a recycled row does not show another sender's picture.
            // Unknown senders and missing URLs keep the default.
            Glide.with(context).clear(((MessageViewHolder) holder).avatarView);
            ((MessageViewHolder) holder).avatarView.setImageResource(R.mipmap.default_header);
            LabeledSyncItem user = userProvider.findByUuid(fromId);
            if (user != null){
                URL avatarUrl = userProvider.resolveUrl(user);
                if (avatarUrl != null){
                    // Same path conversion as toLocalPath, but without the /sdcard/ rewrite.
                    String avatarLocalPath = new File(avatarUrl.getFile()).getAbsolutePath();
                    if (avatarLocalPath.contains("file:")){
                        avatarLocalPath = avatarLocalPath.replace("file:","");
                    }
                    // Same sizing and caching as the media thumbnails, with the default header as
                    // placeholder and error image.
                    RequestOptions headrequestOptions = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.default_header)
                            .error(R.mipmap.default_header)
                            .override(ScreenUtil.dpToPx(80), ScreenUtil.dpToPx(150))
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(context).load(avatarLocalPath)
                            .apply(headrequestOptions).into(((MessageViewHolder) holder).avatarView);
                }
            }


            ((MessageViewHolder) holder).nameView.setText(item.getFromLabel());
        }

        // Text holders show the message body directly, and media holders hand off to the bind
        // methods, which finish asynchronously. UnsupportedViewHolder matches no branch and shows
        // only its inflated layout.
        if (holder instanceof TextSendViewHolder) {
            TextSendViewHolder textHolder = (TextSendViewHolder) holder;
            textHolder.textView.setText(item.getMessage());
        }else if (holder instanceof TextReceiveViewHolder) {
            TextReceiveViewHolder textHolder = (TextReceiveViewHolder) holder;
            textHolder.textView.setText(item.getMessage());
        } else if (holder instanceof ImageSendViewHolder) {
            ImageSendViewHolder imageHolder = (ImageSendViewHolder) holder;
            bindImageItem(holder, position,item, imageHolder.imageView);
        }else if (holder instanceof ImageReceiveViewHolder) {
            ImageReceiveViewHolder imageHolder = (ImageReceiveViewHolder) holder;
            bindImageItem(holder, position,item, imageHolder.imageView);
        } else if (holder instanceof VideoSendViewHolder) {
            VideoSendViewHolder videoHolder = (VideoSendViewHolder) holder;
            bindVideoItem(holder, position,item, videoHolder.imageView, videoHolder.playIcon);
        }else if (holder instanceof VideoReceiveViewHolder) {
            VideoReceiveViewHolder videoHolder = (VideoReceiveViewHolder) holder;
            bindVideoItem(holder, position,item, videoHolder.imageView, videoHolder.playIcon);
        } else if (holder instanceof AudioSendViewHolder) {
            AudioSendViewHolder audioHolder = (AudioSendViewHolder) holder;
            bindAudioItem(holder, position,audioHolder.durationView,audioHolder.audioLayout);
        }else if(holder instanceof AudioReceiveViewHolder){
            AudioReceiveViewHolder audioHolder = (AudioReceiveViewHolder) holder;
            bindAudioItem(holder, position,audioHolder.durationView,audioHolder.audioLayout);
        }
    }

    /**
     * viewType is a layout ID from getItemViewType, so each branch inflates that same layout.
     * Anything unmatched, including TYPE_UNSUPPORTED, gets the no-support layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TEXT_SEND) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only for layout parameters.
            View view = LayoutInflater.from(context).inflate(R.layout.item_text_send, parent, false);
            return new TextSendViewHolder(view);
        } else if (viewType == TYPE_TEXT_RECEIVE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_text_receive, parent, false);
            return new TextReceiveViewHolder(view);
        }else if(viewType == TYPE_AUDIO_SEND){
            View view = LayoutInflater.from(context).inflate(R.layout.item_audio_send, parent, false);
            return new AudioSendViewHolder(view);
        }else if(viewType == TYPE_AUDIO_RECEIVE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_audio_receive, parent, false);
            return new AudioReceiveViewHolder(view);
        } else if(viewType == TYPE_IMAGE_SEND){
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_send, parent, false);
            return new ImageSendViewHolder(view);
        }else if(viewType == TYPE_IMAGE_RECEIVE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_image_receive, parent, false);
            return new ImageReceiveViewHolder(view);
        }else if(viewType == TYPE_VIDEO_SEND){
            View view = LayoutInflater.from(context).inflate(R.layout.item_video_send, parent, false);
            return new VideoSendViewHolder(view);
        }else if(viewType == TYPE_VIDEO_RECEIVE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_video_receive, parent, false);
            return new VideoReceiveViewHolder(view);
        } else {
            View view= LayoutInflater.from(context).inflate(R.layout.item_no_support_msg_type, parent, false);
            return new UnsupportedViewHolder(view);
        }

    }

    /**
     * Looks up the views shared by every row layout. An ID missing from a layout leaves its field
     * null, and onBindViewHolder expects timeView, avatarView and nameView to be present.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView durationView;
        /**
         * Hidden by the media loaders once a URL has arrived.
         */
        public LinearLayout errorLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.tvTime);
            avatarView = itemView.findViewById(R.id.ivAvatar);
            nameView = itemView.findViewById(R.id.tvName);
            // Audio rows read their duration text through this shared field.
            durationView = itemView.findViewById(R.id.tvDuration);
            errorLayout = itemView.findViewById(R.id.llError);
            CircleImageView error = itemView.findViewById(R.id.ivError);
            TextView retry = itemView.findViewById(R.id.tvRetry);
            ProgressBar pbSending = itemView.findViewById(R.id.pbSending);
        }

    }

    //自己发消息
    public class TextSendViewHolder extends MessageViewHolder {
        public TextView textView;

        public TextSendViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvText);
        }
    }
    //别人发的消息
    public class TextReceiveViewHolder extends MessageViewHolder {
        public TextView textView;

        public TextReceiveViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvText);
        }
    }

    /**
     * Adds no views of its own; onBindViewHolder skips all binding for it.
     */
    public class UnsupportedViewHolder extends MessageViewHolder {

        public UnsupportedViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class AudioSendViewHolder extends MessageViewHolder {

        /**
         * The bubble whose tag, click handler and width the audio binding sets.
         */
        public RelativeLayout audioLayout;

        public AudioSendViewHolder(View itemView) {
            super(itemView);

            audioLayout = itemView.findViewById(R.id.rlAudio);
            ImageView audioImg = itemView.findViewById(R.id.ivAudio);
        }
    }

    public class AudioReceiveViewHolder extends MessageViewHolder {

        public RelativeLayout audioLayout;

        public AudioReceiveViewHolder(View itemView) {
            super(itemView);

            audioLayout = itemView.findViewById(R.id.rlAudio);
            ImageView audioImg = itemView.findViewById(R.id.ivAudio);
        }
    }

    public class ImageSendViewHolder extends MessageViewHolder {

        public BubbleImageView imageView;

        public ImageSendViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bivPic);
            LinearLayout errorLayout = itemView.findViewById(R.id.llError);
        }
    }
    public class ImageReceiveViewHolder extends MessageViewHolder {

        public BubbleImageView imageView;

        public ImageReceiveViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bivPic);
            LinearLayout errorLayout = itemView.findViewById(R.id.llError);
        }
    }

    public class VideoSendViewHolder extends MessageViewHolder {

        public BubbleImageView imageView;
        public CircularProgressBar instance;
        /**
         * Made visible when the video URL callback runs.
         */
        public ImageView playIcon;
        public VideoSendViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bivPic);
            instance = itemView.findViewById(R.id.cpbLoading);
            playIcon = itemView.findViewById(R.id.ivPlay);
            LinearLayout errorLayout = itemView.findViewById(R.id.llError);

        }
    }

    public class VideoReceiveViewHolder extends MessageViewHolder {

        public BubbleImageView imageView;
        public CircularProgressBar instance;
        public ImageView playIcon;

        public VideoReceiveViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.bivPic);
            instance = itemView.findViewById(R.id.cpbLoading);
            playIcon = itemView.findViewById(R.id.ivPlay);

        }
    }

    /**
     * Called for audio bubble taps. From dispatchItemClick, parent is null and itemView is the
     * holder's root.
     */
    public interface OnItemClickListener {

        void onItemClick(final RecyclerView.ViewHolder viewHolder, ViewGroup parent, View itemView, int position);
    }

    /**
     * Called for image and video thumbnail taps with the message and the tapped bubble.
     */
    public interface OnImageClickListener {
         void onImageClick(BaseChat r, BubbleImageView bubbleImageView);
    }


}
