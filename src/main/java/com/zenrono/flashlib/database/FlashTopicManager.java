/*
 * Wraps a FlashTopicDAO so callers store and read topics through one object. openQuestionDB must
 * report success before insert, getAllTopics or delete are used. Each of these passes its
 * arguments straight to the DAO and returns its result.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;

import com.zenrono.flashlib.data.FlashTopic;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.List;

public class FlashTopicManager {

    private FlashTopicDAO flashTopicDAO;

    public FlashTopicManager(Context ctx) {
       setFlashTopicDAO(new FlashTopicDAO(ctx));
    }

    /**
     * The result is true only when the DAO's open() returns non-null. A thrown SQLException is
     * logged and gives false.
     */
    public boolean openQuestionDB() {
        boolean result = false;
        try {
            if (getFlashTopicDAO().open() != null) {
                result = true;
            }
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }

        return result;
    }

    public void closeQuestionDB() {

    }

    public long insert(FlashTopic topic) {
        return getFlashTopicDAO().insert(topic);
    }

    public List<FlashTopic> getAllTopics(int projectId) {
        return getFlashTopicDAO().getAllTopics(projectId);
    }

    public FlashTopicDAO getFlashTopicDAO() {
        return flashTopicDAO;
    }

    public void setFlashTopicDAO(FlashTopicDAO flashTopicDAO) {
        this.flashTopicDAO = flashTopicDAO;
    }

    /**
     * This uses the field directly, unlike the other methods, so a DAO set through
     * setFlashTopicDAO is used here too.
     */
    public void delete(int currentProjectId) {
        flashTopicDAO.delete(currentProjectId);
    }
   
}
