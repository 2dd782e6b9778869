/*
 * Form for entering a new four-option training question and saving it to the local store together
 * with a sync task that posts it to trainingQuestions. Saving starts only from apply, which opens
 * a confirmation dialog; its handler validates the inputs, inserts the entity and its sync task,
 * and pops the fragment on success. Back opens a cancel dialog whose confirm pops the fragment
 * without saving.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.rallatra.patrol.TrainingQuestion;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.JsonCodec;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;

import java.io.StringWriter;
import java.util.ArrayList;

import org.sqlite.database.SQLException;

/**
 * 新增试题界面，录入试题内容并加入同步队列
 */
public class TrainingAddFragment extends BaseFragment  {
    public ValueFormatter mUserInterface = null;

    /**
     * 当前用户授权信息
     */
    public AuthRequestInfo session;

    /**
     * 在线试题实体管理器
     */
    public EntityStore<TrainingQuestion> questionRepository;
    /**
     * 实体同步记录管理器
     */
    public SyncRecordStore entitySync;

    public EditText labelInput;
    public EditText contentInput;
    public EditText optionAInput;
    public EditText optionBInput;
    public EditText optionCInput;
    public EditText optionDInput;
    public EditText correctOptionInput;
    public EditText commentsInput;

    /**
     * Snapshot of the inputs; hasEmptyField fills these and saveQuestion reads them afterwards.
     */
    public String label;
    public String content;
    public String optionA;
    public String optionB;
    public String optionC;
    public String optionD;
    public String correctOption;
    public String comments;

    public ApiImplContext apiContext;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
        apiContext = apiImplContext();
        AuthManager authManager = apiContext.getApi(AuthManager.class);
        mUserInterface = apiContext.getApi(ValueFormatter.class);

        // Taken once at creation; saveQuestion passes it to initializeFromWithKeys for each new
        // question.
        this.session = authManager.getRequest();

        questionRepository = BaseFragment.repository(apiContext, TrainingQuestion.class);
        entitySync = BaseFragment.entitySync(apiContext);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_training_add, container, false);

        initViews(view);

        return view;
    }


    @Override
    public boolean stash() {
        return true;
    }

    @Override
    public void showCancelDialog() {
        DialogBuilder.Builder dialog = new DialogBuilder.Builder(getActivity());
        dialog.title = getString(R.string.MessageTips);
        dialog.message = getString(R.string.CancelTips);
        dialog.positiveText = getString(android.R.string.ok);
        // Confirming discards the form via onCancelConfirmed.
        dialog.positiveListener = (di, i) -> onCancelConfirmed(di, i);
        dialog.negativeText = getString(android.R.string.cancel);
        dialog.negativeListener = (di, i) -> {
            di.dismiss();
        };
        dialog.show();
    }

    public void showSaveDialog() {
        DialogBuilder.Builder dialog = new DialogBuilder.Builder(getActivity());
        dialog.title = getString(R.string.MessageTips);
        dialog.message = getString(R.string.SaveTips);
        dialog.positiveText = getString(android.R.string.ok);
        // Only confirmation leads to validation and saving.
        dialog.positiveListener = (di, i) -> onSaveConfirmed(di, i);
        dialog.negativeText = getString(android.R.string.cancel);
        dialog.negativeListener = (di, i) -> {
            di.dismiss();
        };
        dialog.show();
    }

    private void onCancelConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Leaves the form without saving anything.
        getFragmentManager().popBackStack();
    }

    private void initViews(View view) {
        labelInput = view.findViewById(R.id.train_label);
        contentInput = view.findViewById(R.id.train_add_content);
        optionAInput = view.findViewById(R.id.train_add_option_a);
        optionBInput = view.findViewById(R.id.train_add_option_b);
        optionCInput = view.findViewById(R.id.train_add_option_c);
        optionDInput = view.findViewById(R.id.train_add_option_d);
        correctOptionInput = view.findViewById(R.id.train_add_option_correct);
        commentsInput = view.findViewById(R.id.train_add_comments);
    }

    /**
     * Reads every input into the string fields as a side effect and reports whether any required
     * one is empty. comments is read but may be empty. saveQuestion relies on this read happening
     * before it uses the fields.
     */
    private boolean hasEmptyField() {
        label = labelInput.getText().toString();
        content = contentInput.getText().toString();
        optionA = optionAInput.getText().toString();
        optionB = optionBInput.getText().toString();
        optionC = optionCInput.getText().toString();
        optionD = optionDInput.getText().toString();
        correctOption = correctOptionInput.getText().toString();
        comments = commentsInput.getText().toString();
        return label == null || label.isEmpty()
                || content == null || content.isEmpty()
                ||optionA==null||optionA.isEmpty()
                ||optionB==null||optionB.isEmpty()
                ||optionC==null||optionC.isEmpty()
                ||optionD==null||optionD.isEmpty()
                || correctOption == null || correctOption.isEmpty();
    }

    private void onSaveConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        showLoadingDialog(getString(R.string.Uploading));
        // The loading dialog closes on both outcomes, but only a successful save leaves the form,
        // so after a failure the entered text remains for correction.
        if (saveQuestion()){
            closeLoadingDialog();
            getFragmentManager().popBackStack();
        } else {
            closeLoadingDialog();
        }

    }

    /**
     * 创建新的试题并加入同步队列
     *
     * @return 输入校验通过且保存成功时返回 true
     */
    private boolean saveQuestion() {
        if (hasEmptyField()) {
            Toast.makeText(
                    context,
                    getString(R.string.not_null_toast),
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        }
        // The answer must be exactly one uppercase letter from A to D; input such as "a" or "A "
        // is rejected.
        if(!correctOption.equals("A")
                &&!correctOption.equals("B")
                &&!correctOption.equals("C")
                &&!correctOption.equals("D")){
            Toast.makeText(
                    context,
                    getString(R.string.option_correct_hint),
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        }
        TrainingQuestion entity = new TrainingQuestion();
        entity.initializeFromWithKeys(apiImplContext(), this.session);

        entity.setLabel(label);
        entity.setContent(content);
        entity.setAnswer(correctOption);
        entity.comments = comments;
        // Options are stored as one JSON-encoded string built from a four-element list in A, B, C,
        // D order, matching the answer letters.
        ArrayList<String> options = new ArrayList<String>();
        options.add(optionA);
        options.add(optionB);
        options.add(optionC);
        options.add(optionD);
        JsonCodec hr= new JsonCodec();
        StringWriter w = new StringWriter();
        hr.writeTo(options, options.getClass(), w);
        String optionsValue = w.toString();
        entity.setOptions(optionsValue);

        entity.setEs(0);

        try {
            // The row is inserted first because its generated id is the target of the sync task;
            // the task id is then written back to the row.
            entity.id = this.questionRepository.insert(entity);
            entity.syncTaskId = entitySync.insert(
                    getString(R.string.sync_tag_training_question_bank),
                    null, null,
                    HttpClient.HttpMethod2.POST,
                    "trainingQuestions",
                    entity.id
            );
            questionRepository.update(entity, "syncTaskId");
        } catch (SQLException e) {
            // The error is logged only in debug mode; returning false keeps the form open.
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean apply() {
        // Returns false; saving happens only after the user confirms in the dialog.
        showSaveDialog();
        return false;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back and asks for confirmation instead of leaving directly.
        showCancelDialog();
        return true;
    }

}
