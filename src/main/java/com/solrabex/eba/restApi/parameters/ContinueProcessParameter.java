/*
 * Request to move a process request on by an event, with reason text, a form id and a nullable
 * signed flag.
 */
package com.solrabex.eba.restApi.parameters;

public class ContinueProcessParameter extends BaseParameter
{
     public int EventId;
     public int ProcessId;
     public int RequestId;
     public String ReasonText;
     public int EventFormId;
     public Boolean HasSigned;
}
