/*
 * Keeps per-lesson read progress in the lesson_progress table, one row per chapter, lesson,
 * content type code and user, with a sent_status of "0" for rows not yet sent and "1" for rows
 * already sent. updateLessonProgress is the main entry point: it only ever raises a lesson's read
 * status, updates the row or inserts it when none matched, and rewrites the unsent-progress JSON
 * for that lesson. It then recomputes the chapter percentage through getProgress and saves it with
 * GSChapterProgressDAO. Most methods open the database lazily when mDb is null before querying.
 */
package com.zenrono.reader.gs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.commonlibrary.page.data.GSChapterProgress;
import com.zenrono.commonlibrary.page.data.GSLessonProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.reader.database.CommonDAO;
import com.zenrono.reader.gs.data.ProjectData;
import com.zenrono.reader.gs.manager.GSTopicManager;

import java.util.ArrayList;
import java.util.List;

public class GSLessonProgressDAO extends CommonDAO{
	public GSLessonProgressDAO(Context mCtx)
	{
		super(mCtx);
	}

	/*this method inserts all the progresses into the tables and returns 1*/
	public long insertAll(List<GSLessonProgress> gsLessonProgresses,List<ProjectData>projectDatas){
		// Every row goes through updateLessonProgress with sent status "1", so these rows count as
		// already sent, and cpCount is 0; the method returns 1 whatever happens to each row.
		for(int i=0;i<gsLessonProgresses.size();i++){
			updateLessonProgress(gsLessonProgresses.get(i), "1", projectDatas,0);
		}
		return 1;
	}

	/*this method inserts the gs lesson Progess  */
	public long insert(GSLessonProgress gsLessonProgress,String sentStatus) {

		// A null progress returns -1 before the database is opened.
		if(gsLessonProgress==null)
		{
			return -1;
		}

		if(mDb == null)
		{
			open();
		}

		ContentValues cv = new ContentValues();
		cv.put("chapter_id", gsLessonProgress.getChapterId());
		cv.put("lesson_id", gsLessonProgress.getLessonId());
		cv.put("subject_id", gsLessonProgress.getSubjectId());
		cv.put("user_id", gsLessonProgress.getUserId());
		cv.put("read_status", gsLessonProgress.getReadStatus());
		cv.put("sent_status", sentStatus);
		cv.put("type", gsLessonProgress.getContentType().getCode());		


		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is what the caller receives.
		long count = mDb.insert("lesson_progress", null, cv);
		LoginLibUtils.log("sa"+gsLessonProgress.getUserId(), "inserted"+count);

		return count;
	}

	/*this method sets all the Progress objects send status to true */
	public void setSentStatusDone(List<GSLessonProgress>lessonProgresses)
	{
		// Unlike the other methods, this loop does not open mDb when it is null, so the DAO must
		// already be open.
		for(GSLessonProgress gsLessonProgress: lessonProgresses){
			ContentValues cv = new ContentValues();

			int code=gsLessonProgress.getContentType().getCode();

			cv.put("chapter_id", gsLessonProgress.getChapterId());
			cv.put("lesson_id", gsLessonProgress.getLessonId());
			cv.put("type", gsLessonProgress.getContentType().getCode());
			cv.put("subject_id", gsLessonProgress.getSubjectId());
			cv.put("user_id", gsLessonProgress.getUserId());
			cv.put("read_status", gsLessonProgress.getReadStatus());		
			cv.put("sent_status", "1");

			// The match uses chapter, lesson, type and user but not subject_id, and every column
			// is rewritten from the passed object, including read_status.
			mDb.update("lesson_progress", cv, "chapter_id = ? and lesson_id = ? and type = ? and user_id = ? ",
					new String []{gsLessonProgress.getChapterId(), gsLessonProgress.getLessonId(),code+"",gsLessonProgress.getUserId()});

		}

	}

	/*return the list of Progress objects with sent status false and readstatus greater than 0 which is to be send to the server from database*/
	public List<GSLessonProgress> getProgressForSendingData(String userId){
		if(mDb == null){
			open();
		}

		// Only unsent rows ("0") with a read status above zero are selected, so rows that were
		// never read are not reported.
		Cursor c = mDb.query("lesson_progress", GSLessonProgressModelConstants.LESSON_PROGRESS_ALL_COLUMNS,
				"sent_status = ? and user_id = ? and read_status > 0 ", new String []{"0",userId},null,null, null);

		List<GSLessonProgress>gsLessonProgresses=new ArrayList<GSLessonProgress>();

		while(c.moveToNext()){
			GSLessonProgress gsLessonProgress = cursorTogsLessonProgress(c);
			gsLessonProgresses.add(gsLessonProgress);
		}
		c.close();

		// The fetched list is written out as progress JSON before it is returned; this happens
		// even when the list is empty.
		ProgressJSONWriterUtil progressJsonWriterUtil=new ProgressJSONWriterUtil();
		progressJsonWriterUtil.writeProgressJson(gsLessonProgresses, mCtx);
		return gsLessonProgresses;
	}

