/*
 * Holds one chapter's server data and carries it between Android components as a Parcelable. The
 * private Parcel constructor, reached through CREATOR, reads the fields in exactly the order
 * writeToParcel writes them: the seventeen strings, then the five ints, then the fifteen booleans
 * packed into one array, then the three open actions and the selection list as enum ordinals, with
 * the list prefixed by its size. The two nested enums turn the integer codes stored for a mode or
 * lesson into constants. Any field added must be written and read at the same position in both
 * methods, or every later field is read from the wrong slot.
 */
package com.zenrono.loginlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import java.util.ArrayList;

/**
 * A chapter of the course tree as the server describes it: its ids, download link and version,
 * which modes (study / test / revise) it has, how each mode opens and which of them are locked.
 * Travels between screens inside the course category tree, so it is Parcelable.
 */
public class StoreBook implements Parcelable {

	/** How a mode of the chapter, or a lesson, opens; the code is what the database holds. */
	public enum OpenAction {
		/**
		 * Each code here equals the constant's position, but writeToParcel stores ordinal() while
		 * getValue matches on code. Inserting or reordering constants therefore makes the two
		 * numbers differ and changes what an already written parcel decodes to.
		 */
		OPEN_NONE(0), OPEN_HTML(1), OPEN_FLASH_CARD(2), OPEN_TEST(3), OPEN_VIDEO(4), OPEN_VIDEO_ONLY(5);

		/**
		 * Set once per constant by the enum constructor and only read through getCode and
		 * getValue.
		 */
		private final int code;

		OpenAction(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Scans the constants in declaration order and returns the first whose code matches. A
		 * code that no constant has, such as 6 or -1, gives null, so callers must handle null
		 * rather than expect a default.
		 */
		public static OpenAction getValue(int code) {
			for (OpenAction action : values()) {
				if (action.code == code) {
					return action;
				}
			}
			return null;
		}
	}

	/** The kind of test a lesson holds; the code is what the database holds. */
	public enum TestType {
		/**
		 * Not part of this class's parcel; only the lesson and topic beans hold a TestType.
		 */
		NONE(0), HTML(1), FLASH_CARD(2), SHOW_ANSWER(3);

		private final int code;

