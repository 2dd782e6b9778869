/*
 * Training question entity in the trainingQuestions table, holding the question text, options,
 * answer letter, ordering, scoring and answer statistics. getAnswerIndex turns the answer letter
 * into a 1-based option number.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.UserEntity;

/**
 * 训练题目
 */
@EntityTable(name = "trainingQuestions")
public class TrainingQuestion extends UserEntity {
    /**
     * 题目
     */
    public String content;
    /**
     * 选项1
     */
    public String optionA;
    /**
     * 选项2
     */
    public String optionB;

    /**
     * 答案
     */
    public String answer;
    /**
     * 题目顺序
     */
    public int order;
    /**
     * 默认分数
     */
    public int score;
    /**
     * 提示信息
     */
    public String hint;
    /**
     * 积分设置
     */
    public int points;
    /**
     * 标题、难度、选项(JSON数组)、答题次数、答对次数、答案详解(training_question 表的列)
     */
    public String label;
    public int level;
    public String options;
    /**
     * times and rights are nullable Integer, unlike the int fields, so a missing count stays null
     * rather than 0.
     */
    public Integer times;
    public Integer rights;
    public String comments;

    /**
     * 默认(A)正确编号是1,以此类推
     */
    public int getAnswerIndex() {
        // Comparison is exact and case-sensitive: "C" gives 3, while "c", "E" or an empty string
        // give -1. answer must not be null here.
        if (answer.equals("A")) return 1;
        else if (answer.equals("B")) return 2;
        else if (answer.equals("C")) return 3;
        else if (answer.equals("D")) return 4;
        else return -1;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    /**
     * Overrides the inherited label accessor to return this entity's own label field.
     */
    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Integer getRights() {
        return rights;
    }

    public void setRights(Integer rights) {
        this.rights = rights;
    }
}
