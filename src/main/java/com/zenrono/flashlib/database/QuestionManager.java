/*
 * Fronts QuestionDAO for stored questions. Every method forwards its arguments to the DAO and
 * returns the result unchanged, so the only logic here is the open check. openQuestionDB must
 * return true before the query, mark and delete methods are called.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zenrono.flashlib.data.QUES_FAV;
import com.zenrono.flashlib.data.Question;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.List;

public class QuestionManager {

    private QuestionDAO questionDAO;

    public QuestionManager(Context ctx) {
       questionDAO = new QuestionDAO(ctx);
    }

    /**
     * The result is true only if the DAO's open() returns non-null. A thrown SQLException is
     * logged and gives false, so callers should check the flag before querying.
     */
    public boolean openQuestionDB() {
        boolean result = false;
        try {
            if (getQuestionDAO().open() != null) {
                result = true;
            }
        } catch (SQLException e) {
           LoginLibUtils.logException(e);
        }

        return result;
    }

    public void closeQuestionDB() {

    }

    public long insert(Question question) {
        return questionDAO.insert(question);
    }

    public List<Question> getQuestionsByProject(int projectId, int topicId) {
        return questionDAO.getQuestionsByProject(projectId, topicId);
    }
    
    /**
     * This per-topic overload returns a single Integer. The project-only overload further down
     * returns a Cursor.
     */
    public Integer getQuestionsCountByProject(int projectId, int topicId) {
        return questionDAO.getQuestionsCountByProject(projectId, topicId);
    }

    public void markQuestionSeen(int projectId, int topicId, int questionId) {
        questionDAO.markQuestionSeen(projectId, topicId, questionId);
    }

    public Question getQuestion(Question question) {
        return questionDAO.getQuestion(question);
    }

    public QuestionDAO getQuestionDAO() {
        return questionDAO;
    }

    public void setQuestionDAO(QuestionDAO questionDAO) {
        this.questionDAO = questionDAO;
    }

    /**
     * This forwards to getQuestionIdForProject, so a search for this name on the DAO finds
     * nothing.
     */
    public List<String> getAllQuestionIds(int projectId, int topicId) {
        return questionDAO.getQuestionIdForProject(projectId, topicId);
    }

    public List<Question> getUnknownQuestionsByProject(int projectId, int topicId) {
      return  questionDAO.getUnknownQuestionsByProject(projectId, topicId);
    }

    /**
     * This overload removes only the listed question ids within the project; the int-only overload
     * below passes just the project id.
     */
    public void delete(List<String> questionIdsToBeDeleted, int currentProjectId) {
       questionDAO.delete(questionIdsToBeDeleted, currentProjectId);
    }

    public void delete(int currentProjectId) {
       questionDAO.delete(currentProjectId);
        
    }

    /**
     * The QUES_FAV value is passed through as given, and the DAO decides how it is stored.
     */
    public void markFavourite(Question question, QUES_FAV fav) {
       questionDAO.markFavourite(question, fav);
        
    }

    public List<Question> getFavouriteQuestion(int projectId, int topicId) {
        
        return questionDAO.getFavouriteQuestion(projectId, topicId);
    }

    public Integer getFavQuestionsCountByProject(int projectId, int topicId) {
        return questionDAO.getFavQuestionsCountByProject(projectId, topicId);
    }

   
    public Integer getSeenQuestionsCountByProject(int projectId, int topicId) {
        return questionDAO.getSeenQuestionsCountByProject(projectId, topicId);
    }

    /**
     * The result is a Cursor from the DAO, not a number; the caller reads the counts from it and
     * must close it when done.
     */
    public Cursor getQuestionsCountByProject(int projectId) {
        return questionDAO.getQuestionsCountByProject(projectId);
    }

    /**
     * Like the overload above, this returns a Cursor the caller must close; the topic overload
     * returns an Integer.
     */
    public Cursor getSeenQuestionsCountByProject(int projectId) {
        return questionDAO.getSeenQuestionsCountByProject(projectId);
    }

}
