/*
 * Default Sender that passes each Request to RequestExecutor.execute and returns the resulting
 * Body unchanged, adding no processing of its own.
 */
package com.cytaza.rest.sender;

import com.cytaza.http.Request;
import com.cytaza.http.RequestExecutor;
import com.cytaza.rest.Body;

public class DefaultSender implements Sender {
    @Override
    public Body convert(Request request) {
        return RequestExecutor.execute(request);
    }
}
