/*
 * Contract that turns a Request into a response Body; DefaultSender fulfils it by executing the
 * request.
 */
package com.cytaza.rest.sender;

import com.cytaza.http.Request;
import com.cytaza.rest.Body;

public interface Sender {
    Body convert(Request request);
}
