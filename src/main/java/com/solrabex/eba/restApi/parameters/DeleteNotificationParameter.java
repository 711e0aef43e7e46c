/*
 * Request that lists the process and request id pairs to delete, with the token.
 */
package com.solrabex.eba.restApi.parameters;

import java.util.List;

public class DeleteNotificationParameter extends BaseParameter {
    public List<ProcessRequest> ProcessRequests;
}
