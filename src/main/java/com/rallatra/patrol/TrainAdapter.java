/*
 * Shows one button per training question, labelled by its number. When answers are hidden, a
 * button's colour shows whether its answer entry is 0. When answers are visible, it shows whether
 * the chosen answer matches the question's answer index. Questions and answers are parallel lists
 * matched by position. setAnswerVisible switches mode and rebinds every row. Clicks report the
 * question index to the listener set through setListener.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dranotix.android.patrol.R;

import java.util.List;

public class TrainAdapter extends RecyclerView.Adapter<TrainAdapter.QuestionViewHolder> {
    public Context context;
    public List<TrainingQuestion> questions;
    public QuestionClickListener listener;
    /**
     * Parallel to questions. It must hold an entry at each question index, and each entry is
     * unboxed to int on bind.
     */
    public List<Integer> answers;
    /**
     * False after construction. It changes only through setAnswerVisible, which rebinds all rows.
     */
    public boolean answerVisible;

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_train, parent, false);
        return new QuestionViewHolder(view);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        public Button button;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.item_button);

        }
    }

    public TrainAdapter(Context context, List<TrainingQuestion> questions, List<Integer> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
        this.answerVisible = false;
    }

    public static QuestionClickListener getListener(TrainAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, final int position) {
        // getItemCount follows questions, so a shorter answers list fails here.
        TrainingQuestion question = questions.get(position);
        int answer = answers.get(position);
        // Tab-separated label with a 1-based number: position 0 shows "第\t1\t题".
        holder.button.setText("第\t" + (position + 1) + "\t题");
        // In review mode the text turns white. The background is blue when the stored answer
        // equals the question's answer index and red otherwise.
        if (answerVisible) {
            holder.button.setTextColor(context.getResources().getColor(R.color.white));
            if (answer == question.getAnswerIndex()) {
                holder.button.setBackgroundColor(context.getResources().getColor(R.color.blue_dark));
            } else {
                holder.button.setBackgroundColor(context.getResources().getColor(R.color.red_disagree));
            }
        } else {
            // In answering mode, an entry of 0 gives a white background and any other value gives
            // green.
            holder.button.setBackgroundColor(answer == 0 ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.green_agree));
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is fetched at click time, so one set after binding still receives
                // the click. The index is the position captured at bind time.
                getListener(TrainAdapter.this).onQuestionClick(position);
            }
        });
    }

    public void setListener(QuestionClickListener listener) {
        this.listener = listener;
    }

    public void setAnswerVisible(boolean answerVisible) {
        this.answerVisible = answerVisible;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public interface QuestionClickListener {
        void onQuestionClick(int index);
    }
}
