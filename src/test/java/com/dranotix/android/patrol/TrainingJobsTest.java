package com.dranotix.android.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.TrainingAddButton;
import com.apps.lifecycle.TrainingExamButton;
import com.rallatra.patrol.TrainingExamRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Taking an exam (opened before the bank has questions it tells the end of the bank, and started there its option
 * taps and commit neither crash nor post; once they reach it through /jms/amq, right and wrong answers are scored and
 * the record posted) and adding a question. The OK and save controls are pressed.
 */
public class TrainingJobsTest extends SiteJobsTestBase {
    /** The bank starts empty: the site's questions left out. */
    @Override
    StubServer newServer() throws java.io.IOException {
        java.util.Map<String, Object> data = StubServer.loadData();
        ((java.util.Map<?, ?>) data.get("data")).remove("trainingQuestions");
        return new StubServer(data);
    }

    @Test
    public void examIsScoredAndPostedAndAnAddedQuestionIsPosted() throws Exception {
        TrainingFragment empty = open(TrainingExamButton.class);
        assertEquals(activity.getString(R.string.train_end), ShadowToast.getTextOfLatestToast());
        save(empty);
        confirm();
        empty.optionA.performClick();
        empty.commitButton.performClick();
        confirm();
        for (int i = 0; i < 3; i++)
            server.put("trainingQuestions", row("label", "Q" + i, "content", "Question " + i, "level", 1,
                    "options", "[\"a\",\"b\",\"c\",\"d\"]", "answer", "B", "times", i, "comments", "because"), "ranger");
        TrainingFragment exam = openWhen(TrainingExamButton.class, f -> ((TrainingFragment) f).questions.size() == 3);
        save(exam);
        confirm();
        exam.optionB.performClick(); // right
        exam.nextButton.performClick();
        exam.optionB.performClick(); // right
        exam.nextButton.performClick();
        exam.optionC.performClick(); // wrong
        exam.commitButton.performClick();
        confirm();
        assertEquals(View.VISIBLE, exam.commentCard.getVisibility());
        waitFor(() -> serverHas("trainingExamRecords", "answer", 66));
        assertEquals(1, server.records("trainingExamRecords").size()); // none from the empty bank
        assertEquals(3, server.records("trainingExamRecords").get(0).get("total"));
        // Cancel keeps the graded exam open for review; committing it again grades and stores nothing more
        ((DialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        exam.commitButton.performClick();
        confirm();
        assertNull(BaseFragment.repository(api, TrainingExamRecord.class).get(2L));

        TrainingAddFragment add = open(TrainingAddButton.class);
        String[] in = {"Fire", "Which extinguisher?", "water", "foam", "sand", "none", "B", "foam"};
        int[] ids = {R.id.train_label, R.id.train_add_content, R.id.train_add_option_a, R.id.train_add_option_b,
                R.id.train_add_option_c, R.id.train_add_option_d, R.id.train_add_option_correct, R.id.train_add_comments};
        for (int i = 0; i < ids.length; i++) ((EditText) add.getView().findViewById(ids[i])).setText(in[i]);
        save(add);
        confirm();
        waitFor(() -> serverHas("trainingQuestions", "content", "Which extinguisher?"));
    }
}
