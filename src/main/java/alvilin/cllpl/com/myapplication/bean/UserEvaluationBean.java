/*
 * A plain data holder for a user evaluation summary. Its public String fields and a list of
 * Contents entries, one per evaluation, have toString methods that print every field for logging.
 */
package alvilin.cllpl.com.myapplication.bean;

import java.util.List;

public class UserEvaluationBean {

    public String delay_order;
    public String score;
    public String user_num;
    /**
     * This can be null, which toString prints as "null".
     */
    public List<Contents> contents;

    public static class Contents {

        public String pic;
        public String add_time;
        public String nickname;
        public String meets;
        public String conter;
        public String spend_time;

        @Override
        public String toString() {
            // String concatenation prints any unset field as null, so toString never fails on
            // missing values.
            return "Contents{" +
                    "pic='" + pic + '\'' +
                    ", add_time='" + add_time + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", meets='" + meets + '\'' +
                    ", conter='" + conter + '\'' +
                    ", spend_time='" + spend_time + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "UserEvaluationBean{" +
                "delay_order='" + delay_order + '\'' +
                ", score='" + score + '\'' +
                ", user_num='" + user_num + '\'' +
                ", contents=" + contents +
                '}';
    }
}
