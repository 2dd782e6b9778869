/*
 * Holds one training exam result stored in the trainingExamRecords table: the number of questions,
 * the score and the number of correct answers, all 0 until set.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

@EntityTable(name = "trainingExamRecords")
public class TrainingExamRecord extends UserEntity {

    /**
     * Plain ints with no check linking the three values. The score is stored as given, not derived
     * from the counts.
     */
    public int questionCount;
    public int examScore;
    public int correctCount;

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getExamScore() {
        return examScore;
    }

    public void setExamScore(int examScore) {
        this.examScore = examScore;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }
}
