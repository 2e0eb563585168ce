/*
 * Groups intruder photos under a title string for paging. The same list object goes to the
 * PageCountAdapter superclass and into mSubList, so items added later through addItem land in the
 * list the superclass was given.
 */
package unnamed;

import java.util.ArrayList;

public class IntruderDayGroup extends PageCountAdapter {
    private String mTimeTitle = "";
    private ArrayList mSubList = new ArrayList();

    public IntruderDayGroup(String timeTitle, ArrayList subList){
        super(subList);
        this.mTimeTitle = timeTitle;
        this.mSubList = subList;
    }

    public String getTimeTitle() { return mTimeTitle;}
    public void addItem(IntruderPhoto item) {
        if (mSubList != null)
            mSubList.add(item);
    }
    public ArrayList getSubList() {return mSubList;}

    @Override
    public String toString() {
        return "IntruderDisplayBean{" +
                "mTimeTitle='" + mTimeTitle + '\'' +
                ", mSubList=" + mSubList +
                '}';
    }
}
