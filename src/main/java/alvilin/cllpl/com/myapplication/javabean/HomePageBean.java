package alvilin.cllpl.com.myapplication.javabean;

/** The rider profile from WDZHSJ. state "1" is delivering, anything else resting. */
public class HomePageBean {
    public String photo;
    public String name;
    public String mobile;
    public String state;
}
