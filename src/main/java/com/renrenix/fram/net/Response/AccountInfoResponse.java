/*
 * Holds the account reply: BaseResponse supplies the error fields, and result carries the account
 * values that Gson fills by matching field names to JSON keys.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

public class AccountInfoResponse extends BaseResponse {
    public class ResultEntity {
        @Expose
        public String avatar_url;
        @Expose
        public double balance;
        @Expose
        public double frozen_funds;
        @Expose
        public int gender;
        @Expose
        public int member_type;
        @Expose
        public String mobile;
        @Expose
        public String nick_name;
        @Expose
        public String real_name;
        @Expose
        public String register_time;
    }

    /**
     * Stays null when the reply has no result key.
     */
    @Expose
    public ResultEntity result;
}
