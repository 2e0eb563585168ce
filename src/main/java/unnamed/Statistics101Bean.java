/*
 * Mutable holder for the text fields of one type-101 statistics record, which StatisticsReporter
 * joins with "||" into an upload string.
 */
package unnamed;

/**
 * This is a bean class for statistic's 101 type usage
 */
public class Statistics101Bean {
    /**
     * A 101 record is sent in this order:
     * 459, statisticsObject, operateId, "1", entrance, tab, location, relativeObject, remark
     */
    public String operateId;
    public String statisticsObject;
    public String entrance;
    public String tab;
    public String location;
    public String relativeObject;
    public String remark;

    /**
     * Every field starts as an empty string, so joining them never writes the text "null".
     */
    public Statistics101Bean() {
        operateId = "";
        statisticsObject = "";
        entrance = "";
        tab = "";
        location = "";
        relativeObject = "";
        remark = "";
    }

    /**
     * Only operateId is set here. The other fields stay null and are written as the text "null"
     * when the record is joined.
     */
    public Statistics101Bean(String operateId) {
        this.operateId = operateId;
    }

    public static Statistics101Bean create() {
        return new Statistics101Bean();
    }

    @Override
    public String toString() {
        return "Statistics101Bean{" +
                "mOperateId='" + operateId + '\'' +
                ", mStatisticsObject='" + statisticsObject + '\'' +
                ", mEntrance='" + entrance + '\'' +
                ", mTab='" + tab + '\'' +
                ", mLocation='" + location + '\'' +
                ", mRelativeObject='" + relativeObject + '\'' +
                ", mRemark='" + remark + '\'' +
                '}';
    }
}
