/*
 * Maps the hot keyword reply: result is a JSON array of objects, each holding one name.
 */
package com.renrenix.fram.net.Response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HotKeyWordResponse extends BaseResponse {

    public class ResultEntity {
        @Expose
        public String name;
    }

    @Expose public List<ResultEntity> result;
}
