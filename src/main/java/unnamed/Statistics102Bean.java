package unnamed;

/**
 * This is a bean class for  statistic's 102 type usage
 */
public class Statistics102Bean {
    public String value = "";
    public String category = "";
    public String extraOne = "";
    public String extraTwo = "";

    /**
     * Private so instances come only from create(), with all fields starting as "".
     */
    private Statistics102Bean(){

    }

    public static Statistics102Bean create(){
        return new Statistics102Bean();
    }
}
