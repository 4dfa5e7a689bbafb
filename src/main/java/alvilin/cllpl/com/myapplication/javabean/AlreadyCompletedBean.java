package alvilin.cllpl.com.myapplication.javabean;

import java.util.List;

/** YWC's reply: the completed (yi) and unfinished (wei) counts and the asked kind's orders. */
public class AlreadyCompletedBean {
    public String yi;
    public String wei;
    public List<Order> order;

    public static class Order {
        public String order_number;
        public String shop_name;
        public String address;
        public String price;
        public String add_time;
    }
}