		TestType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Same linear scan as OpenAction.getValue: for example 2 gives FLASH_CARD, and an unknown
		 * code such as 9 gives null.
		 */
		public static TestType getValue(int code) {
			for (TestType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The strings below are null until set, and they travel as the first seventeen entries of the
	 * parcel in this order.
	 */
	private String bookID;
	private String name;
	private String coverImage;
	private String coverImageFileName;
	private String downloadLink;
	private String userID;
	private String productId;
	private String price;
	private String priceCurrency;
	private String projectDesc;
	private String projectID;
	private String projectPDF;
	private String publishedOn;
	private String publisher;
	private String rating;
	private String version;
	private String parentGroupId;
	/**
	 * These five ints default to 0 and follow the strings in the parcel in this order.
	 */
	private int points;
	private int canPublish;
	private int noofvideos;
	private int noofimages;
	private int noofinteractiveobjs;
	/** Landscape when true. */
	private boolean orientation;
	/** False when the chapter is locked ("paid": 1); then the per-mode flags decide. */
	private boolean show = true;
	/**
	 * The twelve per-mode flags below default to false; together with orientation, show and
	 * projectAssessmentProject they make the fifteen slots of the parcelled boolean array.
	 */
	private boolean showStudy;
	private boolean showTest;
	private boolean showRevise;
	private boolean study;
	private boolean test;
	private boolean revise;
	private boolean studyHidden;
	private boolean testHidden;
	private boolean reviseHidden;
	private boolean containMultipleStudy;
	private boolean containMultipleTest;
	private boolean containMultipleRevise;
	private boolean projectAssessmentProject;
	/**
	 * Each mode opens as HTML until a setter changes it. None of the three may be null when the
	 * book is parcelled, because writeToParcel calls ordinal() on each.
	 */
	private OpenAction studyAction = OpenAction.OPEN_HTML;
	private OpenAction testAction = OpenAction.OPEN_HTML;
	private OpenAction reviseAction = OpenAction.OPEN_HTML;
	/**
	 * Starts empty and is never reassigned, so it is never null; the parcel constructor appends to
	 * this same list.
	 */
	private ArrayList<UserSelection> selections = new ArrayList<UserSelection>();

	/**
	 * Leaves strings null, ints 0 and flags false, except show, which starts true, and the three
	 * actions, which start as OPEN_HTML.
	 */
	public StoreBook() {
	}

	/**
	 * Mirrors writeToParcel step by step; any mismatch in order or type shifts every read that
	 * follows it.
	 */
	private StoreBook(Parcel in) {
		bookID = in.readString();
		name = in.readString();
		coverImage = in.readString();
		coverImageFileName = in.readString();
		downloadLink = in.readString();
		userID = in.readString();
		productId = in.readString();
		price = in.readString();
		priceCurrency = in.readString();
		projectDesc = in.readString();
		projectID = in.readString();
		projectPDF = in.readString();
		publishedOn = in.readString();
		publisher = in.readString();
		rating = in.readString();
		version = in.readString();
		parentGroupId = in.readString();
		// Read in the same order writeToParcel writes them: points, canPublish, noofvideos,
		// noofimages, noofinteractiveobjs.
		points = in.readInt();
		canPublish = in.readInt();
		noofvideos = in.readInt();
		noofimages = in.readInt();
		noofinteractiveobjs = in.readInt();
		// Must have exactly fifteen slots, the length of the array writeToParcel writes.
		boolean[] flags = new boolean[15];
		in.readBooleanArray(flags);
		// Each index matches the position in the array literal of writeToParcel; for example
		// flags[1] is show and flags[14] is projectAssessmentProject.
		orientation = flags[0];
		show = flags[1];
		showStudy = flags[2];
		showTest = flags[3];
		showRevise = flags[4];
		study = flags[5];
		test = flags[6];
		revise = flags[7];
		studyHidden = flags[8];
		testHidden = flags[9];
		reviseHidden = flags[10];
		containMultipleStudy = flags[11];
		containMultipleTest = flags[12];
		containMultipleRevise = flags[13];
		projectAssessmentProject = flags[14];
		// The int read is an ordinal used as an index into values(); a written 3 comes back as
		// OPEN_TEST.
		studyAction = OpenAction.values()[in.readInt()];
		testAction = OpenAction.values()[in.readInt()];
		reviseAction = OpenAction.values()[in.readInt()];
		// The count comes first, so the loop knows how many ordinals follow; a count of 0 leaves
		// the list empty.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			selections.add(UserSelection.values()[in.readInt()]);
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of the writes below is the format of the parcel and must match the private
		// constructor.
		out.writeString(bookID);
		out.writeString(name);
		out.writeString(coverImage);
		out.writeString(coverImageFileName);
		out.writeString(downloadLink);
		out.writeString(userID);
		out.writeString(productId);
		out.writeString(price);
		out.writeString(priceCurrency);
		out.writeString(projectDesc);
		out.writeString(projectID);
		out.writeString(projectPDF);
		out.writeString(publishedOn);
		out.writeString(publisher);
		out.writeString(rating);
		out.writeString(version);
		out.writeString(parentGroupId);
		out.writeInt(points);
		out.writeInt(canPublish);
		out.writeInt(noofvideos);
		out.writeInt(noofimages);
		out.writeInt(noofinteractiveobjs);
		// Packs all fifteen flags into one array, in the order the constructor unpacks them.
		out.writeBooleanArray(new boolean[] { orientation, show, showStudy, showTest, showRevise,
				study, test, revise, studyHidden, testHidden, reviseHidden, containMultipleStudy,
				containMultipleTest, containMultipleRevise, projectAssessmentProject });
		// Writes positions, not getCode() values, so the reader must use values()[n] rather than
		// getValue.
		out.writeInt(studyAction.ordinal());
		out.writeInt(testAction.ordinal());
		out.writeInt(reviseAction.ordinal());
		// The size goes first so the reader can loop that many times; each selection is then
		// written as its ordinal.
		out.writeInt(selections.size());
		for (UserSelection selection : selections) {
			out.writeInt(selection.ordinal());
		}
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this static field by name to rebuild a StoreBook, and newArray sizes the
	 * arrays of parcelled books.
	 */
	public static final Parcelable.Creator<StoreBook> CREATOR = new Parcelable.Creator<StoreBook>() {
		@Override
		public StoreBook createFromParcel(Parcel in) {
			return new StoreBook(in);
		}

		@Override
		public StoreBook[] newArray(int size) {
			return new StoreBook[size];
		}
	};

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getCoverImageFileName() {
		return coverImageFileName;
	}

	public void setCoverImageFileName(String coverImageFileName) {
		this.coverImageFileName = coverImageFileName;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceCurrency() {
		return priceCurrency;
	}

	public void setPriceCurrency(String priceCurrency) {
		this.priceCurrency = priceCurrency;
	}

	public String getProjectDesc() {
		return projectDesc;
	}

	public void setProjectDesc(String projectDesc) {
		this.projectDesc = projectDesc;
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getProjectPDF() {
		return projectPDF;
	}

	public void setProjectPDF(String projectPDF) {
		this.projectPDF = projectPDF;
	}

	public String getPublishedOn() {
		return publishedOn;
	}

	public void setPublishedOn(String publishedOn) {
		this.publishedOn = publishedOn;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getParentGroupId() {
		return parentGroupId;
	}

	public void setParentGroupId(String parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getCanPublish() {
		return canPublish;
	}

	public void setCanPublish(int canPublish) {
		this.canPublish = canPublish;
	}

	public int getNoofvideos() {
		return noofvideos;
	}

	public void setNoofvideos(int noofvideos) {
		this.noofvideos = noofvideos;
	}

	public int getNoofimages() {
		return noofimages;
	}

	public void setNoofimages(int noofimages) {
		this.noofimages = noofimages;
	}

	public int getNoofinteractiveobjs() {
		return noofinteractiveobjs;
	}

	public void setNoofinteractiveobjs(int noofinteractiveobjs) {
		this.noofinteractiveobjs = noofinteractiveobjs;
	}

	public void setOrientation(boolean orientation) {
		this.orientation = orientation;
	}

	/**
	 * Reads true for a book built with the no-arg constructor until setShow changes it.
	 */
	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isShowStudy() {
		return showStudy;
	}

	public void setShowStudy(boolean showStudy) {
		this.showStudy = showStudy;
	}

	public boolean isShowTest() {
		return showTest;
	}

	public void setShowTest(boolean showTest) {
		this.showTest = showTest;
	}

	public boolean isShowRevise() {
		return showRevise;
	}

	public void setShowRevise(boolean showRevise) {
		this.showRevise = showRevise;
	}

	public boolean isStudy() {
		return study;
	}

	public void setStudy(boolean study) {
		this.study = study;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public boolean isRevise() {
		return revise;
	}

	public void setRevise(boolean revise) {
		this.revise = revise;
	}

	public boolean isStudyHidden() {
		return studyHidden;
	}

	public void setStudyHidden(boolean studyHidden) {
		this.studyHidden = studyHidden;
	}

	public boolean isTestHidden() {
		return testHidden;
	}

	public void setTestHidden(boolean testHidden) {
		this.testHidden = testHidden;
	}

	public boolean isReviseHidden() {
		return reviseHidden;
	}

	public void setReviseHidden(boolean reviseHidden) {
		this.reviseHidden = reviseHidden;
	}

	public boolean isContainMultipleStudy() {
		return containMultipleStudy;
	}

	public void setContainMultipleStudy(boolean containMultipleStudy) {
		this.containMultipleStudy = containMultipleStudy;
	}

	public boolean isContainMultipleTest() {
		return containMultipleTest;
	}

	public void setContainMultipleTest(boolean containMultipleTest) {
		this.containMultipleTest = containMultipleTest;
	}

	public boolean isContainMultipleRevise() {
		return containMultipleRevise;
	}

	public void setContainMultipleRevise(boolean containMultipleRevise) {
		this.containMultipleRevise = containMultipleRevise;
	}

	public boolean isProjectAssessmentProject() {
		return projectAssessmentProject;
	}

	public void setProjectAssessmentProject(boolean projectAssessmentProject) {
		this.projectAssessmentProject = projectAssessmentProject;
	}

	public OpenAction getStudyAction() {
		return studyAction;
	}

	public void setStudyAction(OpenAction studyAction) {
		this.studyAction = studyAction;
	}

	public OpenAction getTestAction() {
		return testAction;
	}

	public void setTestAction(OpenAction testAction) {
		this.testAction = testAction;
	}

	public OpenAction getReviseAction() {
		return reviseAction;
	}

	public void setReviseAction(OpenAction reviseAction) {
		this.reviseAction = reviseAction;
	}

	/**
	 * Returns the book's own list rather than a copy, so a caller who adds to it changes this book
	 * and what it parcels next.
	 */
	public ArrayList<UserSelection> getSelections() {
		return selections;
	}
}
