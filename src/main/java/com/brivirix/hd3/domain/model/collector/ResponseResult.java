/*
 * Holds one response's outcome. The class and response types are fixed at construction, while the
 * malformed, failed, success and post-process fields stay public and mutable, starting as null or
 * false until set.
 */
package com.brivirix.hd3.domain.model.collector;

import java.util.List;

public class ResponseResult {
    public final String classType;
    public final String responseType;
    public String malformed;
    public String failed;
    public boolean success;
    public List<IPostProcess> postProcessData;

    public ResponseResult(final String aClassType,
                          final String aResponseType) {
        this.classType = aClassType;
        this.responseType = aResponseType;
    }
}
