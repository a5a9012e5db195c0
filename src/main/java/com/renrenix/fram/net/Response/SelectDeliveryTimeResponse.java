/*
 * Gson model of delivery-time choices: result has a desc and a list of dates, each holding a date
 * value, a date_name and a list of sections. Section fields are camelCase sectionName and
 * sectionTime strings, unlike the snake_case used elsewhere.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SelectDeliveryTimeResponse extends BaseResponse {
    @Expose
    public SelectDeliveryTimeResult result;

    public static class SelectDeliveryTimeResult {
        @Expose
        public String desc;
        @Expose
        public List<Date> date;
    }

    public static class Date {
        @Expose
        public String date;
        @Expose
        public String date_name;
        @Expose
        public List<Sections> sections;
    }

    public static class Sections {
        @Expose
        public String sectionName;
        @Expose
        public String sectionTime;
    }
}
