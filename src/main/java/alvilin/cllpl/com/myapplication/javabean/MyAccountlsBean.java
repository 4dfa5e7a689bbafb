package alvilin.cllpl.com.myapplication.javabean;

import java.util.List;

/** ZHLS's reply: a month's order count, income and one row per day. */
public class MyAccountlsBean {
    public String order_num;
    public String freeprice;
    public List<Details> details;

    public static class Details {
        public String day;
        public String num;
        public String money;
    }
}
