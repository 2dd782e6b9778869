/*
 * Runs a multiple-choice training exam. onCreate loads up to questionLimit questions from the
 * local store, ordered by "times" descending, and builds a parallel answers list of codes: 0 means
 * no answer and 1–4 mean A–D. The start confirmation hides the instructor panel and shows the exam
 * panel. There, the next and previous buttons, horizontal swipes and the grid popup all move the
 * shared index through showQuestion, which clamps it and redraws the question with its saved
 * choice. Submitting grades the answers, saves an exam record, queues it for sync and shows the
 * score.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.TrainAdapter;
import com.rallatra.patrol.TrainingExamRecord;
import com.rallatra.patrol.TrainingQuestion;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import android.support.v4.app.FragmentManager;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.JsonCodec;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.sqlite.database.SQLException;

public class TrainingFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Minimum horizontal travel in pixels between the down and up events of a fling before it
     * counts as a page turn.
     */
    private static final int SCROLL_SWIPE_MIN_DIST = 50;
    public ApiImplContext apiContext;
    public EntityStore<TrainingQuestion> trainingRepository;
    public EntityStore<TrainingExamRecord> examRecordRepository;
    public SyncRecordStore entitySync;
    public List<TrainingQuestion> questions;
    /**
     * Parallel to questions, one entry per question: 0 for unanswered, 1 to 4 for options A to D;
     * restoreAnswer and the checked-change listener rely on this encoding.
     */
    public List<Integer> answers;
    /**
     * Zero-based position of the shown question, shared by the buttons, swipes, grid popup and
     * answer listener.
     */
    public int index;
    private Set<TrainingQuestion> wrongQuestions = new HashSet<>();

    public ValueFormatter mUserInterface = null;

    public AuthRequestInfo instructor;

    public LinearLayout instrLayout;
    public LinearLayout examLayout;
    public TextView instrName;
    public TextView instrTel;
    public TextView examContent;
    public RadioGroup optionGroup;
    public RadioButton optionA;
    public RadioButton optionB;
    public RadioButton optionC;
    public RadioButton optionD;

    public CardView commentCard;
    public TextView commentView;
    public Button commitButton;
    public TextView totalNumberView;
    public TextView popupTotalView;
    public TextView currentNumberView;
    public TextView popupCurrentView;
    public Button nextButton;
    public Button lastButton;
    public GestureDetector gestureDetector;
    /**
     * A swipe to the left (start x more than 50 px right of end x) advances and a swipe to the
     * right goes back; a fling of 30 px does nothing. Index may step out of range here, and
     * showQuestion clamps it back.
     */
    public GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > SCROLL_SWIPE_MIN_DIST) {
                showQuestion(++index);
                return false;
            } else if (e2.getX() - e1.getX() > SCROLL_SWIPE_MIN_DIST) {
                showQuestion(--index);
                return false;
            }
            return false;
        }
    };
    public Button popupCommitButton;
    public LinearLayout bottomLayout;
    public android.widget.PopupWindow popupWindow;
    public View popupView;
    public RecyclerView recyclerView;
    public TrainAdapter gridAdapter;


    private void showFirstTip() {
        Toast.makeText(getContext(), getString(R.string.train_first), Toast.LENGTH_SHORT).show();
    }

    private void showLastTip() {
        Toast.makeText(getContext(), getString(R.string.train_end), Toast.LENGTH_SHORT).show();
    }

    private void confirmStart() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.MessageTips);
        builder.message = getString(R.string.tip_start_exam);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = (d, i) -> onStartConfirmed(d,i);
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (d, i) -> d.dismiss();
        builder.show();
    }

    private void onStartConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        instrLayout.setVisibility(View.GONE);
        examLayout.setVisibility(View.VISIBLE);
    }

    private void onEndConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitExam();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        FragmentManager bsm=getFragmentManager();
        bsm.popBackStack();
    }

    private void onCancelConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        FragmentManager bsm=getFragmentManager();
        bsm.popBackStack();
    }

    /**
     * Out-of-range requests only reset this.index and post a toast, leaving the current question
     * on screen. From question 0, going back calls showQuestion(-1): index returns to 0 and the
     * first-question tip appears. With an empty list, size-1 is -1, so index becomes -1 and the
     * last-question tip shows.
     */
    private void showQuestion(int index) {
        if (index<0){
            this.index = 0;
            getView().post(() -> showFirstTip());
            return;
        }
        if (index > questions.size()-1){
            this.index = questions.size()-1;
            this.currentNumberView.post(() -> showLastTip());
            return;
        }
        // Counters show one-based numbers, so index 4 displays as 5; the popup counter is null
        // until initPopup runs.
        this.currentNumberView.setText((this.index+1)+"");
        if (popupCurrentView != null){
            this.popupCurrentView.setText((this.index+1)+"");
        }

        TrainingQuestion question = questions.get(index);
        this.examContent.setText(question.getContent());

        JsonCodec gson = new JsonCodec();
        // Options are stored as a JSON array and mapped by position to A–D labels, so the first
        // four elements fill the four radio buttons.
        List<String> options = gson.fromJson(question.getOptions(), List.class);
        if (options != null) {
            this.optionA.setText("A. " + options.get(0));
            this.optionB.setText("B. " + options.get(1));
            this.optionC.setText("C. " + options.get(2));
            this.optionD.setText("D. " + options.get(3));
        }
        // A fixed placeholder replaces explanations that are null or empty.
        this.commentView.setText((question.comments != null && !question.comments.isEmpty()) ? question.comments : "没有答案详解");

        //恢复记录
        restoreAnswer();
    }

    /**
     * Maps the stored code back to a radio button. Code 0 clears the check; calling check() fires
     * the checked-change listener, which writes the same code back.
     */
    private void restoreAnswer() {
        switch (this.answers.get(index)) {
            case 0: {
                this.optionGroup.clearCheck();
                break;
            }
            case 1: {
                optionGroup.check(R.id.radio_a);
                break;
            }
            case 2: {
                optionGroup.check(R.id.radio_b);
                break;
            }
            case 3: {
                optionGroup.check(R.id.radio_c);
                break;
            }
            case 4: {
                optionGroup.check(R.id.radio_d);
                break;
            }
        }
    }

    private void confirmEnd() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.MessageTips);
        builder.message = getString(R.string.tip_end_exam);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = (d, i) -> onEndConfirmed(d,i);
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (d, i) -> d.dismiss();
        builder.show();
    }

    /**
     * The phase guard makes a second submission a no-op, and an empty question list posts nothing.
     */
    private void submitExam() {
        if (questions.isEmpty() || phase == ExamPhase.END) return; // nothing to grade or post
        phase = ExamPhase.END;
        for (int i = 0; i < optionGroup.getChildCount(); i++) {
            optionGroup.getChildAt(i).setEnabled(false);
        }

        // Score is the percentage of matching answers, truncated: 7 right of 9 gives 77.
        float score = 0;
        float total = questions.size();
        for (int i = 0; i < total; i++) {
            // Questions with answer code 0 never match and so add nothing to the score.
            if (questions.get(i).getAnswerIndex() == answers.get(i)) {
                score++;
            }
        }
        // After grading, the grid shows correct answers and the explanation card becomes visible
        // for review.
        gridAdapter.setAnswerVisible(true);
        commentCard.setVisibility(View.VISIBLE);
        String scoreString = "您的考试成绩为："+(int)(score/total*100);
        TrainingExamRecord record = new TrainingExamRecord();
        record.initializeFromWithKeys(apiImplContext(),instructor);
        record.setExamScore(60);
        record.setQuestionCount(questions.size());
        record.setCorrectCount((int) (score/total*100));
        try {
            // The record is inserted first because the sync task needs its id. The returned task
            // id is then written back through an update of just the syncTaskId column.
            record.id = this.examRecordRepository.insert(record);
            record.syncTaskId = entitySync.insert(getString(R.string.sync_tag_training_exam_record),null,null,
                    HttpClient.HttpMethod2.POST, "trainingExamRecords",record.id);
            this.examRecordRepository.update(record,"syncTaskId");
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
        // The upload notice and the exit question are added only when a sync task id was recorded.
        if (record.syncTaskId != null){
            scoreString = StringUtils4.concat("数据已上传\n",scoreString,"\n是否退出考场?");
        }
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.tip_exam_result);
        builder.message = scoreString;
        builder.positiveText = getString(android.R.string.ok);
        // Confirming leaves the exam by popping the back stack; cancel keeps the graded exam on
        // screen for review.
        builder.positiveListener = (d, i) -> onExitConfirmed(d,i);
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (d, i) -> d.dismiss();
        builder.show();
    }

    @Override
    public boolean apply() {
        confirmStart();
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean stash() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        showCancelDialog();
        return true;
    }

    @Override
    public void showCancelDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getActivity());
        builder.title = getString(R.string.MessageTips);
        builder.message = getString(R.string.TrainCancelTips);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = (d, i) -> onCancelConfirmed(d,i);
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (d, i) -> d.dismiss();
        builder.show();
    }

    public enum ExamPhase {
        NULL,
        START,
        END
    }

    /**
     * Set to END once submitExam grades the exam; submitExam checks it to block a second
     * submission.
     */
    private ExamPhase phase = ExamPhase.NULL;

    @Override
    public void onClick(View v) {
        // The adapter is refreshed before the popup opens so the grid reflects answers changed
        // since it was last shown.
        if (v.getId() == R.id.layout_bottom){
            gridAdapter.notifyDataSetChanged();
            popupWindow.showAtLocation(v, Gravity.BOTTOM,0,0);
        }
        if (v.getId() == R.id.exam_commit){
            confirmEnd();
        }
        if (v.getId() == R.id.pop_commit){
            confirmEnd();
        }

        // Next and previous change index before the call; showQuestion clamps it at either end.
        if (v.getId() == R.id.exam_next){
            showQuestion(++index);
        }
        if (v.getId() == R.id.exam_last){
            showQuestion(--index);
        }
    }

    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cached here because bindViews and initPopup use it when building the
        // gesture detector, adapter and popup.
        context = getContext();
        this.phase = ExamPhase.NULL;
        apiContext = apiImplContext();
        AuthManager am = apiContext.getApi(AuthManager.class);
        this.mUserInterface = apiContext.getApi(ValueFormatter.class);
        this.instructor = am.getRequest();
        this.trainingRepository = repository(apiContext, TrainingQuestion.class);
        this.examRecordRepository = repository(apiContext, TrainingExamRecord.class);
        this.entitySync = entitySync(apiContext);

        SettingsStore settings = apiContext.getApi(SettingsStore.class);
        String questionSize = settings.get("data.training.size");
        // Without a setting the limit is 100; any other value goes through Integer.parseInt, which
        // throws NumberFormatException on non-numeric text.
        if (questionSize == null || questionSize.isEmpty()) {
            this.questionLimit = 100;
        } else {
            questionSize = settings.get("data.training.size");
            if (questionSize != null){
                this.questionLimit = Integer.parseInt(questionSize);
            }
        }
        // Questions load during onCreate so that onCreateView can render the first question and
        // the counts.
        loadQuestions();
    }

    public int questionLimit;

    private void loadQuestions() {
        this.index = 0;
        this.questions = new ArrayList<>();
        this.answers = new ArrayList<>();
        Query query = this.apiContext.getService(Query.class)
                .setPageSize((long) questionLimit)
                .orderBy("times", Query.Order.Direction.DESC);
        Iterator<TrainingQuestion> iterator = this.trainingRepository.get(query);
        while (iterator.hasNext()) {
            TrainingQuestion question = iterator.next();
            this.questions.add(question);
        }
        // One 0 per question keeps answers the same length as questions, which index lookups in
        // both lists require.
        for (int i=0;i < questions.size();i++) {
            answers.add(0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fg_training, container, false);
        // bindViews runs before initPopup, so its showQuestion call sees the popup counters still
        // null and skips them.
        this.bindViews(root);
        initPopup();
        return root;
    }

    private void initPopup() {
        popupView = LayoutInflater.from(context).inflate(R.layout.pop_train,null);
        popupTotalView= (TextView) popupView.findViewById(R.id.pop_number_all);
        popupCurrentView= (TextView) popupView.findViewById(R.id.pop_number_current);

        popupTotalView.setText(""+questions.size());
        popupCurrentView.setText(""+(index+1));

        popupCommitButton = (Button) popupView.findViewById(R.id.pop_commit);
        popupCommitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEnd();
                popupWindow.dismiss();
            }
        });
        // The adapter receives the fragment's question and answer lists; the bottom-bar click
        // refreshes it before each display.
        gridAdapter = new TrainAdapter(context,questions,answers);
        gridAdapter.setListener(new TrainAdapter.QuestionClickListener() {
            @Override
            public void onQuestionClick(int position) {
                // A grid tap jumps straight to that question and closes the popup.
                index = position;
                showQuestion(index);
                popupWindow.dismiss();
            }
        });
        recyclerView = (RecyclerView) popupView.findViewById(R.id.rc);
        recyclerView.setAdapter(gridAdapter);
        // Questions are laid out in four columns.
        recyclerView.setLayoutManager(new GridLayoutManager(context,4));
        //设置PopWindow的宽高
        int height = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // The popup is full width and three quarters of the display height, so on a 1920 px
        // display it is 1440 px tall.
        popupWindow = new android.widget.PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, height *3/4);
        //使其聚焦
        popupWindow.setFocusable(true);
        //设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        //设置窗口是否能被触摸
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    private void bindViews(View root) {
        RelativeLayout layoutRoot = (RelativeLayout) root.findViewById(R.id.layout);
        this.instrLayout = (LinearLayout) root.findViewById(R.id.layout_instr);
        this.examLayout = (LinearLayout) root.findViewById(R.id.layout_exam);
        this.instrName = (TextView) root.findViewById(R.id.instr_name);
        this.instrTel = (TextView) root.findViewById(R.id.instr_tel);
        this.examContent = (TextView) root.findViewById(R.id.exam_content);
        this.optionGroup = (RadioGroup) root.findViewById(R.id.exam_radio_group);
        this.optionA = (RadioButton) root.findViewById(R.id.radio_a);
        this.optionB = (RadioButton) root.findViewById(R.id.radio_b);
        this.optionC = (RadioButton) root.findViewById(R.id.radio_c);
        this.optionD = (RadioButton) root.findViewById(R.id.radio_d);
        this.commentCard = (CardView) root.findViewById(R.id.card_exam_comment);
        this.commentView = (TextView) root.findViewById(R.id.exam_comment);
        this.commitButton = (Button) root.findViewById(R.id.exam_commit);
        this.totalNumberView = (TextView) root.findViewById(R.id.exam_number_all);
        this.currentNumberView = (TextView) root.findViewById(R.id.exam_number_current);
        this.nextButton = (Button) root.findViewById(R.id.exam_next);
        this.lastButton = (Button) root.findViewById(R.id.exam_last);
        this.lastButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        bottomLayout = (LinearLayout)root.findViewById(R.id.layout_bottom);
        bottomLayout.setOnClickListener(this);
        this.commitButton.setOnClickListener(this);

        // The instructor panel shows the username and token from the current auth request.
        this.instrName.setText(instructor.getUsername());
        this.instrTel.setText(instructor.getToken());
        this.gestureDetector = new GestureDetector(context,flingListener);
        // Touches on the exam panel go to the gesture detector for swipe navigation. Making the
        // panel long-clickable lets it take the down event, so the rest of the gesture still
        // reaches it.
        this.examLayout.setOnTouchListener(this);
        this.examLayout.setLongClickable(true);
        this.optionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (questions.isEmpty()) return; // no question to answer
            if (checkedId == R.id.radio_a && this.optionA.isChecked()) {
                // Inserting at index and removing the old entry, now at index+1, replaces one
                // answer: [0,2,0] at index 1 choosing C becomes [0,3,2,0], then [0,3,0]. A cleared
                // group reports an id that matches no branch, so the stored answer stays.
                this.answers.add(index,1);
                this.answers.remove(index+1);
            }
            if (checkedId == R.id.radio_b && this.optionB.isChecked()) {
                this.answers.add(index,2);
                this.answers.remove(index+1);
            }
            if (checkedId == R.id.radio_c && this.optionC.isChecked()) {
                this.answers.add(index,3);
                this.answers.remove(index+1);
            }
            if (checkedId == R.id.radio_d && this.optionD.isChecked()) {
                this.answers.add(index,4);
                this.answers.remove(index+1);
            }
        });

        // Renders the question at the current index and then sets both counters, with a trailing
        // space, once the total is known.
        showQuestion(this.index);
        this.totalNumberView.setText(questions.size() + " ");
        if (popupTotalView != null)
            this.popupTotalView.setText(questions.size() + " ");
        this.currentNumberView.setText((index + 1) + " ");
        if (popupCurrentView != null)
            this.popupCurrentView.setText((index + 1) + " ");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returns the detector's result; when it is false the panel's own touch handling still
        // runs.
        return gestureDetector.onTouchEvent(event);
    }
}