	/**
	 * Same query as getProgressForSendingData narrowed to one lesson; updateLessonProgress calls
	 * it after each change.
	 */
	public List<GSLessonProgress> getProgressOfLessonForSendingData(String lessonId,String userId){
		if(mDb == null){
			open();
		}

		Cursor c = mDb.query("lesson_progress", GSLessonProgressModelConstants.LESSON_PROGRESS_ALL_COLUMNS,
				"sent_status = ? and lesson_id = ? and user_id = ? and read_status > 0 "
				, new String []{"0",lessonId,userId},null,null, null);

		List<GSLessonProgress>gsLessonProgresses=new ArrayList<GSLessonProgress>();

		while(c.moveToNext()){
			GSLessonProgress gsLessonProgress = cursorTogsLessonProgress(c);
			gsLessonProgresses.add(gsLessonProgress);
		}
		c.close();

		ProgressJSONWriterUtil progressJsonWriterUtil=new ProgressJSONWriterUtil();
		progressJsonWriterUtil.writeProgressJson(gsLessonProgresses, mCtx);
		return gsLessonProgresses;
	}
	/*this method deletes the progress of a lesson for a user from database */
	public boolean delete(GSLessonProgress gsLessonProgress)
	{
		if(mDb==null)
		{
			open();
		}
		boolean delete = false;

		if(gsLessonProgress != null)
		{
			// The condition has no type clause, so rows of every content type for that chapter,
			// lesson and user are removed; the result is true if at least one row was deleted.
			delete = mDb.delete("lesson_progress", "chapter_id = ? and lesson_id = ? and user_id = ? " , 
					new String []{gsLessonProgress.getChapterId(),gsLessonProgress.getLessonId(),gsLessonProgress.getUserId()}) > 0;
		}
		return delete;
	}

	/*this method update data to the database on receiving a lesson read successfully if its lesson does not exists for this user it inserts the lesson to lesson progress table*/
	public void updateLessonProgress(GSLessonProgress gsLessonProgress,String sentStatus,List<ProjectData>projectData,int cpCount){
		if(mDb == null){
			open();
		}

		ContentValues cv = new ContentValues();		
		int code=gsLessonProgress.getContentType().getCode();

		// The stored row is looked up by lesson, user and type only, and the first match is used.
		GSLessonProgress storedProgress=getLessonProgress(gsLessonProgress.getLessonId(),gsLessonProgress.getUserId(),code);

		// Progress never goes down: a stored status of 3 with an incoming 2, or an incoming 3,
		// returns here, leaving the sent status and the chapter progress untouched.
		if(storedProgress!=null && storedProgress.getReadStatus()>=gsLessonProgress.getReadStatus()){
			return ;
		}

		cv.put("chapter_id", gsLessonProgress.getChapterId());
		cv.put("lesson_id", gsLessonProgress.getLessonId());
		cv.put("type", gsLessonProgress.getContentType().getCode());
		cv.put("subject_id", gsLessonProgress.getSubjectId());
		cv.put("user_id", gsLessonProgress.getUserId());
		cv.put("read_status", gsLessonProgress.getReadStatus());		
		cv.put("sent_status", sentStatus);

		// The update runs first; a count of 0 means no row matched these four keys, so the row is
		// inserted instead.
		int count = mDb.update("lesson_progress", cv, "chapter_id = ? and lesson_id = ? and type = ? and user_id = ? ",
				new String []{gsLessonProgress.getChapterId(), gsLessonProgress.getLessonId(),code+"",gsLessonProgress.getUserId()});

		if(count==0){
			LoginLibUtils.log("insertingdata", gsLessonProgress.getLessonId() + "sa");
			insert(gsLessonProgress,sentStatus);
		}

		// The returned list is discarded; the call is made for its side effect of writing this
		// lesson's unsent progress to JSON.
		getProgressOfLessonForSendingData(gsLessonProgress.getLessonId(), gsLessonProgress.getUserId());

		GSChapterProgressDAO gsChapterProgressDAO=new GSChapterProgressDAO(mCtx);

		GSChapterProgress gsChapterProgress=new GSChapterProgress();


		int progress=0;

		int projectIndex=-1;
		ProjectData temp=new ProjectData();
		// Integer.parseInt throws NumberFormatException if the chapter id is not numeric; the
		// probe's project id and selection are what contains and indexOf compare through
		// ProjectData's equality.
		temp.setProject_id(Integer.parseInt(gsLessonProgress.getChapterId()));
		temp.setSelection(gsLessonProgress.getContentType());
		if(projectData.contains(temp)) {
			projectIndex=projectData.indexOf(temp);
		}

		// When a matching project is found, its count is passed as the minimum lesson count;
		// otherwise 0 is passed, leaving only the count from GSTopicManager.
		if(projectIndex>=0) {
			progress=getProgress(gsLessonProgress.getChapterId(),gsLessonProgress.getUserId(),gsLessonProgress.getContentType().getCode(),
					projectData.get(projectIndex).getCount(), cpCount);
		}
		else {
			progress=getProgress(gsLessonProgress.getChapterId(),gsLessonProgress.getUserId(),gsLessonProgress.getContentType().getCode(),0, cpCount);	
		}
		gsChapterProgress.setChapterId(gsLessonProgress.getChapterId());
		gsChapterProgress.setProgress(progress);
		gsChapterProgress.setContentType(gsLessonProgress.getContentType());
		gsChapterProgress.setSubjectId(gsLessonProgress.getSubjectId());
		gsChapterProgress.setUserId(gsLessonProgress.getUserId());

		// The chapter DAO is opened and closed around this single update.
		gsChapterProgressDAO.open();
		gsChapterProgressDAO.updateChapterProgress(gsChapterProgress);
		gsChapterProgressDAO.close();

	}

