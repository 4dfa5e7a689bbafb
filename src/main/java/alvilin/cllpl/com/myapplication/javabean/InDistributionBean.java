package alvilin.cllpl.com.myapplication.javabean;

/** An order in delivery, as XRWSY sends it. yuyin is the path of its voice note, or empty. */
public class InDistributionBean {
    public String id;
    public String order_number;
    public String shop_name;
    public String shop_address;
    public String address;
    public String mobile;
    public String price;
    public String add_time;
    public String yuyin;
}
