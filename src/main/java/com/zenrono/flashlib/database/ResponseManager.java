/*
 * Fronts ResponseDAO for stored user responses to questions. openresponseDB must return true
 * before the other methods are used. Each of them forwards to the same-named DAO method and
 * returns its result unchanged.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;

import com.zenrono.flashlib.data.Response;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.List;
import java.util.Map;

public class ResponseManager {

    private ResponseDAO responseDAO;

    public ResponseManager(Context ctx) {
        responseDAO = new ResponseDAO(ctx);
    }

    /**
     * The result is true only when the DAO's open() returns non-null. A thrown SQLException is
     * logged and gives false.
     */
    public boolean openresponseDB() {
        boolean result = false;
        try {
            if (responseDAO.open() != null) {
                result = true;
            }
        } catch (SQLException e) {
            LoginLibUtils.logException(e);
        }

        return result;
    }

    public void closeresponseDB() {

    }

    public long insert(Response response) {
        return responseDAO.insert(response);
    }

    /**
     * The question id is a String here, while the project id is an int.
     */
    public Response getResonseForProjectQuestion(int projectId, String questionId) {
        return responseDAO.getResonseForProjectQuestion(projectId, questionId);
    }

    public List<Response> getAllResonseForProject(int currentProjectId, int topicId) {
        return responseDAO.getAllResonseForProject(currentProjectId, topicId);
        
    }

    public List<Response> getAllResonses() {
       return  responseDAO.getAllResonses();
    }

    /**
     * This removes responses for the listed question ids in one project; the int-only overload
     * passes just the project id.
     */
    public void delete(List<String> questionIdsToBeDeleted, int currentProjectId) {
       responseDAO.delete(questionIdsToBeDeleted , currentProjectId);
    }

    public void delete(int currentProjectId) {
        responseDAO.delete(currentProjectId);
    }

    /**
     * The map, keyed by Integer, goes to the DAO as given; the DAO builds the favourite list from
     * it.
     */
    public List<Response> getFavouriteResponses(Map<Integer, Response> responses) {
        return responseDAO.getFavouriteResponses(responses);
    }

    public List<Response> getUnknownFavouriteResponses(Map<Integer, Response> responses) {
       return responseDAO.getUnknownFavouriteResponses(responses);
    }

}