	/*this method returns all the lesson progress for a particular user and type for a particular chapter*/
	public ArrayList<GSLessonProgress> getAllLessonProgress(String chapterId,String userId,int type){
		if(mDb == null){
			open();
		}
		Cursor c = mDb.query("lesson_progress", GSLessonProgressModelConstants.LESSON_PROGRESS_ALL_COLUMNS,
				"user_id = ? and type = ? and chapter_id = ? "
				, new String []{userId,type+"",chapterId},null,null, null);

		ArrayList<GSLessonProgress>gsLessonProgresses=new ArrayList<GSLessonProgress>();

		while(c.moveToNext()){
			GSLessonProgress gsLessonProgress = cursorTogsLessonProgress(c);
			gsLessonProgresses.add(gsLessonProgress);
		}
		c.close();

		LoginLibUtils.log("arraylist", "size"+gsLessonProgresses.size());

		return gsLessonProgresses;
	}

	public GSLessonProgress getLessonProgress(String lessonId,String userId,int type){

		if(mDb == null){
			open();
		}

		GSLessonProgress gsLessonProgress=null;

		Cursor c = mDb.query("lesson_progress", GSLessonProgressModelConstants.LESSON_PROGRESS_ALL_COLUMNS,
				"user_id = ? and type = ? and lesson_id = ? "
				, new String []{userId,type+"",lessonId},null,null, null);

		LoginLibUtils.log("lessonId", lessonId);
		LoginLibUtils.log("userId", userId);

		// Only the first matching row is turned into an object; null is returned when nothing
		// matches.
		if(c.moveToNext()){
			gsLessonProgress=cursorTogsLessonProgress(c);
			LoginLibUtils.log("gsLessonProgress", gsLessonProgress.getReadStatus()+"s");
		}

		else{
			LoginLibUtils.log("gsLessonProgress", "is null");

		}
		c.close();
		return gsLessonProgress;
	}
	
	/*this method returns the progress percentage of a particular user for a chapter*/
	
	public int getProgress(String chapterId,String userId,int type,int chapterCount,int actualCount){
		ArrayList<GSLessonProgress> gsLessonProgresses=getAllLessonProgress(chapterId, userId, type);
		int progress=0;
		// Negative read statuses are skipped, so they add nothing to the sum.
		for(GSLessonProgress gsLessonProgress:gsLessonProgresses){
			if(gsLessonProgress.getReadStatus()>=0)
				progress+=gsLessonProgress.getReadStatus();
		}

		GSTopicManager gsTopicManager=new GSTopicManager();
		gsTopicManager.opengsTopicDAO();
		int count=gsTopicManager.getLessonCount(chapterId,type);

		// The divisor is the larger of the stored lesson count and chapterCount. Example: statuses
		// 1, 1, 1 sum to 3 and the lesson count is 4 with chapterCount 5, so the divisor is 5 and
		// the result is 300/5 = 60.
		if(count<chapterCount)
			count=chapterCount;

		// The float result is truncated by the cast: 2 of 3 gives 66.67, which becomes 66. A
		// divisor of 0 yields 0 instead of dividing.
		if(count>0)
			progress = (int) ((progress*100f)/count);
		else
			progress=0;


		return progress;
	}	

	/**
	 * 
	 * Converts from the database an GSLessonProgress object.
	 * 
	 * @param c Cursor representing the GSLessonProgress data from the database
	 * 
	 * @return GSLessonProgress object representing the cursor values 
	 * 
	 */
	private GSLessonProgress cursorTogsLessonProgress(Cursor c) {
		// Columns are found by name, and the integer type column is mapped back to a content type
		// through UserSelection.getValue.
		GSLessonProgress gsLessonProgress = new GSLessonProgress();

		gsLessonProgress.setChapterId(c.getString(c.getColumnIndex("chapter_id")));
		gsLessonProgress.setLessonId(c.getString(c.getColumnIndex("lesson_id")));
		gsLessonProgress.setContentType(LoginLibUtils.UserSelection.getValue(c.getInt(c.getColumnIndex("type"))));
		gsLessonProgress.setSubjectId(c.getString(c.getColumnIndex("subject_id")));
		gsLessonProgress.setProgressId(c.getInt(c.getColumnIndex("_id")));
		gsLessonProgress.setReadStatus(c.getInt(c.getColumnIndex("read_status")));
		gsLessonProgress.setUserId(c.getString(c.getColumnIndex("user_id")));
		return gsLessonProgress;
	}
}
