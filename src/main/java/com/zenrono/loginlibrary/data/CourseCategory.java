/*
 * Holds one node of a course category tree and moves it between Android components as a
 * Parcelable. Each node carries identifiers, names for the study, test and revise tabs, feature
 * flags, a list of course ids, a list of StoreBook items and its child nodes. Writing the root
 * therefore writes the whole subtree depth first. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order, and Android rebuilds instances through CREATOR.
 */
package com.zenrono.loginlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;

public class CourseCategory implements Parcelable {
    private int groupId;
    private int level;
    private int parentGroupId;
    private String name;
    /**
     * Course ids. The list starts empty so the Parcel constructor can fill it in place with
     * readList.
     */
    private ArrayList<Integer> coursesArr=new ArrayList<Integer>();
    private int userId;
    private boolean isLeafNode;
    /**
     * Exposed through isShowChild and setShowChild rather than under its own name.
     */
    private boolean show;
    private boolean hasMeta;
    private boolean hasStarterKit;
    private String productId;
    private boolean isStudy;
    private boolean isTest;
    private boolean isRevise;
    private int tabCounts;

    private boolean showStarterPopUp;
    private String studyName;
    private String reviseName;
    private String testName;
    public boolean isHasStarterKit() {
		return hasStarterKit;
	}

	public void setHasStarterKit(boolean hasStarterKit) {
		this.hasStarterKit = hasStarterKit;
	}

	public boolean isShowStarterPopUp() {
		return showStarterPopUp;
	}

	public void setShowStarterPopUp(boolean showStarterPopUp) {
		this.showStarterPopUp = showStarterPopUp;
	}

	public String getStudyName() {
		return studyName;
	}

	public void setStudyName(String studyName) {
		this.studyName = studyName;
	}

	public String getReviseName() {
		return reviseName;
	}

	public void setReviseName(String reviseName) {
		this.reviseName = reviseName;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public boolean isStudy() {
		return isStudy;
	}

	public void setStudy(boolean isStudy) {
		this.isStudy = isStudy;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}

	public boolean isRevise() {
		return isRevise;
	}

	public void setRevise(boolean isRevise) {
		this.isRevise = isRevise;
	}

	public ArrayList<StoreBook> getProjectsArr() {
		return projectsArr;
	}

	public void setProjectsArr(ArrayList<StoreBook> projectsArr) {
		this.projectsArr = projectsArr;
	}

	/**
	 * Declared below the methods, but field initialisers still run before any constructor body, so
	 * this list already exists when the Parcel constructor fills it with readTypedList.
	 */
	private ArrayList<StoreBook> projectsArr=new ArrayList<StoreBook>();
    /**
     * Child nodes of this same type. They are unparcelled through CourseCategory.CREATOR, so the
     * tree rebuilds itself recursively.
     */
    private ArrayList<CourseCategory> childCategory=new ArrayList<CourseCategory>();

    private String checksum;


    /**
     * Leaves every list empty and all other fields at their defaults (0, false, null); callers
     * fill the node through the setters.
     */
    public CourseCategory(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel has no field
     * names, so adding, removing or moving a field on one side only shifts every later value into
     * the wrong field.
     */
    private CourseCategory(Parcel in) {
        groupId = in.readInt();
        level=in.readInt();
        parentGroupId=in.readInt();
        name=in.readString();
        in.readList(coursesArr,Integer.class.getClassLoader());
        userId=in.readInt();
        // Booleans come back as ints: 1 means true and any other value means false. This pairs
        // with writeByte on the writing side because Parcel stores a byte in an int-sized slot.
        isLeafNode=in.readInt()==1?true:false;
        checksum=in.readString();
        
        // If reading the StoreBook list throws a RuntimeException, the stack trace is printed and
        // reading goes on with the child list instead of failing the whole object.
        try{
        	   in.readTypedList(projectsArr, StoreBook.CREATOR);
        }catch(RuntimeException e){
        	e.printStackTrace();
        }
        // Each child is rebuilt through this same constructor, so recursion goes as deep as the
        // tree.
        in.readTypedList(childCategory,CourseCategory.CREATOR);
        show=in.readInt()==1?true:false;
        hasMeta=in.readInt()==1?true:false;
        productId=in.readString();
        tabCounts=in.readInt();
        isStudy=in.readInt()==1?true:false;
        isTest=in.readInt()==1?true:false;
        isRevise=in.readInt()==1?true:false;
        studyName=in.readString();
        testName=in.readString();
        reviseName=in.readString();
        hasStarterKit=in.readInt()==1?true:false;
        showStarterPopUp=in.readInt()==1?true:false;
        // These log lines run for every node rebuilt, including each child in the tree.
        LoginLibUtils.log("groupId", ""+groupId);
        LoginLibUtils.log("userId", ""+userId);
        LoginLibUtils.log("checksum", ""+checksum);
        LoginLibUtils.log("tabCounts", ""+tabCounts);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(level);
        dest.writeInt(parentGroupId);
        dest.writeString(name);
        dest.writeList(coursesArr);
        dest.writeInt(userId);
        dest.writeByte((byte)(isLeafNode?1:0));
        dest.writeString(checksum);
        dest.writeTypedList(projectsArr);
        dest.writeTypedList(childCategory);
        dest.writeByte((byte)(show?1:0));
        dest.writeByte((byte)(hasMeta?1:0));
        dest.writeString(productId);
        dest.writeInt(tabCounts);
        dest.writeByte((byte)(isStudy?1:0));
        dest.writeByte((byte)(isTest?1:0));
        dest.writeByte((byte)(isRevise?1:0));
        dest.writeString(studyName);
        dest.writeString(testName);
        dest.writeString(reviseName);
        dest.writeByte((byte)(hasStarterKit?1:0));
        dest.writeByte((byte)(showStarterPopUp?1:0));
    }

    /**
     * Static field Android looks up to unparcel this type. newArray backs the creation of typed
     * arrays.
     */
    public static final Parcelable.Creator<CourseCategory> CREATOR = new Parcelable.Creator<CourseCategory>() {
        @Override
        public CourseCategory createFromParcel(Parcel in) {
            return new CourseCategory(in);
        }

        @Override
        public CourseCategory[] newArray(int size) {
            return new CourseCategory[size];
        }
    };

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(int parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so changes made by a caller show up in this node and in what it later
     * writes.
     */
    public ArrayList<Integer> getCoursesArr() {
        return coursesArr;
    }

    public void setCoursesArr(ArrayList<Integer> coursesArr) {
        this.coursesArr = coursesArr;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isLeafNode() {
        return isLeafNode;
    }

    public void setLeafNode(boolean leafNode) {
        isLeafNode = leafNode;
    }

    public ArrayList<CourseCategory> getChildCategory() {
        return childCategory;
    }

    public void setChildCategory(ArrayList<CourseCategory> childCategory) {
        this.childCategory = childCategory;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public boolean isShowChild() {
        return show;
    }

    public void setShowChild(boolean showChild) {
        this.show = showChild;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isHasMeta() {
        return hasMeta;
    }

    public void setHasMeta(boolean hasMeta) {
        this.hasMeta = hasMeta;
    }

    public int getTabCounts() {
        return tabCounts;
    }

    public void setTabCounts(int tabCounts) {
        this.tabCounts = tabCounts;
    }
}
